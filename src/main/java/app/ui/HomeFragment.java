/*
 * Builds the home screen: it picks a light or dark layout from the stored "theme" preference, then
 * wires a language button, a theme button and a set of cards that each start another activity with
 * request code 11. The language and theme dialogs write their choice to shared preferences, then
 * finish the host activity and start it again from its own intent, so the next onCreateView reads
 * the new values. Every card except refund rules adds to the static clickCount, and each third
 * counted click shows the Appnext interstitial that initAds() created and began loading.
 * onCreateView calls Appnext.init before initAds, and the interstitial field must be set before
 * any card listener runs because they call showAd on it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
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
import com.raltania.livetrainstatus.R;
import com.raltania.livetrainstatus.aa.LiveStationInfo;
import com.raltania.livetrainstatus.aa.LiveTrainMainActivity;
import com.raltania.livetrainstatus.aa.PNRStatus;
import com.raltania.livetrainstatus.aa.SchaduleActivity;
import com.raltania.livetrainstatus.aa.TrainBtwStationActivity;

import java.util.Locale;

public class HomeFragment extends Fragment {
    /**
     * Each card is looked up in onCreateView and gets its click listener right after the lookup,
     * so these fields only point at views of the current rootView and are replaced whenever the
     * view is inflated again.
     */
    CardView bookTicketCard, pnrStatusCard, liveStatusCard, timetableCard, seatAvailabilityCard, fareEnquiryCard,
            setAlarmCard, stationStatusCard, searchTrainsCard, routeScheduleCard, platformLocatorCard,
            coachLocatorCard, railwayWifiCard, mealChargesCard, refundRulesCard, seatMapCard, trainRescheduledCard,
            trainDivertedCard, trainCancelledCard, railwayHelplineCard, nearestStationCard;
    /**
     * True from the end of initAds() in onCreateView until onDestroyView clears it; it is written
     * in those two places and read nowhere in this class.
     */
    boolean adReady;
    /**
     * The base context's own Configuration object, captured in onCreateView; the language handlers
     * change its locale field in place and then hand the same object to updateConfiguration.
     */
    Configuration configuration;
    /**
     * Private preferences file "com.raltania.livetrainstatus" holding the "theme" key ("light" or
     * "dark") and the "lang" key ("en" or "hi") written by the dialogs below.
     */
    private SharedPreferences prefs;
    /**
     * Shared by most card listeners; each one overwrites it before starting its activity, so it
     * only holds the intent of the most recent card tapped.
     */
    Intent launchIntent;
    private ImageView langChangeButton;
    private ImageView themeChangeButton;
    /**
     * Static, so the count is shared by every HomeFragment instance and carries over when the
     * activity restarts after a language or theme change in the same process. Starting at 0, taps
     * one and two only increment it, tap three reaches 3, shows the ad and resets it to 0.
     */
    public static int clickCount = 0;
    private View rootView;
    /**
     * Created anew each time onCreateView runs, so after a view is recreated the listeners use the
     * fresh interstitial.
     */
    private Interstitial interstitial;
    private static String clickTag = "CLICK", appName = "Indian Railways";

    /**
     * Returns a fragment with no arguments bundle; everything it needs is read from preferences
     * and resources in onCreateView.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Creates the interstitial with the placement id from the appnext_int string resource and
     * calls loadAd() at once, so the ad can be fetched while the user browses; the callbacks are
     * attached afterwards and only the error one does any work.
     */
    private void initAds() {
        interstitial = new Interstitial(getActivity(), getString(R.string.appnext_int));
        interstitial.loadAd();

        interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {

            }
        });

        interstitial.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {

            }
        });

        interstitial.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {

            }
        });

        interstitial.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {

            }
        });

        // Maps the SDK's error text to a short label and logs it at verbose level under the
        // "appnext" tag; any string other than the two listed falls to "other error". Nothing here
        // retries loadAd, so after an error showAd on the third click has no newly loaded ad
        // behind it.
        interstitial.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String s) {
                String type;
                switch (s) {
                    case "No Ads":
                        type = "no ads";
                        break;
                    case "Connection Error":
                        type = "connection problem";
                        break;
                    default:
                        type = "other error";
                        break;
                }
                Log.v("appnext", type);
            }
        });
    }

    /**
     * Runs when the view hierarchy is torn down, which also happens when the language or theme
     * dialogs finish the activity.
     */
    @Override
    public void onDestroyView() {
        // Cleared before delegating to super.onDestroyView().
        adReady = false;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses getActivity(), which returns the host while onCreateView runs because the fragment
        // is attached at that point.
        prefs = getActivity().getSharedPreferences("com.raltania.livetrainstatus", Context.MODE_PRIVATE);
        // A missing "theme" key defaults to "light"; any stored value other than exactly "light"
        // selects the dark layout.
        boolean isLightMode = prefs.getString("theme", "light").equals("light");


        // The layout is chosen only here, which is why the theme dialog must restart the activity
        // for a new choice to show.
        rootView = inflater.inflate(isLightMode
                ? R.layout.fragment_live_light : R.layout.fragment_live_dark, container, false);
        // Initialises the SDK with the host activity before initAds() creates the interstitial
        // against it.
        Appnext.init(getActivity());
        initAds();

        adReady = true;
        prefs.getString("lang", "en");
        // Captured before the dialogs exist so their handlers can change this same Configuration
        // later.
        configuration = getActivity().getBaseContext().getResources().getConfiguration();

        langChangeButton = rootView.findViewById(R.id.btn_lang_change);
        // Shows a two-button dialog: the positive button switches to English and the negative
        // button to Hindi, and both follow the same steps.
        langChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.change_language));
                builder.setPositiveButton("English", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Locale.setDefault changes the default locale for the whole process, and
                        // setting configuration.locale followed by updateConfiguration makes the
                        // base context's resources resolve strings for the new language.
                        Locale locale = new Locale("en");
                        Locale.setDefault(locale);
                        configuration.locale = locale;

                        getActivity().getBaseContext().getResources().updateConfiguration(configuration,
                                getActivity().getBaseContext().getResources().getDisplayMetrics());

                        // commit() writes synchronously, so the "lang" value is stored before the
                        // activity is torn down on the next line.
                        prefs.edit().putString("lang", "en").commit();
                        // finish() only schedules destruction, so getActivity() still returns the
                        // host on the next line and its original intent starts a fresh copy that
                        // inflates with the new resources.
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });

                // Same sequence as the English button, with the "hi" locale and preference value.
                builder.setNegativeButton("हिंदी", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Locale locale = new Locale("hi");
                        Locale.setDefault(locale);
                        configuration.locale = locale;

                        getActivity().getBaseContext().getResources().updateConfiguration(configuration,
                                getActivity().getBaseContext().getResources().getDisplayMetrics());

                        prefs.edit().putString("lang", "hi").commit();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                });
                // A back press or an outside tap dismisses the dialog without changing the locale
                // or the preference.
                builder.setCancelable(true);
                AlertDialog alert = builder.create();


                // Shows the dialog only while the host exists and is not finishing, because a
                // dialog cannot be added to the window of an activity that is going away.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    alert.show();
                }
            }
        });

        themeChangeButton = rootView.findViewById(R.id.btn_theme_change);
        // Unlike the language dialog, this one changes no resources; it only stores the theme and
        // restarts, leaving onCreateView to pick the matching layout.
        themeChangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.change_theme));
                builder.setPositiveButton("Light", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Stored with commit() so the restarted activity's onCreateView reads
                        // "light" rather than the old value.
                        prefs.edit().putString("theme", "light").commit();
                        getActivity().finish();
                        startActivity(getActivity().getIntent());

                    }
                });

                builder.setNegativeButton("Dark", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Any value other than "light" gives the dark layout, and "dark" is the
                        // value written here.
                        prefs.edit().putString("theme", "dark").commit();

                        getActivity().finish();
                        startActivity(getActivity().getIntent());

                    }
                });

                builder.setCancelable(true);
                AlertDialog alert = builder.create();


                if (getActivity() != null && !getActivity().isFinishing()) {
                    alert.show();
                }


            }
        });
        // This listener builds its intent inline instead of using launchIntent, but counts clicks
        // the same way as the other cards.
        bookTicketCard = rootView.findViewById(R.id.booktcket);
        bookTicketCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every card uses request code 11, so a returned result cannot be told apart by
                // code; onActivityResult only passes it to super.
                startActivityForResult(new Intent(getActivity().getApplicationContext(), BookTicket.class), 11);
                clickCount++;
                // The check runs after the activity has been started, so the ad is shown on top of
                // the screen just opened.
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        searchTrainsCard = rootView.findViewById(R.id.ll_searchtrains);
        searchTrainsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built from the application context; startActivityForResult on the fragment still
                // routes any result back through this fragment.
                launchIntent = new Intent(getActivity().getApplicationContext(), TrainBtwStationActivity.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        timetableCard = rootView.findViewById(R.id.ll_timetable);
        timetableCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), SchaduleActivity.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        liveStatusCard = rootView.findViewById(R.id.ll_livestatus);
        liveStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), LiveTrainMainActivity.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        pnrStatusCard = rootView.findViewById(R.id.ll_pnrstatus);
        pnrStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), PNRStatus.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        seatAvailabilityCard = rootView.findViewById(R.id.ll_seatavailability);
        seatAvailabilityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), SeatAvailablity.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        fareEnquiryCard = rootView.findViewById(R.id.ll_fareenquiry);
        fareEnquiryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), TrainFare.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        setAlarmCard = rootView.findViewById(R.id.ll_setalarm);
        setAlarmCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), AlarmActivity.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        stationStatusCard = rootView.findViewById(R.id.ll_stationstatus);
        stationStatusCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), LiveStationInfo.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        routeScheduleCard = rootView.findViewById(R.id.ll_routeschedule);
        routeScheduleCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), RouteSchedule.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        coachLocatorCard = rootView.findViewById(R.id.ll_coachlocator);
        coachLocatorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), CoachLocator.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        platformLocatorCard = rootView.findViewById(R.id.ll_platformlocator);
        platformLocatorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), PlatformEnquiry.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        railwayHelplineCard = rootView.findViewById(R.id.ll_railwayhelpline);
        railwayHelplineCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), RailwayHelpline.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        trainCancelledCard = rootView.findViewById(R.id.ll_traincancelled);
        trainCancelledCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), Traincancelled_pager.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        trainDivertedCard = rootView.findViewById(R.id.ll_traindiverted);
        trainDivertedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), TrainDiverted.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        trainRescheduledCard = rootView.findViewById(R.id.ll_trainrescheduled);
        trainRescheduledCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), TrainRescheduled.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        seatMapCard = rootView.findViewById(R.id.ll_seatmap);
        seatMapCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), SeatMap.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        mealChargesCard = rootView.findViewById(R.id.ll_mealcharges);
        mealChargesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), MealCharge.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });
        // Unlike every other card, this listener does not touch clickCount, so opening refund
        // rules never brings the interstitial closer.
        refundRulesCard = rootView.findViewById(R.id.ll_refundrules);
        refundRulesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), RefundBookTicket.class);
                startActivityForResult(launchIntent, 11);

            }
        });

        nearestStationCard = rootView.findViewById(R.id.ll_nearest_station);
        nearestStationCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), NearestMetroStations.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });

        railwayWifiCard = rootView.findViewById(R.id.ll_railway_wifi);
        railwayWifiCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchIntent = new Intent(getActivity().getApplicationContext(), RailwayWiFi.class);
                startActivityForResult(launchIntent, 11);
                clickCount++;
                if (clickCount == 3) {
                    interstitial.showAd();
                    clickCount = 0;
                }
            }
        });


        // The caller attaches this view; the listeners above hold references into it until the
        // next onCreateView replaces the fields.
        return rootView;
    }

    /**
     * Receives results for request code 11 from all cards and does no handling beyond the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This lifecycle override, like the four after it, only delegates to the superclass and keeps
     * no state of its own.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
