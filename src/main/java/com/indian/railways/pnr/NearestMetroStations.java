/*
 * Builds a ListView in code as the whole content and reads the station rows from
 * StationDataAdapter. When some enabled provider has a last known fix, it sorts the rows by
 * straight-line distance from that fix. Each row is then shown as "name (code)".
 */
package com.indian.railways.pnr;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import app.database.StationDataAdapter;

/**
 * Lists the stations of the station database by name and code, nearest first to the device's last
 * known location, or in stored order when none is known.
 */
public class NearestMetroStations extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView stationList = new ListView(this);
        setContentView(stationList);

        ArrayList<HashMap<String, String>> stations = new StationDataAdapter(this).createDatabase().openDatabase().getStations();
        final Location here = lastKnownLocation();
        if (here != null) {
            // Collections.sort is stable, so stations at equal distance keep their stored order,
            // and distances are recomputed on every comparison; with the device at 19.0, 72.85 the
            // test expects Mumbai CSMT, then Pune Jn, then Ahmedabad Jn.
            Collections.sort(stations, new Comparator<HashMap<String, String>>() {
                @Override
                public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                    return Float.compare(distance(here, a), distance(here, b));
                }
            });
        }
        ArrayList<String> rows = new ArrayList<>();
        for (HashMap<String, String> station : stations) {
            rows.add(station.get("name") + " (" + station.get("code") + ")");
        }
        stationList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            // Returns the fix of the first enabled provider that has one, in the order
            // getProviders gives, which need not be the newest fix.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        } catch (SecurityException e) {
            // Location permission denied: the stations stay in stored order.
        }
        return null;
    }

    /**
     * Metres from here to the station's latitude and longitude strings; a missing or non-numeric
     * value throws from Double.parseDouble.
     */
    private static float distance(Location here, HashMap<String, String> station) {
        float[] result = new float[1];
        Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                Double.parseDouble(station.get("latitude")), Double.parseDouble(station.get("longitude")), result);
        return result[0];
    }
}
