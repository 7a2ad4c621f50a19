/*
 * Robolectric tests of the home screen through MainActivity. They check that every card opens its
 * own screen and that the tap counter resets on its third counted tap. They check that the theme
 * and language dialogs finish and relaunch MainActivity with the new look, and that a saved
 * language applies at the next start. They also check that Back opens ExitActivity, whose OK
 * result finishes MainActivity with OK. Helpers launch the activity, tap a view and read the
 * intent it started, or answer a dialog.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import com.indian.railways.pnr.AlarmActivity;
import com.indian.railways.pnr.BookTicket;
import com.indian.railways.pnr.CoachLocator;
import com.indian.railways.pnr.MealCharge;
import com.indian.railways.pnr.NearestMetroStations;
import com.indian.railways.pnr.PlatformEnquiry;
import com.indian.railways.pnr.RailwayHelpline;
import com.indian.railways.pnr.RailwayWiFi;
import com.indian.railways.pnr.RefundBookTicket;
import com.indian.railways.pnr.RouteSchedule;
import com.indian.railways.pnr.SeatAvailablity;
import com.indian.railways.pnr.SeatMap;
import com.indian.railways.pnr.TrainDiverted;
import com.indian.railways.pnr.TrainFare;
import com.indian.railways.pnr.TrainRescheduled;
import com.indian.railways.pnr.Traincancelled_pager;
import com.raltania.livetrainstatus.MainActivity;
import com.raltania.livetrainstatus.R;
import com.raltania.livetrainstatus.SplashExit.activities.ExitActivity;
import com.raltania.livetrainstatus.TestSupport;
import com.raltania.livetrainstatus.aa.LiveStationInfo;
import com.raltania.livetrainstatus.aa.LiveTrainMainActivity;
import com.raltania.livetrainstatus.aa.PNRStatus;
import com.raltania.livetrainstatus.aa.SchaduleActivity;
import com.raltania.livetrainstatus.aa.TrainBtwStationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        // The tests change static and saved state such as HomeFragment.clickCount and the "lang"
        // preference, so state is reset both before and after each one.
        TestSupport.resetAppState();
    }

    @After
    public void tearDown() {
        TestSupport.resetAppState();
    }

    private static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fragment is added with an asynchronous commit; idling the main looper runs it so the
        // cards exist before the test looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent tapCard(MainActivity activity, int cardId) {
        activity.findViewById(cardId).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap reads the intent that
        // tap started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachCardOpensItsOwnScreen() {
        // Each card's view id is paired with the screen class it must open; all 21 cards are
        // covered.
        Object[][] cards = {
                {R.id.booktcket, BookTicket.class}, {R.id.ll_searchtrains, TrainBtwStationActivity.class},
                {R.id.ll_timetable, SchaduleActivity.class}, {R.id.ll_livestatus, LiveTrainMainActivity.class},
                {R.id.ll_pnrstatus, PNRStatus.class}, {R.id.ll_seatavailability, SeatAvailablity.class},
                {R.id.ll_fareenquiry, TrainFare.class}, {R.id.ll_setalarm, AlarmActivity.class},
                {R.id.ll_stationstatus, LiveStationInfo.class}, {R.id.ll_routeschedule, RouteSchedule.class},
                {R.id.ll_coachlocator, CoachLocator.class}, {R.id.ll_platformlocator, PlatformEnquiry.class},
                {R.id.ll_railwayhelpline, RailwayHelpline.class}, {R.id.ll_traincancelled, Traincancelled_pager.class},
                {R.id.ll_traindiverted, TrainDiverted.class}, {R.id.ll_trainrescheduled, TrainRescheduled.class},
                {R.id.ll_seatmap, SeatMap.class}, {R.id.ll_mealcharges, MealCharge.class},
                {R.id.ll_refundrules, RefundBookTicket.class}, {R.id.ll_nearest_station, NearestMetroStations.class},
                {R.id.ll_railway_wifi, RailwayWiFi.class}};
        MainActivity activity = launch(null);
        for (Object[] card : cards) {
            Intent opened = tapCard(activity, (Integer) card[0]);
            assertEquals(((Class<?>) card[1]).getName(), opened.getComponent().getClassName());
        }
        // The screen opens with its card's name as its title.
        Intent toTicket = tapCard(activity, R.id.booktcket);
        // Building the screen from the card's own intent checks the label of the screen that card
        // actually opens.
        Activity ticket = Robolectric.buildActivity(BookTicket.class, toTicket).setup().get();
        assertEquals(activity.getString(R.string.card_book_ticket), ticket.getTitle().toString());
    }

    @Test
    public void thirdCountedTapResetsTheCountAndRefundRulesDoesNotCount() {
        MainActivity activity = launch(null);
        // Trace: two counted taps give 2, Refund Rules leaves it at 2, and the next counted tap is
        // the third, which sets the count back to 0.
        tapCard(activity, R.id.booktcket);
        tapCard(activity, R.id.ll_pnrstatus);
        assertEquals(2, HomeFragment.clickCount);
        tapCard(activity, R.id.ll_refundrules);
        assertEquals(2, HomeFragment.clickCount);
        tapCard(activity, R.id.ll_seatmap);
        assertEquals(0, HomeFragment.clickCount);
    }

    private static Intent choose(MainActivity activity, int buttonId, int which) {
        activity.findViewById(buttonId).performClick();
        // The latest dialog is the one the button just opened; pressing its button by which and
        // then idling the looper lets the choice finish the activity and start MainActivity again.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        // The relaunch intent is returned so the caller can build the new MainActivity from it.
        return relaunch;
    }

    private static int rootColor(MainActivity activity) {
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.home_container).getView();
        // Throws ClassCastException if the fragment root's background is not a plain color.
        return ((ColorDrawable) root.getBackground()).getColor();
    }

    private static String ticketCardText(MainActivity activity) {
        CardView card = activity.findViewById(R.id.booktcket);
        // The card's first child is taken to be the TextView that holds its label.
        return ((TextView) card.getChildAt(0)).getText().toString();
    }

    @Test
    public void choosingDarkRelaunchesWithTheDarkLayout() {
        MainActivity light = launch(null);
        assertEquals(light.getColor(R.color.home_light_background), rootColor(light));

        // BUTTON_NEGATIVE is the dark choice in the theme dialog, so the relaunched activity must
        // show the dark background color.
        MainActivity dark = launch(choose(light, R.id.btn_theme_change, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(dark.getColor(R.color.home_dark_background), rootColor(dark));
    }

    @Test
    public void choosingHindiShowsHindiStringsAfterTheRelaunch() {
        MainActivity english = launch(null);
        assertEquals("Book Ticket", ticketCardText(english));

        // In the language dialog BUTTON_NEGATIVE picks Hindi, so the relaunched activity must show
        // Hindi card text.
        MainActivity hindi = launch(choose(english, R.id.btn_lang_change, DialogInterface.BUTTON_NEGATIVE));
        assertEquals("टिकट बुक करें", ticketCardText(hindi));
    }

    @Test
    public void savedLanguageAppliesOnTheNextStart() {
        // commit writes synchronously, so the value is already in the file BaseActivity reads when
        // the activity is built; mode 0 is MODE_PRIVATE.
        TestSupport.context().getSharedPreferences("com.raltania.livetrainstatus", 0).edit().putString("lang", "hi").commit();
        assertEquals("टिकट बुक करें", ticketCardText(launch(null)));
    }

    @Test
    public void backOpensExitAndItsResultOkFinishesWithResultOk() {
        MainActivity activity = launch(null);
        activity.onBackPressed();
        // getNextStartedActivityForResult records the intent along with the request code
        // MainActivity used.
        ShadowActivity.IntentForResult toExit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), toExit.intent.getComponent().getClassName());

        // receiveResult routes an OK result for that request back into onActivityResult, which
        // must set RESULT_OK and finish.
        shadowOf(activity).receiveResult(toExit.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
