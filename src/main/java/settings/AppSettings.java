/*
 * Process-wide static state shared by the splash and exit screens, plus the helpers they use: a
 * lazily cached font, a connectivity check, the server base address and string settings. The
 * settings live in a private preferences file named after the package. Static fields last only as
 * long as the process, while the saved strings survive restarts.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltania.livetrainstatus.R;

import java.util.ArrayList;

import model.AppItem;

/**
 * Shared state of the splash and exit screens, and the saved strings behind their cached lists.
 */
public class AppSettings {
    /**
     * Links from the latest successful app-list reply; they stay empty until a reply arrives with
     * a non-empty value.
     */
    public static String acLink = "";
    public static String privacyLink = "";
    /** The splash list. */
    public static ArrayList<AppItem> appItems = new ArrayList<>();
    /** The exit list, prefetched by the splash screen and shown by the exit screen. */
    public static ArrayList<AppItem> apps = new ArrayList<>();
    /** Background of each splash cell, and where the splash cycle stands. */
    public static ArrayList<Integer> bgIds = new ArrayList<>();
    public static int bgCycle = 0;
    /** Background of each exit cell, and where the exit cycle stands. */
    public static ArrayList<Integer> bgResIds = new ArrayList<>();
    public static int bgIndex = 0;

    private static Typeface typeface;

    /**
     * Created once from the first caller's assets and reused afterwards.
     */
    public static Typeface loadTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/app_font.ttf");
        }
        return typeface;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    /** The app-link server's base address, from the app_link_base setting. */
    public static String appLinkBase(Context context) {
        return context.getString(R.string.app_link_base);
    }

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void saveSetting(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes it to disk in the background.
        settings(context).edit().putString(key, value).apply();
    }

    public static String loadSetting(Context context, String key) {
        // A missing key reads as an empty string, not null.
        return settings(context).getString(key, "");
    }

    public static String loadJsonString(Context context, String key) {
        return loadSetting(context, key);
    }
}
