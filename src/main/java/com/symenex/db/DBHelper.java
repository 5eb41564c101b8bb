/*
 * Keeps a local SQLite table of location fixes, each stored with the device's wifi, bluetooth and
 * battery state. A single shared helper opens the writable database once, and every method uses
 * that handle `db`. insertNewCoord writes one row per AskLocation. getCoordFromBlackBox reads up
 * to 20 rows back into AskLocation objects, each carrying its row id. deleteFromBlackBox then
 * removes rows by those ids, so read, then delete, is the expected order.
 */
package com.symenex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.symenex.tracker.AskLocation;
import com.symenex.tracker.GPSService;

import java.util.ArrayList;
import java.util.Arrays;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "blackbox.sqlite3";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Created lazily by getInstance and reset to null by closeConnection.
	 */
	private static DBHelper mInstance = null;
	SQLiteDatabase db;

	/**
	 * Keeps the application context rather than ctx itself, so the shared helper is tied to the
	 * application's lifetime and not to the caller's.
	 */
	public static DBHelper getInstance(Context ctx){
		if ( mInstance == null) {
			mInstance = new DBHelper(ctx.getApplicationContext());
		}
		return mInstance;
	}

	private DBHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the writable database here runs onCreate on first use, so `db` is ready before
		// any other method is called.
		db = this.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DbHelper", "--- onCreate database ---");

		// Booleans are stored as 0/1 integers, and speed and accuracy are stored as whole numbers;
		// time holds the fix's millisecond timestamp.
		db.execSQL("create table blackbox ("
				+ "id integer primary key autoincrement," + "time integer,"
				+ "lat real," + "lon real," + "speed integer," + "accuracy integer,"
				+ "wifi_state integer,"
				+ "provider integer,"
				+ "bluetooth_state integer,"
				+ "battery_level integer" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	public void insertNewCoord(AskLocation askLocation) {

		db.beginTransaction();
		ContentValues cv = new ContentValues();
		cv.put("time", askLocation.location.getTime());
		cv.put("lat", askLocation.location.getLatitude());
		cv.put("lon", askLocation.location.getLongitude());
		// The cast truncates, so a speed of 3.9 m/s is stored as 3.
		cv.put("speed", (int)askLocation.location.getSpeed());
		cv.put("accuracy", (int)askLocation.location.getAccuracy());
		cv.put("bluetooth_state", askLocation.bluetooth ? 1 : 0);
		cv.put("wifi_state", askLocation.wifiState ? 1 : 0);
		cv.put("provider", askLocation.getProvider());
		// Battery level comes from GPSService's static field at insert time, not from askLocation.
		cv.put("battery_level", GPSService.batteryLevel);
		// insert returns the new row id, or -1 if the insert fails; the value is only logged.
		long index = db.insert("blackbox", null, cv);
		Log.d("DBHelper ","insert new coord "+index);
		cv.clear();
		db.setTransactionSuccessful();
		db.endTransaction();
}

	/**
	 * Returns an empty list when the table is empty. Without ORDER BY, which 20 rows come back
	 * depends on SQLite.
	 */
	public ArrayList<AskLocation> getCoordFromBlackBox() {
		String query = "select * from blackbox limit 20";
		ArrayList<AskLocation> result = new ArrayList<AskLocation>();

		Cursor c = db.rawQuery(query, new String[] {});

		if (c.getCount() == 0) {
			c.close();
		} else {
			while (c.moveToNext()) {
				// The stored provider integer is turned back into a provider name by
				// AskLocation.getProviderName, mirroring getProvider at insert.
				Location loc = new Location(AskLocation.getProviderName(c
						.getInt(c.getColumnIndex("provider"))));
				loc.setLatitude(c.getDouble(c.getColumnIndex("lat")));
				loc.setLongitude(c.getDouble(c.getColumnIndex("lon")));
				loc.setTime(c.getLong(c.getColumnIndex("time")));
				loc.setSpeed(c.getFloat(c.getColumnIndex("speed")));
				loc.setAccuracy(c.getFloat(c
						.getColumnIndex("accuracy")));
				int batteryLevel =  c.getInt(c
						.getColumnIndex("battery_level"));
				boolean bluetooth = c.getInt(c.getColumnIndex("bluetooth_state")) == 1;
				boolean wifi = c.getInt(c.getColumnIndex("wifi_state")) == 1;
				AskLocation askLocation = new AskLocation(loc, wifi, bluetooth, batteryLevel);
				// The row id is kept so deleteFromBlackBox can later remove exactly these rows.
				askLocation.id = c.getInt(c.getColumnIndex("id"));
				result.add(askLocation);
			}
			c.close();
		}
		return result;
	}

	public void closeConnection() {
		// Closes the helper held by getInstance, which this instance shares. The next
		// getInstance opens a new one.
		mInstance.close();
		mInstance = null;
	}

	/**
	 * Only logs how many rows remain before deleting.
	 */
	public void deleteFromBlackBox(ArrayList<AskLocation> completeSend) {
        String countQuery = "SELECT id FROM blackbox";

        Cursor cursor = db.rawQuery(countQuery,null);
        int cnt = cursor.getCount();
        cursor.close();
        if( cnt > 0 ) {
            Log.d("delete from black box:","Кол-во записей оставшихся в черном ящике "+cnt);
        }

		// An empty list skips the delete entirely.
		if (completeSend.size() != 0) {

			int[] arrayIDs = new int[completeSend.size()];
			String ids;
			for (int i = 0; i < completeSend.size(); i++) {
				AskLocation loc = completeSend.get(i);
				arrayIDs[i] = loc.id;
			}

			// Example: ids 4, 7 and 9 become "[4, 7, 9]", then "(4, 7, 9)", giving "delete from
			// blackbox where id in (4, 7, 9)".
			ids = Arrays.toString(arrayIDs).replace("[", "(");
			ids = ids.replace("]", ")");
			String query = "delete from blackbox where id in " + ids;
			db.execSQL(query);
		}
	}
}
