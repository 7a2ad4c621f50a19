/*
 * Exit-screen grid: the same cells, binding and tap handling as AppListAdapter, but each cell's
 * background comes from AppSettings.bgResIds instead of bgIds.
 */
package adapter;

import android.content.Context;

import java.util.ArrayList;

import model.AppItem;
import settings.AppSettings;

/**
 * The exit grid: the splash grid's cells on the exit screen's backgrounds (AppSettings.bgResIds).
 */
public class AppAdapter extends AppListAdapter {
    public AppAdapter(Context context, ArrayList<AppItem> items) {
        super(context, items, AppSettings.bgResIds);
    }
}
