/*
 * Runs an exit screen with a grid of promoted apps, a confirmation panel and, on confirm, a
 * full-screen thanks dialog that carries a native ad. onCreate builds the views and the thanks
 * dialog, starts the ad load and schedules a one-time rate prompt. onResume registers a
 * connectivity receiver whose broadcasts call refreshAppList. refreshAppList either asks
 * AppListLoader for the list, passing this activity as the callback whose onAppListLoaded takes
 * the result, or falls back to JSON cached under "exit_json"; both paths end in populateAppList.
 * The app list, store link and background cycle live in static AppSettings fields, so they outlast
 * this activity.
 */
package com.raltania.livetrainstatus.SplashExit.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import adapter.AppAdapter;
import loader.AppListLoader;
import model.AppItem;
import settings.AppSettings;

import com.appnext.base.Appnext;
import com.appnext.core.AppnextError;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.indian.railways.pnr.BaseActivity;
import com.raltania.livetrainstatus.R;
import com.raltania.livetrainstatus.SplashExit.Receiver.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends BaseActivity implements View.OnClickListener, AppListLoader.AppListCallback {
    private AppAdapter appAdapter;
    private RecyclerView appListView;
    private AppListLoader appLoader;
    /**
     * Confirmation panel with the yes, no and more-apps buttons; it slides in from the left when
     * the list is empty, when the cache is missing, or when back is pressed while it is hidden.
     */
    private FrameLayout exitDialogLayout;
    private ImageView moreAppsButton;
    private ImageView yesButton;
    private ImageView noButton;

    /**
     * Full-screen thanks dialog built once in onCreate; Yes shows it, and its exit text is the
     * only path on this screen that finishes with RESULT_OK.
     */
    private Dialog exitDialog;

    private NativeAd nativeAd;

    private NativeAdView nativeAdView;
    private ImageView adIconView;
    private TextView titleText;
    private MediaView adMediaView;
    private Button installButton;
    private TextView ratingText;
    private TextView descriptionText;

    /**
     * Holds the install button and the media view, which are handed to the ad once it loads so
     * that taps on them count as ad clicks.
     */
    private List<View> clickableViews;
    private ProgressBar progressBar;

    /**
     * Assigned in showRateDialog before the rate-now listener that writes to it can run.
     */
    private SharedPreferences preferences;
    private Dialog rateDialog;
    /**
     * A fresh instance is made and registered on every resume and unregistered on every pause.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Makes the grid visible and gives it a new adapter. An empty list still gets an adapter but
     * also reveals the confirmation panel.
     */
    private void populateAppList(ArrayList<AppItem> apps) {
        appListView.setVisibility(View.VISIBLE);
        if (apps.size() <= 0) {
            exitDialogLayout.setVisibility(View.VISIBLE);
            exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_left_slide));
        }
        // Rebuilt so it holds one background id per app, in app order. bgIndex is static and never
        // reset here, so the six-step cycle continues across calls: bgIndex 4 with three apps
        // gives bg_4, bg_6, bg_1 and leaves bgIndex at 1.
        AppSettings.bgResIds.clear();
        for (int i = 0; i < apps.size(); i++) {
            // Cycle order is bg_1, bg_2, bg_3, bg_5, bg_4, bg_6, then back to bg_1; any value
            // outside 0 to 5 adds no entry for that app and stays unchanged.
            if (AppSettings.bgIndex == 0) {
                AppSettings.bgResIds.add(R.mipmap.applist1_bg_1);
                AppSettings.bgIndex = 1;
            } else if (AppSettings.bgIndex == 1) {
                AppSettings.bgResIds.add(R.mipmap.applist1_bg_2);
                AppSettings.bgIndex = 2;
            } else if (AppSettings.bgIndex == 2) {
                AppSettings.bgResIds.add(R.mipmap.applist1_bg_3);
                AppSettings.bgIndex = 3;
            } else if (AppSettings.bgIndex == 3) {
                AppSettings.bgResIds.add(R.mipmap.applist1_bg_5);
                AppSettings.bgIndex = 4;
            } else if (AppSettings.bgIndex == 4) {
                AppSettings.bgResIds.add(R.mipmap.applist1_bg_4);
                AppSettings.bgIndex = 5;
            } else if (AppSettings.bgIndex == 5) {
                AppSettings.bgResIds.add(R.mipmap.applist1_bg_6);
                AppSettings.bgIndex = 0;
            }
        }
        appAdapter = new AppAdapter(this, apps);
        appListView.setAdapter(appAdapter);
    }
    /**
     * The flag picks the exit or splash list path and is passed on to the loader; this screen only
     * calls it with true.
     */
    private void loadApps(boolean isExitDialog) {
        if (isExitDialog)
            appLoader.load(this, "/app_link/skylight_apps_exit/", true);
        else {
            appLoader.load(this, "/app_link/skylight_apps_splash/", false);
        }
    }

    /**
     * Three-column vertical grid; fixed size lets the RecyclerView skip re-measuring itself when
     * the adapter contents change.
     */
    private void initViews() {
        appListView = findViewById(R.id.rvApplist);
        appListView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        appListView.setLayoutManager(gridLayoutManager);
        exitDialogLayout = findViewById(R.id.exit_dialog);
        exitDialogLayout.setSelected(true);
        yesButton = findViewById(R.id.txtYes);
        yesButton.setOnClickListener(this);
        moreAppsButton = findViewById(R.id.txtMoreApps);
        moreAppsButton.setOnClickListener(this);
        noButton = findViewById(R.id.txtNo);
        noButton.setOnClickListener(this);
    }

    /**
     * Offline fallback that rebuilds the list from JSON cached under "exit_json". A missing or
     * empty string reveals the confirmation panel, and a false status changes nothing. A missing
     * status key throws before anything changes, while a missing data array throws after the links
     * are updated; both exceptions are only printed.
     */
    private void loadAppsFromJson() {
        String appsJson = AppSettings.loadJsonString(ExitActivity.this, "exit_json");
        if (!TextUtils.isEmpty(appsJson)) {
            try {
                JSONObject jsonResult = new JSONObject(appsJson);
                boolean isStatus = jsonResult.getBoolean("status");
                if (isStatus) {
                    String acLink = jsonResult.optString("ac_link");
                    // Links are overwritten only when the cached value is non-empty, so earlier
                    // links survive a blank field; optString returns an empty string for a missing
                    // key.
                    if (acLink != null && !TextUtils.isEmpty(acLink)) {
                        AppSettings.acLink = jsonResult.optString("ac_link");
                    }
                    String policyLink = jsonResult.optString("privacy_link");
                    if (policyLink != null && !TextUtils.isEmpty(policyLink)){
                        AppSettings.privacyLink = jsonResult.optString("privacy_link");
                    }

                    JSONArray appInfoList = jsonResult.getJSONArray("data");
                    // An empty array still goes through populateAppList, which reveals the
                    // confirmation panel for zero apps.
                    if (appInfoList.length() != 0) {
                        AppSettings.apps = appLoader.parseApps(appInfoList);
                        populateAppList(AppSettings.apps);
                    } else {
                        AppSettings.apps = new ArrayList<>();
                        populateAppList(AppSettings.apps);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            exitDialogLayout.setVisibility(View.VISIBLE);
            exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_left_slide));
        }

    }

    /**
     * Opens AppSettings.acLink in whatever app handles it. A null or empty link does nothing, and
     * a link with no handler shows a toast.
     */
    private void openGooglePlay() {
        try {
            if (AppSettings.acLink != null && !AppSettings.acLink.equals("")) {
                Uri uri = Uri.parse(AppSettings.acLink);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
            }
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the thanks dialog once: full screen, shown with DialogAnimation and closed only
     * through its exit text. The native ad starts loading at build time, so it may already be
     * shown by the time Yes opens the dialog.
     */
    private void setupExitDialog() {
        exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        // The no-title feature has to be requested before setContentView below, or the window
        // throws.
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Multiplying by 1.0 keeps the full size, so on a 1080 by 2340 display the dialog window
        // is laid out at exactly 1080 by 2340.
        int screen_height = (int) (metrics.heightPixels * 1.0);
        int screen_width = (int) (metrics.widthPixels * 1.0);

        exitDialog.setCancelable(true);
        exitDialog.setCanceledOnTouchOutside(false);

        exitDialog.getWindow().setLayout(screen_width, screen_height);
        exitDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        exitDialog.setContentView(R.layout.layout_thanks);
        SpannableStringBuilder exitMessage = new SpannableStringBuilder();
        SpannableString str = new SpannableString("Please press done to close.");
        str.setSpan(new ForegroundColorSpan(Color.RED), 13, 17, 0);
        exitMessage.append(str);

        TextView exitView = exitDialog.findViewById(R.id.tvExit);
        exitView.setTypeface(AppSettings.loadTypeface(this));

        // Tapping the exit text is the only way out of this dialog; it sets RESULT_OK for the
        // caller before finishing.
        exitView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        exitDialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        // setting layout for native adview
        nativeAdView = exitDialog.findViewById(R.id.na_view);


        adIconView = exitDialog.findViewById(R.id.na_icon);
        titleText = exitDialog.findViewById(R.id.na_title);
        adMediaView = exitDialog.findViewById(R.id.na_media);
        progressBar = exitDialog.findViewById(R.id.progressBar);

        installButton = exitDialog.findViewById(R.id.install);
        ratingText = exitDialog.findViewById(R.id.rating);
        descriptionText = exitDialog.findViewById(R.id.description);

        clickableViews = new ArrayList<>();

        clickableViews.add(installButton);
        clickableViews.add(adMediaView);
        loadNativeAd();

        // Consuming the back key means the dialog never closes on back despite
        // setCancelable(true); other keys fall through to default handling.
        exitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

    }

    /**
     * Shows the rate prompt unless "isRated" is true. Only rate-now stores that flag, so closing
     * the prompt lets it return on the next create; setCancelable(false) keeps back from
     * dismissing it.
     */
    private void showRateDialog() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean rateStatus = preferences.getBoolean("isRated", false);
        if (!rateStatus) {
            rateDialog = new Dialog(this, android.R.style.Theme_Translucent);
            rateDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rateDialog.setContentView(R.layout.rate_dialog);
            rateDialog.setCancelable(false);
            ImageView rateClose = rateDialog.findViewById(R.id.rate_close);
            rateClose.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rateDialog.dismiss();
                        }
                    });

            ImageView rateNow = rateDialog.findViewById(R.id.rate_now);
            rateNow.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("isRated", true);
                            editor.apply();
                            // A market URI with this package name targets the store page for this
                            // app; openUrl turns a missing handler into a toast.
                            openUrl("market://details?id=" + ExitActivity.this.getPackageName());
                            rateDialog.cancel();
                        }
                    });
            rateDialog.show();
        }
    }

    /**
     * Requests one native ad into the thanks dialog's views. The progress bar is hidden on either
     * load or error, and the clickable views are registered only once an ad arrives.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(ExitActivity.this, getString(R.string.appnext_native));
        nativeAd.setPrivacyPolicyColor(0);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void adImpression(NativeAd appnextNativeAd) {
                super.adImpression(appnextNativeAd);
            }

            @Override
            public void onAdClicked(NativeAd appnextNativeAd) {
                super.onAdClicked(appnextNativeAd);
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                super.onAdLoaded(nativeAd);
                progressBar.setVisibility(View.GONE);
                nativeAd.downloadAndDisplayImage(adIconView, nativeAd.getIconURL());
                titleText.setText(nativeAd.getAdTitle());
                nativeAd.setMediaView(adMediaView);
                adMediaView.setMute(false);
                adMediaView.setAutoPLay(true);
                adMediaView.setClickEnabled(true);
                ratingText.setText(nativeAd.getStoreRating());
                descriptionText.setText(nativeAd.getAdDescription());
                nativeAd.registerClickableViews(clickableViews);
                nativeAd.setNativeAdView(nativeAdView);
            }

            @Override
            public void onError(NativeAd appnextNativeAd, AppnextError appnextError) {
                super.onError(appnextNativeAd, appnextError);
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Error loading ads", Toast.LENGTH_SHORT).show();
            }
        });
        nativeAd.loadAd(new NativeAdRequest()
                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.ALL)
                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
    }

    /**
     * Public because the rate-now listener calls it. It serves store links, so a missing handler
     * is reported as no store being installed.
     */
    public void openUrl(String url){
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callback from the remote load. A false status keeps the current list; a true status with
     * null data is stored as an empty list, which then reveals the confirmation panel.
     */
    @Override
    public void onAppListLoaded(ArrayList<AppItem> apps, boolean status) {

        if (status) {
            if (apps == null) {
                apps = new ArrayList<>();
            }
            AppSettings.apps = apps;
            populateAppList(AppSettings.apps);
        }
    }

    /**
     * Called on each connectivity broadcast. Online, any stored apps are shown at once while a
     * fresh exit list is requested. Offline, the cached JSON is used only if apps were already
     * stored; otherwise the confirmation panel is revealed.
     */
    public void refreshAppList() {
        if (AppSettings.isNetworkAvailable(this)) {
            if (AppSettings.apps.size() > 0) {
                populateAppList(AppSettings.apps);
            }
            loadApps(true);
        } else {
            if (AppSettings.apps.size() > 0)
                loadAppsFromJson();
            else {
                exitDialogLayout.setVisibility(View.VISIBLE);
                exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_left_slide));
            }
        }
    }

    /**
     * Not calling super keeps back from finishing the screen; it only reveals the confirmation
     * panel when it is hidden and otherwise does nothing.
     */
    @Override
    public void onBackPressed() {
        if (exitDialogLayout.getVisibility() == View.GONE) {
            exitDialogLayout.setVisibility(View.VISIBLE);
            exitDialogLayout.setAnimation(AnimationUtils.loadAnimation(ExitActivity.this, R.anim.anim_left_slide));
        }
    }

    /**
     * More apps needs a network. No finishes with the default result, which is RESULT_CANCELED
     * unless something sets it. Yes opens the thanks dialog rather than finishing directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.txtMoreApps:
                if (AppSettings.isNetworkAvailable(this))
                    openGooglePlay();
                else
                    Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
                break;

            case R.id.txtNo:
                finish();
                break;

            case R.id.txtYes:
                exitDialog.show();
                break;

        }
    }

    /**
     * Order matters here: window features come before setContentView, views before
     * setupExitDialog, and Appnext.init runs before setupExitDialog creates the NativeAd.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_exit);
        Appnext.init(this);
        appLoader = new AppListLoader();
        initViews();
        setupExitDialog();

        // The rate prompt opens 500 ms after create, on top of the exit screen, unless the screen
        // has finished or been destroyed by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed())
                    showRateDialog();
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume so the receiver, which holds this activity, is never registered
        // while the screen is paused.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here, after onCreate has created the loader and views, lets refreshAppList
        // use them whenever a connectivity broadcast arrives.
        networkReceiver = new NetworkChangeReceiver(ExitActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
