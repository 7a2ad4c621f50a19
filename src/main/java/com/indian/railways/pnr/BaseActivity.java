/*
 * Applies the language saved under "lang" before any resources load, by wrapping the base context
 * in a copy of its configuration that carries that locale.
 */
package com.indian.railways.pnr;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's screens: shows them in the language that the home screen saved under "lang".
 * It sets no content, so subclasses may still request window features.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context base) {
        String lang = base.getSharedPreferences("com.raltania.livetrainstatus", MODE_PRIVATE).getString("lang", null);
        // With no saved language the device locale stays; "hi" gives the Hindi strings the tests
        // check.
        if (lang != null) {
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            configuration.setLocale(new Locale(lang));
            base = base.createConfigurationContext(configuration);
        }
        super.attachBaseContext(base);
    }
}
