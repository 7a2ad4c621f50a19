/*
 * Shows the splash app grid in four columns with a start button. The grid stays empty until
 * refreshContent or a load callback sets its adapter. A NetworkChangeReceiver listens for
 * connectivity broadcasts only while the screen is resumed. Start opens MainActivity for a result,
 * and an OK result closes this screen as well, ending the chain that runs back from the exit
 * screen.
 */
package com.raltania.livetrainstatus.SplashExit.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raltania.livetrainstatus.MainActivity;
import com.raltania.livetrainstatus.R;
import com.raltania.livetrainstatus.SplashExit.Receiver.NetworkChangeReceiver;

import java.util.ArrayList;

import adapter.AppListAdapter;
import loader.AppListLoader;
import model.AppItem;
import settings.AppSettings;

/**
 * Second splash screen: the splash grid again, and the start button into the main screen.
 */
public class SecondSplashActivity extends AppCompatActivity implements View.OnClickListener, AppListLoader.AppListCallback {
    static final int REQUEST_MAIN = 1021;

    private RecyclerView appListView;
    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_splash);
        appListView = findViewById(R.id.rvApplist);
        appListView.setLayoutManager(new GridLayoutManager(this, 4));
        findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is made on each resume and unregistered in onPause; the pairing must
        // hold, since unregistering a receiver that is not registered throws.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(networkReceiver);
    }

    /**
     * Shows the splash list, loading it first when it is empty and the device is online.
     */
    public void refreshContent() {
        if (AppSettings.appItems.isEmpty() && AppSettings.isNetworkAvailable(this)) {
            // isExit false makes the loader save the reply under "splash_json"; the grid is then
            // set in onAppListLoaded.
            new AppListLoader().load(this, "/app_link/skylight_apps_splash/", false);
        } else {
            appListView.setAdapter(new AppListAdapter(this, AppSettings.appItems));
        }
    }

    @Override
    public void onAppListLoaded(ArrayList<AppItem> appItems, boolean isExit) {
        // A failed load (null) keeps the current list, which may still be empty, and the grid is
        // set to it anyway.
        if (appItems != null) {
            AppSettings.appItems = appItems;
        }
        appListView.setAdapter(new AppListAdapter(this, AppSettings.appItems));
    }

    @Override
    public void onClick(View view) {
        startActivityForResult(new Intent(this, MainActivity.class), REQUEST_MAIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MAIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
