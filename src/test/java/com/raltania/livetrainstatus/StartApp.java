/*
 * Finds the launcher activity through the package manager rather than naming it, and builds it
 * with Robolectric against a server started by hand. It then waits until the grid has cells before
 * drawing. No Server rule runs, so AppSettings is not reset, and the server is stopped in the
 * finally block. NATIVE graphics mode makes the draw produce real pixels for the PNG.
 */
package com.raltania.livetrainstatus;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import applink.AppLinkServer;

/**
 * The app's start in its host, Robolectric (mvn test -Dtest=StartApp): starts the app-link server
 * stand-in, launches the manifest's launcher activity, delivers the connectivity broadcast, lets
 * the screen load, writes target/start-screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = TestSupport.context();
        AppLinkServer server = TestSupport.startServer();
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // getLaunchIntentForPackage gives null when the manifest has no launcher, and
            // asSubclass throws ClassCastException if the class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            TestSupport.deliverConnectivity();
            RecyclerView grid = activity.findViewById(R.id.rvApplist);
            // The launcher must have an rvApplist grid; drawing waits for at least one loaded
            // cell.
            TestSupport.waitFor(() -> grid.getChildCount() > 0);

            View screen = activity.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this relies on the decor having
            // been laid out by setup.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and opening the stream fails if the
            // target folder does not exist.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            List<String> texts = new ArrayList<>();
            collectTexts(screen, texts);
            System.out.println("Screen: " + launcher.getSimpleName() + ", drawn to " + png.getPath());
            System.out.println("Texts: " + texts);
            System.out.println("Apps: " + TestSupport.cellTexts(grid));
            assertTrue(png.length() > 0);
        } finally {
            server.stop();
        }
    }

    /**
     * Walks the tree depth first, skipping invisible or gone subtrees whole. TextViews placed
     * directly in a RecyclerView are left out because the grid's cells are printed separately, and
     * empty texts are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && !(view.getParent() instanceof RecyclerView)) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
