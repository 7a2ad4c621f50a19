/*
 * Fetches an app list on one shared background thread and reports back on the main thread. load
 * builds the URL from the app-link base plus a path and reads the reply. Only when "status" is
 * true does it save the raw body, update acLink and privacyLink, and parse "data" into AppItem
 * entries. Every run ends in exactly one onAppListLoaded call, with null after any network, JSON
 * or status failure.
 */
package loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import model.AppItem;
import settings.AppSettings;

/**
 * Fetches an app list from the app-link server off the main thread, saves its JSON under
 * "splash_json" or "exit_json" and hands the parsed list back on the main thread.
 */
public class AppListLoader {

    public interface AppListCallback {
        void onAppListLoaded(ArrayList<AppItem> appItems, boolean isExit);
    }

    /**
     * A static single-thread executor, so fetches from all loaders run one at a time, in the order
     * they were started.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The caller must be both a Context and a callback; only its application context is used for
     * the URL and settings, while the caller itself receives the result.
     */
    public <T extends Context & AppListCallback> void load(final T caller, final String path, final boolean isExit) {
        final Context context = caller.getApplicationContext();
        final String url = AppSettings.appLinkBase(context) + path;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<AppItem> items = null;
                try {
                    String body = get(url);
                    JSONObject json = new JSONObject(body);
                    if (json.getBoolean("status")) {
                        // The body is saved before "data" is parsed, so a reply whose entries fail
                        // to parse is still stored while the callback gets null.
                        AppSettings.saveSetting(context, isExit ? "exit_json" : "splash_json", body);
                        // An empty or absent link leaves the previous value in place.
                        if (!TextUtils.isEmpty(json.optString("ac_link"))) {
                            AppSettings.acLink = json.optString("ac_link");
                        }
                        if (!TextUtils.isEmpty(json.optString("privacy_link"))) {
                            AppSettings.privacyLink = json.optString("privacy_link");
                        }
                        items = parseApps(json.getJSONArray("data"));
                    }
                } catch (IOException | JSONException e) {
                    // A failed fetch calls back with null.
                }
                final ArrayList<AppItem> result = items;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        caller.onAppListLoaded(result, isExit);
                    }
                });
            }
        });
    }

    /**
     * "name" and "link" are required, and one entry missing either fails the whole list; "icon"
     * falls back to an empty string.
     */
    public ArrayList<AppItem> parseApps(JSONArray data) throws JSONException {
        ArrayList<AppItem> items = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject app = data.getJSONObject(i);
            items.add(new AppItem(app.getString("name"), app.optString("icon"), app.getString("link")));
        }
        return items;
    }

    private static String get(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Ten-second connect and read limits; an error status makes getInputStream throw, which
        // load turns into a null result.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
