/*
 * Background task that POSTs a URL-encoded form with the app name and this install's package name
 * to the server's install path. It returns true only when the reply is HTTP 200.
 */
package task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import settings.AppSettings;

/**
 * Reports this install (app name and package name) to the app-link server.
 */
public class SplashDataTask extends AsyncTask<String, Void, Boolean> {
    private final String url;
    private final String packageName;

    /**
     * The URL and package name are read here, on the creating thread, so doInBackground needs no
     * Context.
     */
    public SplashDataTask(Context context) {
        url = AppSettings.appLinkBase(context) + "/app_link/install/";
        packageName = context.getPackageName();
    }

    @Override
    protected Boolean doInBackground(String... appName) {
        try {
            byte[] form = ("app_name=" + URLEncoder.encode(appName[0], "UTF-8")
                    + "&package_name=" + URLEncoder.encode(packageName, "UTF-8")).getBytes(StandardCharsets.UTF_8);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            boolean reported = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return reported;
        } catch (IOException e) {
            return false;
        }
    }
}
