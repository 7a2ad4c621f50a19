/*
 * Robolectric tests of ExitActivity's choice between the app grid and the exit_dialog panel,
 * online and offline, and of its Yes, No, More Apps, rate-prompt and back actions. Before each
 * test, the Server rule resets AppSettings' statics and starts the local app-link server. launch()
 * then builds the screen and delivers the connectivity broadcast. Offline tests call
 * setOnline(false) before launch(), and loads done over HTTP are awaited with waitFor.
 */
package com.raltania.livetrainstatus.SplashExit;

import static com.raltania.livetrainstatus.TestSupport.cellTexts;
import static com.raltania.livetrainstatus.TestSupport.context;
import static com.raltania.livetrainstatus.TestSupport.deliverConnectivity;
import static com.raltania.livetrainstatus.TestSupport.names;
import static com.raltania.livetrainstatus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltania.livetrainstatus.R;
import com.raltania.livetrainstatus.SplashExit.activities.ExitActivity;
import com.raltania.livetrainstatus.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import model.AppItem;
import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    /**
     * JUnit runs before() and after() around every test, so each test gets fresh statics and its
     * own server, which a test may stop early.
     */
    @Rule
    public final TestSupport.Server appLink = new TestSupport.Server();

    /**
     * setup() takes the screen through create, start, resume and visible. The broadcast sent after
     * it is handled on the idled main looper before launch() returns.
     */
    private static ExitActivity launch() {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        deliverConnectivity();
        return activity;
    }

    /**
     * This view is GONE while the grid is in use, and VISIBLE when no list could be had or after
     * back.
     */
    private static View panel(ExitActivity activity) {
        return activity.findViewById(R.id.exit_dialog);
    }

    @Test
    public void onlineGridShowsTheServedExitList() throws Exception {
        ExitActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        // The list comes over HTTP, so the looper is pumped until all three served cells are laid
        // out.
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(Arrays.asList("Ticket Alerts", "Station Guide", "Offline Maps"), cellTexts(grid));
        assertEquals(View.GONE, panel(activity).getVisibility());
    }

    @Test
    public void onlineWithTheServerDownShowsTheExitPanel() throws Exception {
        // The server is stopped before launch, so the exit-list request fails and the panel must
        // show with AppSettings.apps left empty.
        appLink.server.stop();
        ExitActivity activity = launch();
        waitFor(() -> panel(activity).getVisibility() == View.VISIBLE);
        assertTrue(AppSettings.apps.isEmpty());
    }

    @Test
    public void offlineWithAListInMemoryRebuildsItFromExitJson() throws Exception {
        // A stale in-memory item sits alongside a saved exit_json of two. Offline, the grid and
        // AppSettings.apps must be rebuilt from the JSON, dropping "Old", and acLink must take its
        // ac_link.
        AppSettings.apps = new ArrayList<>(Arrays.asList(new AppItem("Old", "", "https://example.org/old")));
        AppSettings.saveSetting(context(), "exit_json", "{\"status\":true,\"ac_link\":\"https://example.org/more\",\"data\":["
                + "{\"name\":\"Cached A\",\"icon\":\"\",\"link\":\"https://example.org/a\"},"
                + "{\"name\":\"Cached B\",\"icon\":\"\",\"link\":\"https://example.org/b\"}]}");
        TestSupport.setOnline(false);

        ExitActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        waitFor(() -> grid.getChildCount() == 2);
        assertEquals(Arrays.asList("Cached A", "Cached B"), cellTexts(grid));
        assertEquals(Arrays.asList("Cached A", "Cached B"), names(AppSettings.apps));
        assertEquals("https://example.org/more", AppSettings.acLink);
    }

    @Test
    public void offlineWithNoListShowsTheExitPanel() {
        // Nothing is saved and apps is empty after the reset, so the panel must show at once, with
        // no wait.
        TestSupport.setOnline(false);
        ExitActivity activity = launch();
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
    }

    @Test
    public void yesLeadsToThanksAndDoneFinishesWithResultOk() {
        ExitActivity activity = launch();
        // Yes only opens the thanks dialog; its tvExit is what finishes the screen with RESULT_OK.
        activity.findViewById(R.id.txtYes).performClick();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        thanks.findViewById(R.id.tvExit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void noFinishesWithoutResultOk() {
        ExitActivity activity = launch();
        activity.findViewById(R.id.txtNo).performClick();
        assertTrue(activity.isFinishing());
        // Only RESULT_OK is ruled out; any other result code passes.
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The rate prompt, due 500 ms after create, no longer opens on the finished screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // No dialog was opened earlier in this test, so null proves the prompt never showed.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void moreAppsOpensTheLinkOnlineAndToastsOffline() {
        ExitActivity activity = launch();
        // Set after launch: the click must open whatever acLink holds at the moment of the click.
        AppSettings.acLink = "https://example.org/apps/more";
        activity.findViewById(R.id.txtMoreApps).performClick();
        // getNextStartedActivity removes what it returns, so the later null can only mean the
        // offline click started nothing.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/apps/more", opened.getDataString());

        // No broadcast follows, so the click itself must notice the lost network.
        TestSupport.setOnline(false);
        activity.findViewById(R.id.txtMoreApps).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Please Check Internet Connenction", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratePromptShowsUntilRateNow() {
        ExitActivity activity = launch();
        // 600 ms of looper time passes the 500 ms delay after create, so the rate dialog is due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.rate_now).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.raltania.livetrainstatus", market.getDataString());
        assertFalse(rate.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isRated", false));

        // This clears the first dialog's record. Preferences persist within the test, so the
        // second launch must skip the prompt because isRated is set.
        ShadowDialog.reset();
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backRevealsTheHiddenPanel() {
        ExitActivity activity = launch();
        assertEquals(View.GONE, panel(activity).getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, panel(activity).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
