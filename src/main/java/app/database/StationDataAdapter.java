package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds one readable handle, the database field, that every query here uses; openDatabase()
 * must run before getStations().
 */
public class StationDataAdapter {
	private Context context;
	private DatabaseHelper helper;
	private SQLiteDatabase database;

	public StationDataAdapter(Context context) {
		this.context = context;

		helper = new DatabaseHelper(this.context, "trains_and_stations2.db", null,

		138);
	}

	public StationDataAdapter createDatabase() {
		try {
			helper.createDatabase();
		} catch (Exception exception) {
			Log.e("DataAdapterNew", exception.toString()
					+ "  UnableToCreateDatabase");
		}
		return this;
	}

	public StationDataAdapter openDatabase() {
		try {
			helper.openDatabase();
			helper.close();
			// The handle from helper.openDatabase() is closed straight away, so queries run only
			// on the helper's readable handle taken here.
			database = helper.getReadableDatabase();
		} catch (Exception exception) {
			Log.e("DataAdapterNew", "open >>" + exception.toString());
		}
		return this;
	}

	/**
	 * Returns one map per station row with keys code, name, longitude and latitude, all as
	 * strings. The list is empty if the table has no rows or the query throws SQLiteException. If
	 * database is null, the NullPointerException is not caught below.
	 */
	public ArrayList<HashMap<String, String>> getStations() {
		ArrayList<HashMap<String, String>> liststation = new ArrayList<HashMap<String, String>>();
		try {

			String query = "SELECT scode,sname,lng,lat FROM station";
			Cursor cursor = database.rawQuery(query, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						HashMap<String, String> station = new HashMap<String, String>();
						station.put("code",
								cursor.getString(cursor.getColumnIndex("scode")));
						station.put("name",
								cursor.getString(cursor.getColumnIndex("sname")));
						station.put("longitude",
								cursor.getString(cursor.getColumnIndex("lng")));
						station.put("latitude",
								cursor.getString(cursor.getColumnIndex("lat")));
						liststation.add(station);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

		} catch (SQLiteException se) {
		}

		return liststation;
	}
}
