/*
 * Tests the black-box table of DBHelper. Rows written by insertNewCoord come back from
 * getCoordFromBlackBox in insertion order with their fields, deleteFromBlackBox removes just the
 * listed rows, and the shared instance still works after closeConnection. at builds each row from
 * a Location whose time is 1400000000000 plus the latitude, so rows can be told apart by latitude
 * and time.
 */
package com.symenex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.symenex.JobSupport;
import com.symenex.tracker.AskLocation;
import com.symenex.tracker.GPSService;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DBHelperTest extends JobSupport {

	private static AskLocation at(String provider, double lat, boolean wifi, boolean bluetooth) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(30.5);
		location.setTime(1400000000000L + (long) lat);
		location.setSpeed(3.9f);
		location.setAccuracy(12.7f);
		return new AskLocation(location, wifi, bluetooth, 64);
	}

	@Test
	public void blackBoxKeepsRowsUntilTheirIdsAreDeleted() {
		DBHelper db = DBHelper.getInstance(app());
		// Set to the same 64 the rows are built with, and the first row's battery level is checked
		// as 64.
		GPSService.batteryLevel = 64;
		db.insertNewCoord(at("network", 1, true, false));
		db.insertNewCoord(at("gps", 2, false, true));
		db.insertNewCoord(at("fused", 3, false, false));
		ArrayList<AskLocation> rows = db.getCoordFromBlackBox();
		assertEquals(3, rows.size());
		AskLocation first = rows.get(0);
		assertEquals("network", first.location.getProvider());
		assertEquals(1, first.location.getLatitude(), 0);
		assertEquals(30.5, first.location.getLongitude(), 0);
		assertEquals(1400000000001L, first.location.getTime());
		// Speed 3.9 and accuracy 12.7 come back as 3 and 12, cut down to whole numbers.
		assertEquals(3, first.location.getSpeed(), 0);
		assertEquals(12, first.location.getAccuracy(), 0);
		assertEquals(64, (int) first.batteryLevel);
		assertTrue(first.wifiState);
		assertFalse(first.bluetooth);
		assertTrue(rows.get(1).bluetooth);
		assertEquals("gps", rows.get(1).location.getProvider());
		// The row stored with "fused" comes back with provider "passive".
		assertEquals("passive", rows.get(2).location.getProvider());
		db.deleteFromBlackBox(new ArrayList<>(Arrays.asList(first, rows.get(2))));
		rows = db.getCoordFromBlackBox();
		assertEquals(1, rows.size());
		assertEquals(2, rows.get(0).location.getLatitude(), 0);
		// An empty id list deletes nothing.
		db.deleteFromBlackBox(new ArrayList<>());
		assertEquals(1, db.getCoordFromBlackBox().size());
		db.closeConnection();
		// After closeConnection, a new getInstance can still write, and the earlier row is still
		// there, giving 2.
		DBHelper.getInstance(app()).insertNewCoord(at("gps", 4, false, false));
		assertEquals(2, DBHelper.getInstance(app()).getCoordFromBlackBox().size());
	}
}
