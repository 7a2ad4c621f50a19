/*
 * Runs the launch screen: it starts the Appnext SDK, loads an interstitial and a native ad, starts
 * a one-time splash data task, asks for storage and location permissions, and shows a four-column
 * grid of linked apps. onCreate sets up the ads and views, gates SplashDataTask on the "gm"
 * preference, and wires the get-start tap. AppListLoader reports back through onAppListLoaded,
 * which stores lists in static AppSettings fields; the splash list is drawn by showAppList, which
 * also fills AppSettings.bgIds. Tapping get-start opens SecondSplashActivity with code 1020 and
 * shows the interstitial, and an OK result finishes this screen.
 */
package com.raltania.livetrainstatus.SplashExit.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;
import com.appnext.core.AppnextError;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.nativeads.MediaView;
import com.appnext.nativeads.NativeAd;
import com.appnext.nativeads.NativeAdListener;
import com.appnext.nativeads.NativeAdRequest;
import com.appnext.nativeads.NativeAdView;
import com.raltania.livetrainstatus.R;
import com.raltania.livetrainstatus.SplashExit.Receiver.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapter.AppListAdapter;
import imageloader.ImageLoader;
import loader.AppListLoader;
import model.AppItem;
import settings.AppSettings;
import task.SplashDataTask;

/**
 * Launch screen showing Appnext ads and a grid of linked apps.
 * Ad setup, UI setup, permissions handling, network refresh.
 */
public class FirstSplashActivity extends AppCompatActivity implements View.OnClickListener, AppListLoader.AppListCallback {

    /**
     * Static handle to the package-named private preferences, assigned in fetchSplashData and
     * shared with prefsEditor.
     */
    static SharedPreferences prefs;
    /**
     * Last value read for the "gm" key: empty before first run, "0" when the task is pending, "1"
     * once it has started.
     */
    String prefValue;
    static SharedPreferences.Editor prefsEditor;

    private RecyclerView appListView;
    private TextView accountNameView;
    private TextView appNameView;
    private ImageView playGifView;

    private AppListAdapter appListAdapter;
    private NetworkChangeReceiver networkReceiver;
    private Interstitial interstitialAd;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    private ImageView nativeIconView;
    private TextView titleView;
    private TextView ratingView;
    private TextView descriptionView;
    private MediaView nativeMediaView;
    private ProgressBar loadingBar;
    private Button installButton;
    private List<View> clickableViews;
    private AppListLoader appListLoader;
    /**
     * Starts at 0 and gates the first-run write of "gm" in fetchSplashData.
     */
    private int loadState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title request must come before setContentView, because Android rejects window
        // features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_first_splash);

        // The Appnext SDK is initialised before any Interstitial or NativeAd is built below.
        Appnext.init(this);

        setupInterstitialAd();
        // Views are bound before setupNativeAd registers its listener, so onAdLoaded and onError
        // find loadingBar and the ad views already set.
        bindNativeAdViews();
        setupNativeAd();

        appListLoader = new AppListLoader();
        // The app name from resources is the only argument the splash task receives.
        fetchSplashData(this.getResources().getString(R.string.app_name));
        // Runtime permissions exist only from Marshmallow on, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRequiredPermissions();
        }

        accountNameView = findViewById(R.id.tv_accountName);
        accountNameView.setTypeface(AppSettings.loadTypeface(this));
        appNameView = findViewById(R.id.tv_appName);
        appNameView.setTypeface(AppSettings.loadTypeface(this));
        playGifView = findViewById(R.id.iv_play_gif);
        ImageLoader.with(this).load(R.raw.start).into(playGifView);

        appListView = findViewById(R.id.rvApplist);
        appListView.setHasFixedSize(true);
        // Four columns, scrolling vertically, with no reversed order.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false);
        appListView.setLayoutManager(layoutManager);
        // The get-start row is the only view routed to onClick.
        findViewById(R.id.ll_getstart).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is built on each resume, so the one unregistered in onPause is always
        // the one registered here.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Starts the splash data task once, tracked by the "gm" preference
     */
    private void fetchSplashData(String appName) {
        // The preference file is named after the package and opened in private mode.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        prefValue = prefs.getString("gm", "");
        // On a first run "gm" is empty, so it is set to "0" with a synchronous commit and read
        // back.
        if (loadState == 0 && prefValue.equals("")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("gm", "0");
            editor.commit();
            prefValue = prefs.getString("gm", "");
        }
        if (AppSettings.isNetworkAvailable(this)) {
            try {
                // Trace: first online launch reads "" then "0", starts the task and stores "1", so
                // later launches skip it. An offline first launch leaves "0", so the next online
                // launch starts the task.
                if (prefValue.equals("0")) {
                    new SplashDataTask(getApplicationContext()).execute(appName);
                    // "1" is written only after execute returns; if execute throws, the catch
                    // swallows it and "gm" stays "0" for a retry.
                    prefsEditor = prefs.edit();
                    prefsEditor.putString("gm", "1");
                    prefsEditor.commit();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the app list in recycler view.
     */
    private void showAppList(ArrayList<AppItem> items) {
        appListView.setVisibility(View.VISIBLE);
        // bgIds is rebuilt on each call, so it holds only this list's backgrounds.
        AppSettings.bgIds.clear();
        for (int i = 0; i < items.size(); i++) {
            int drawableId = 0;
            // bgCycle is static and never reset here, so the six backgrounds continue across
            // calls. For example, with bgCycle 4 and three items the ids are bg_5, bg_6 and bg_1,
            // and bgCycle ends at 1.
            if (AppSettings.bgCycle == 0) {
                drawableId = R.mipmap.applist1_bg_1;
                AppSettings.bgCycle = 1;
            } else if (AppSettings.bgCycle == 1) {
                drawableId = R.mipmap.applist1_bg_2;
                AppSettings.bgCycle = 2;
            } else if (AppSettings.bgCycle == 2) {
                drawableId = R.mipmap.applist1_bg_3;
                AppSettings.bgCycle = 3;
            } else if (AppSettings.bgCycle == 3) {
                drawableId = R.mipmap.applist1_bg_4;
                AppSettings.bgCycle = 4;
            } else if (AppSettings.bgCycle == 4) {
                drawableId = R.mipmap.applist1_bg_5;
                AppSettings.bgCycle = 5;
            } else if (AppSettings.bgCycle == 5) {
                drawableId = R.mipmap.applist1_bg_6;
                AppSettings.bgCycle = 0;
            } else {
                // A bgCycle outside 0 to 5 adds no id for that item and leaves the counter
                // unchanged.
                continue;
            }
            AppSettings.bgIds.add(drawableId);
        }
        appListAdapter = new AppListAdapter(this, items);
        appListView.setAdapter(appListAdapter);
    }

    /**
     * Adds the permission to the list if it is not granted; returns false when no rationale should be shown
     */
    private boolean addPermissionIfMissing(List<String> notGranted, String permission) {
        // Returns true when the permission is granted, when the device is below Marshmallow, or
        // when it is missing but a rationale should be shown. Returns false when it is missing and
        // no rationale applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            notGranted.add(permission);
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Handles android run-time permissions
     */
    private void requestRequiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> message = new ArrayList<>();
            List<String> notGranted = new ArrayList<>();
            // Each permission not yet granted is added to notGranted, whatever the return value.
            if (!addPermissionIfMissing(notGranted, "android.permission.READ_EXTERNAL_STORAGE")) {
                message.add("Read Storage");
            }
            if (!addPermissionIfMissing(notGranted, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                message.add("Write Storage");
            }
            if (!addPermissionIfMissing(notGranted, "android.permission.ACCESS_FINE_LOCATION")) {
                message.add("To Get Location");
            }
            if (!addPermissionIfMissing(notGranted, "android.permission.ACCESS_COARSE_LOCATION")) {
                message.add("To Get Location");
            }
            if (notGranted.size() > 0) {
                // Request code 111 is the one onRequestPermissionsResult checks before handling
                // the result.
                requestPermissions(notGranted.toArray(new String[notGranted.size()]), 111);
            }
        }
    }

    /**
     * Loads app links for splash screen
     */
    private void loadSplashLinks() {
        appListLoader.load(this, "/app_link/skylight_apps_splash/", false);
    }

    /**
     * Loads app links for exit screen
     */
    private void loadExitLinks() {
        appListLoader.load(this, "/app_link/skylight_apps_exit/", true);
    }

    /**
     * Parses cached splash JSON and displays the app list
     */
    private void applyCachedSplashJson() {
        // Reads the splash JSON kept in AppSettings; a missing or empty value does nothing.
        String json = AppSettings.loadSetting(this, "splash_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getBoolean throws JSONException when "status" is absent; the catch below prints
                // it and shows nothing.
                if (jsonObject.getBoolean("status")) {
                    // The links are overwritten only by non-empty values, so earlier AppSettings
                    // values survive an empty or missing key.
                    if (!(jsonObject.optString("ac_link") == null || TextUtils.isEmpty(jsonObject.optString("ac_link")))) {
                        AppSettings.acLink = jsonObject.optString("ac_link");
                    }
                    if (!(jsonObject.optString("privacy_link") == null || TextUtils.isEmpty(jsonObject.optString("privacy_link")))) {
                        AppSettings.privacyLink = jsonObject.optString("privacy_link");
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // An empty "data" array leaves the grid as it was.
                    if (jsonArray.length() != 0) {
                        showAppList(this.appListLoader.parseApps(jsonArray));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Initializes and loads the Appnext interstitial ad
     */
    private void setupInterstitialAd() {
        interstitialAd = new Interstitial(this, getString(R.string.appnext_int));
        // Loading starts during onCreate so an ad may be ready when onClick calls showAd.
        interstitialAd.loadAd();

        interstitialAd.setOnAdLoadedCallback(new OnAdLoaded() {
            @Override
            public void adLoaded(String s) {
            }
        });

        interstitialAd.setOnAdOpenedCallback(new OnAdOpened() {
            @Override
            public void adOpened() {
            }
        });

        interstitialAd.setOnAdClickedCallback(new OnAdClicked() {
            @Override
            public void adClicked() {
            }
        });

        interstitialAd.setOnAdClosedCallback(new OnAdClosed() {
            @Override
            public void onAdClosed() {
            }
        });

        interstitialAd.setOnAdErrorCallback(new OnAdError() {
            @Override
            public void adError(String error) {
                String errorMessage;
                // Known SDK error strings map to short log text, and anything else is logged as
                // "other error".
                switch (error) {
                    case "No Ads":
                        errorMessage = "no ads";
                        break;
                    case "Connection Error":
                        errorMessage = "connection problem";
                        break;
                    default:
                        errorMessage = "other error";
                        break;
                }
                Log.v("appnext", errorMessage);
            }
        });
    }

    /**
     * Initializes and loads the Appnext native ad
     */
    private void setupNativeAd() {
        nativeAd = new NativeAd(this, getString(R.string.appnext_native));
        // Sets the privacy-policy colour to 0 before the listener is attached and the ad is
        // loaded.
        nativeAd.setPrivacyPolicyColor(0);

        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void adImpression(NativeAd nativeAd) {
                super.adImpression(nativeAd);
            }

            @Override
            public void onAdClicked(NativeAd nativeAd) {
                super.onAdClicked(nativeAd);
            }

            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                super.onAdLoaded(nativeAd);
                // On load the spinner is hidden and the icon, title, media, rating and description
                // are filled from the ad.
                loadingBar.setVisibility(View.GONE);
                nativeAd.downloadAndDisplayImage(nativeIconView, nativeAd.getIconURL());
                titleView.setText(nativeAd.getAdTitle());
                nativeAd.setMediaView(nativeMediaView);
                nativeMediaView.setMute(false);
                nativeMediaView.setAutoPLay(true);
                nativeMediaView.setClickEnabled(true);
                ratingView.setText(nativeAd.getStoreRating());
                descriptionView.setText(nativeAd.getAdDescription());
                // Only the install button and media view are clickable, as listed in
                // bindNativeAdViews.
                nativeAd.registerClickableViews(clickableViews);
                nativeAd.setNativeAdView(nativeAdView);
            }

            @Override
            public void onError(NativeAd nativeAd, AppnextError appnextError) {
                super.onError(nativeAd, appnextError);
                // On failure the spinner is also hidden, so it never stays visible after a load
                // attempt ends.
                loadingBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Error loading ads", Toast.LENGTH_SHORT).show();
            }
        });

        // Asks for static-only caching, any creative type, and short, low-quality video.
        nativeAd.loadAd(new NativeAdRequest()
                .setCachingPolicy(NativeAdRequest.CachingPolicy.STATIC_ONLY)
                .setCreativeType(NativeAdRequest.CreativeType.ALL)
                .setVideoLength(NativeAdRequest.VideoLength.SHORT)
                .setVideoQuality(NativeAdRequest.VideoQuality.LOW));
    }

    /**
     * Binds views for the native ad layout
     */
    private void bindNativeAdViews() {
        nativeAdView = findViewById(R.id.na_view);
        nativeIconView = findViewById(R.id.na_icon);
        titleView = findViewById(R.id.na_title);
        nativeMediaView = findViewById(R.id.na_media);
        loadingBar = findViewById(R.id.progressBar);
        installButton = findViewById(R.id.install);
        ratingView = findViewById(R.id.rating);
        descriptionView = findViewById(R.id.description);
        // The list is built once here and passed to registerClickableViews when the native ad
        // loads.
        clickableViews = new ArrayList<>();
        clickableViews.add(installButton);
        clickableViews.add(nativeMediaView);
    }

    @Override
    public void onAppListLoaded(ArrayList<AppItem> appItems, boolean isExit) {
        // The splash list is stored and drawn; the exit list is only stored.
        if (!isExit) {
            // A null or empty splash result becomes a new empty list, so AppSettings.appItems is
            // never left null here and the grid is still made visible.
            if (appItems == null || appItems.size() <= 0) {
                AppSettings.appItems = new ArrayList<>();
                appItems = AppSettings.appItems;
            } else {
                AppSettings.appItems = appItems;
            }
            showAppList(appItems);
        } else {
            // The exit list is kept in AppSettings.apps for later use and is not drawn on this
            // screen.
            AppSettings.apps = (appItems == null || appItems.size() <= 0) ? new ArrayList<>() : appItems;
        }
    }

    /**
     * Reloads the app lists when online, otherwise uses the cached splash JSON
     */
    public void refreshContent() {
        // When online, the splash links are always reloaded, and the exit links are loaded only
        // while AppSettings.apps is empty.
        if (AppSettings.isNetworkAvailable(this)) {
            loadSplashLinks();
            if (AppSettings.apps.size() <= 0) {
                loadExitLinks();
            }
            // A splash list already held in AppSettings is drawn at once; otherwise a second
            // splash load is started.
            if (AppSettings.appItems.size() > 0) {
                showAppList(AppSettings.appItems);
            } else {
                loadSplashLinks();
            }
        } else {
            // With no network, the grid falls back to the splash JSON cached in AppSettings.
            applyCachedSplashJson();
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes go to the superclass and are not handled here.
        if (requestCode != 111) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Map<String, Integer> perms = new HashMap<>();
        // Defaults are the granted value, so any permission absent from the result counts as
        // granted. An empty result, as when the dialog is dismissed, therefore returns without
        // finishing.
        perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.READ_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.ACCESS_FINE_LOCATION", PackageManager.PERMISSION_GRANTED);
        perms.put("android.permission.ACCESS_COARSE_LOCATION", PackageManager.PERMISSION_GRANTED);
        // Results from the system overwrite the granted defaults, one entry per returned
        // permission.
        for (int i = 0; i < permissions.length; i++) {
            perms.put(permissions[i], grantResults[i]);
        }
        // Only the two storage permissions decide the outcome; a location denial alone keeps the
        // screen open. Example: READ granted and WRITE denied shows the toast and finishes.
        if (perms.get("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED && perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is held only while the screen
        // is in the foreground.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request finishes this screen only when the result code is RESULT_OK. Any other
        // result leaves it open.
        if (requestCode == 1020 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 1023 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * The empty body without a super call makes the back key do nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_getstart) {
            // The second screen starts for result first, and the interstitial is shown right after
            // the start request; the 1020 result is handled in onActivityResult.
            startActivityForResult(new Intent(this, SecondSplashActivity.class), 1020);
            interstitialAd.showAd();
        }
    }
}
