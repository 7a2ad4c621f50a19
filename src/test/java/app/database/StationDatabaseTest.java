/*
 * Robolectric tests for the station data. One checks that a fresh database holds ten stations with
 * New Delhi first. The other checks that NearestMetroStations orders its rows by distance from a
 * shadowed last known location.
 */
package app.database;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.indian.railways.pnr.NearestMetroStations;
import com.raltania.livetrainstatus.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class StationDatabaseTest {

    @Test
    public void freshInstallListsTheAssetsStations() {
        ArrayList<HashMap<String, String>> stations = new StationDataAdapter(TestSupport.context())
                .createDatabase().openDatabase().getStations();
        // A fresh install reads the ten stations the bundled database ships with.
        assertEquals(10, stations.size());
        HashMap<String, String> first = stations.get(0);
        assertEquals("NDLS", first.get("code"));
        assertEquals("New Delhi", first.get("name"));
        // Coordinates are stored as strings, so they are parsed and compared within 1e-6.
        assertEquals(28.643, Double.parseDouble(first.get("latitude")), 1e-6);
        assertEquals(77.2197, Double.parseDouble(first.get("longitude")), 1e-6);
    }

    @Test
    public void screenListsStationsNearestFirst() {
        Location nearMumbai = new Location(LocationManager.GPS_PROVIDER);
        nearMumbai.setLatitude(19.0);
        nearMumbai.setLongitude(72.85);
        LocationManager manager = (LocationManager) TestSupport.context().getSystemService(Context.LOCATION_SERVICE);
        // Shadowing the GPS fix gives lastKnownLocation a location to sort by; without one the
        // rows would keep their stored order.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, nearMumbai);

        NearestMetroStations screen = Robolectric.buildActivity(NearestMetroStations.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The screen's ListView is built in code and set as the content, so it is the content
        // frame's only child.
        ListView stations = (ListView) content.getChildAt(0);
        assertEquals("Mumbai CSMT (CSMT)", stations.getAdapter().getItem(0));
        assertEquals("Pune Jn (PUNE)", stations.getAdapter().getItem(1));
        assertEquals("Ahmedabad Jn (ADI)", stations.getAdapter().getItem(2));
    }
}
