package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The database ships as a prebuilt asset file and is copied into the app's databases folder on
 * first use. No tables are built in SQL here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static String logTag = "DataBaseHelper";
	/**
	 * Static, so the most recently built helper sets the path for every instance.
	 */
	private static String databasePath = "";
	private static String databaseName = "trains_and_stations2.db";
	private SQLiteDatabase database;
	private final Context context;

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {

		// The name, factory and version arguments are not used; the file name and version 138 are
		// fixed here.
		super(context, databaseName, null, 138);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			databasePath = context.getApplicationInfo().dataDir
					+ "/databases/";
		} else {
			databasePath = context.getApplicationInfo().dataDir
					+ "/databases/";
		}
		this.context = context;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDatabase() {

		// Only a missing file triggers a copy. An existing file is kept as it is, even if the
		// asset holds newer data.
		boolean dbExist = checkDatabase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method and empty database will be created into
			// the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.

			this.getReadableDatabase();

			// Closes the handle so the copy below can write over the file that opening just
			// created.
			this.close();

			try {

				copyDatabase();

				Log.e(logTag, "createDatabase database created");

			} catch (IOException mIOException) {

				// Error is not an Exception, so a catch (Exception) in a caller does not stop it.
				throw new Error("ErrorCopyingDataBase");
			}
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDatabase() {

		File file = new File(databasePath + databaseName);
		return file.exists();

	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 * */
	private void copyDatabase() throws IOException {

		// The asset must carry exactly databaseName, or open() throws IOException and the copy
		// fails.
		InputStream mInput = context.getAssets().open(databaseName);
		// Path to the just created empty db
		String outFileName = databasePath + databaseName;

		// Open the empty db as the output stream
		OutputStream mOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] mBuffer = new byte[1024];
		int mLength;
		// read() returns -1 at end of stream; any result of 0 or less ends the loop.
		while ((mLength = mInput.read(mBuffer)) > 0) {
			mOutput.write(mBuffer, 0, mLength);
		}

		// Close the streams
		mOutput.flush();
		mOutput.close();
		mInput.close();

	}

	public boolean openDatabase() {
		// Open the database
		String myPath = databasePath + databaseName;
		// CREATE_IF_NECESSARY makes an empty file if none exists, so a true result does not mean
		// the tables are present.
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.CREATE_IF_NECESSARY);
		return database != null;
	}

	@Override
	public synchronized void close() {

		// Closes the handle from openDatabase() as well as any handle the base class opened.
		if (database != null)
			database.close();

		super.close();

	}

	/**
	 * Left empty because the schema and rows come from the copied asset file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
