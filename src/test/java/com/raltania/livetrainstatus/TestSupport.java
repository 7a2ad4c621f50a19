/*
 * Helpers shared by the tests. They reset the app's static state and run the local app-link server
 * on the port the app is built to call. They also switch connectivity through Robolectric's shadow
 * ConnectivityManager, and pump the paused main looper while HTTP work runs on other threads. The
 * usual order is: reset and server start (the Server rule), setOnline if offline, build the
 * activity, deliverConnectivity, then waitFor.
 */
package com.raltania.livetrainstatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import applink.AppLinkServer;
import app.ui.HomeFragment;
import model.AppItem;
import settings.AppSettings;

/** Shared steps of the tests: the app-link server, connectivity, and waiting for the screen. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** Starts the app-link server stand-in where the app's setting points. */
    public static AppLinkServer startServer() throws Exception {
        // URI.getPort gives -1 when app_link_base has no explicit port, and InetSocketAddress
        // rejects that port.
        int port = URI.create(context().getString(R.string.app_link_base)).getPort();
        return AppLinkServer.start(port, AppLinkServer.DATA);
    }

    /** A test's app-link server, started after resetting the app's state, and stopped after it. */
    public static class Server extends ExternalResource {
        public AppLinkServer server;

        @Override
        protected void before() throws Exception {
            // If starting the server throws, ExternalResource never calls after(), so server stays
            // null and nothing is stopped.
            resetAppState();
            server = startServer();
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Clears what the app keeps in static fields, which outlive each test's application. */
    public static void resetAppState() {
        AppSettings.appItems = new ArrayList<>();
        AppSettings.apps = new ArrayList<>();
        AppSettings.bgIds.clear();
        AppSettings.bgResIds.clear();
        AppSettings.bgCycle = 0;
        AppSettings.bgIndex = 0;
        AppSettings.acLink = "";
        AppSettings.privacyLink = "";
        HomeFragment.clickCount = 0;
        // Pins the default locale so every test formats text alike.
        Locale.setDefault(Locale.US);
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online sets a connected Wi-Fi NetworkInfo; offline sets null, so getActiveNetworkInfo
        // returns null. No broadcast is sent here; callers send one with deliverConnectivity.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Delivers the connectivity broadcast, as Android does when a receiver registers. */
    public static void deliverConnectivity() {
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric queues the broadcast on the main looper, and idle() runs it now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, frames included, until the condition holds or ten seconds pass. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Each round advances looper time by 20 ms, so delayed posts such as the 500 ms rate
            // prompt can fire during a long wait. It then sleeps 20 ms of real time so network
            // threads progress. The deadline is wall-clock, and the condition is checked once more
            // after it passes, before failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The texts of the grid's laid-out cells. */
    public static List<String> cellTexts(RecyclerView grid) {
        // Only attached children are read, which can be fewer than the adapter's items. Each cell
        // is cast to TextView, so a cell of another kind throws ClassCastException.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            texts.add(((TextView) cell).getText().toString());
        }
        return texts;
    }

    public static List<String> names(List<AppItem> items) {
        List<String> names = new ArrayList<>();
        for (AppItem item : items) {
            names.add(item.name);
        }
        return names;
    }
}
