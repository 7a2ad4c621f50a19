/*
 * Robolectric tests of the two splash screens. They cover FirstSplashActivity's grid, built from
 * the served or the saved splash list, and its prefetch of the exit list into AppSettings.apps and
 * exit_json. They also cover the start chain from FirstSplashActivity to SecondSplashActivity to
 * MainActivity, closed by RESULT_OK results, the install report sent only once, and the handling
 * of permission results. Setup matches ExitTest: the Server rule resets state and runs the local
 * server, and launch() builds the screen and delivers the connectivity broadcast.
 */
package com.raltania.livetrainstatus.SplashExit;

import static com.raltania.livetrainstatus.TestSupport.cellTexts;
import static com.raltania.livetrainstatus.TestSupport.context;
import static com.raltania.livetrainstatus.TestSupport.deliverConnectivity;
import static com.raltania.livetrainstatus.TestSupport.names;
import static com.raltania.livetrainstatus.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;

import com.raltania.livetrainstatus.MainActivity;
import com.raltania.livetrainstatus.R;
import com.raltania.livetrainstatus.SplashExit.activities.FirstSplashActivity;
import com.raltania.livetrainstatus.SplashExit.activities.SecondSplashActivity;
import com.raltania.livetrainstatus.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public final TestSupport.Server appLink = new TestSupport.Server();

    private FirstSplashActivity launch() {
        FirstSplashActivity activity = Robolectric.buildActivity(FirstSplashActivity.class).setup().get();
        deliverConnectivity();
        return activity;
    }

    @Test
    public void onlineGridShowsServedAppsAndPrefetchesExitList() throws Exception {
        FirstSplashActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        // The splash grid and the exit list come from separate /app_link/NAME/ paths and may
        // finish in either order, so the wait covers both.
        waitFor(() -> grid.getChildCount() == 8 && AppSettings.apps.size() == 3);

        assertEquals(Arrays.asList("Metro Map", "Bus Timings", "Cab Fares", "Flight Status",
                "Hotel Finder", "Trip Planner", "Currency", "Weather"), cellTexts(grid));
        assertEquals(Arrays.asList("Ticket Alerts", "Station Guide", "Offline Maps"), names(AppSettings.apps));
        // The raw exit answer is kept under exit_json, the key the offline exit screen reads back.
        assertTrue(AppSettings.loadSetting(activity, "exit_json").contains("Ticket Alerts"));

        // A tap on a cell opens the app's link.
        grid.getChildAt(1).performClick();
        // Cell 1 holds Bus Timings, so the started VIEW intent must carry that app's served link.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/apps/bus-timings", opened.getDataString());
    }

    @Test
    public void offlineGridComesFromSavedSplashJson() throws Exception {
        AppSettings.saveSetting(context(), "splash_json", "{\"status\":true,\"ac_link\":\"\",\"data\":["
                + "{\"name\":\"Saved One\",\"icon\":\"\",\"link\":\"https://example.org/1\"},"
                + "{\"name\":\"Saved Two\",\"icon\":\"\",\"link\":\"https://example.org/2\"}]}");
        // Preset so the test can tell whether the saved blank ac_link overwrote it.
        AppSettings.acLink = "https://example.org/earlier";
        TestSupport.setOnline(false);

        FirstSplashActivity activity = launch();
        RecyclerView grid = activity.findViewById(R.id.rvApplist);
        waitFor(() -> grid.getChildCount() == 2);

        assertEquals(Arrays.asList("Saved One", "Saved Two"), cellTexts(grid));
        // A blank link in the saved JSON keeps the earlier one.
        assertEquals("https://example.org/earlier", AppSettings.acLink);
    }

    @Test
    public void startButtonLeadsOnAndResultOkClosesTheChain() {
        FirstSplashActivity first = launch();
        first.findViewById(R.id.ll_getstart).performClick();
        // Robolectric records startActivityForResult instead of launching the target. The test
        // therefore reads the intent and request code 1020, and builds the second screen from that
        // intent itself.
        ShadowActivity.IntentForResult toSecond = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(SecondSplashActivity.class.getName(), toSecond.intent.getComponent().getClassName());
        assertEquals(1020, toSecond.requestCode);

        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class, toSecond.intent).setup().get();
        second.findViewById(R.id.btn_start).performClick();
        ShadowActivity.IntentForResult toMain = shadowOf(second).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), toMain.intent.getComponent().getClassName());

        // This simulates MainActivity returning RESULT_OK; the second screen must pass RESULT_OK
        // on and finish.
        shadowOf(second).receiveResult(toMain.intent, Activity.RESULT_OK, null);
        assertTrue(second.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());

        // The first screen stays open until its own child's OK arrives, so the chain closes one
        // screen at a time, innermost first.
        assertFalse(first.isFinishing());
        shadowOf(first).receiveResult(toSecond.intent, Activity.RESULT_OK, null);
        assertTrue(first.isFinishing());
    }

    @Test
    public void secondSplashLoadsTheSplashListWhenNoneIsKept() throws Exception {
        // Built alone, with AppSettings.appItems empty from the reset, so this screen must fetch
        // the eight-item splash list itself.
        SecondSplashActivity second = Robolectric.buildActivity(SecondSplashActivity.class).setup().get();
        deliverConnectivity();
        RecyclerView grid = second.findViewById(R.id.rvApplist);
        waitFor(() -> grid.getChildCount() == 8);
        assertEquals("Metro Map", cellTexts(grid).get(0));
    }

    @Test
    public void installIsReportedOnceAndNotWhileOffline() throws Exception {
        TestSupport.setOnline(false);
        launch();
        // A wait cannot observe that something did not happen, so the test sleeps to give any
        // report time to reach the server before checking that none came.
        Thread.sleep(200);
        assertTrue(appLink.server.installReports.isEmpty());
        // The offline launch must leave gm at "0" in the package-named preferences.
        assertEquals("0", context().getSharedPreferences(context().getPackageName(), 0).getString("gm", ""));

        TestSupport.setOnline(true);
        launch();
        waitFor(() -> appLink.server.installReports.size() == 1);
        // The body is form-encoded, which is why the spaces of R.string.app_name appear as '+'.
        assertEquals("app_name=" + context().getString(R.string.app_name).replace(' ', '+')
                + "&package_name=com.raltania.livetrainstatus", appLink.server.installReports.get(0));

        // A third launch, online again, must send no second report.
        launch();
        Thread.sleep(200);
        assertEquals(1, appLink.server.installReports.size());
    }

    @Test
    public void deniedStoragePermissionClosesTheScreen() {
        FirstSplashActivity activity = launch();
        String[] asked = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // Request code 111 with one storage permission denied must finish the screen with the
        // storage toast, even though the other permission was granted.
        activity.onRequestPermissionsResult(111, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
    }

    @Test
    public void deniedLocationAloneLeavesTheScreenOpen() {
        FirstSplashActivity activity = launch();
        String[] asked = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION"};
        // Here a denied location permission beside granted storage must not close the screen.
        activity.onRequestPermissionsResult(111, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
    }
}
