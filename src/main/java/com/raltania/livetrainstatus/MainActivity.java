/*
 * Shows the home screen by putting a new HomeFragment into home_container, and routes Back to
 * ExitActivity for a result instead of finishing.
 */
package com.raltania.livetrainstatus;

import android.content.Intent;
import android.os.Bundle;

import com.indian.railways.pnr.BaseActivity;
import com.raltania.livetrainstatus.SplashExit.activities.ExitActivity;

import app.ui.HomeFragment;

/**
 * The main screen: hosts HomeFragment's card grid. Back leads to the exit screen.
 */
public class MainActivity extends BaseActivity {
    static final int REQUEST_EXIT = 1023;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, HomeFragment.newInstance()).commit();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes this screen directly; only an OK result from
        // the exit screen does.
        startActivityForResult(new Intent(this, ExitActivity.class), REQUEST_EXIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
            // Passing RESULT_OK up lets the screen that started this one finish too, as
            // SecondSplashActivity does when it gets it.
            setResult(RESULT_OK);
            finish();
        }
    }
}
