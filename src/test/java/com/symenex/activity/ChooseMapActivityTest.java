/*
 * Checks the map-type choice end to end. Clicking the hybrid row in the map list closes the
 * chooser and stores the type under "currentMap". The tracker map on the menu screen then shows
 * that type, and a newly opened chooser marks the same row as checked.
 */
package com.symenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.symenex.JobSupport;
import com.symenex.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;

import org.junit.Test;

public class ChooseMapActivityTest extends JobSupport {

	@Test
	public void chosenTypeIsSavedAndTheTrackerMapUsesIt() {
		ChooseMapActivity choose = start(ChooseMapActivity.class);
		ListView list = (ListView) choose.findViewById(R.id.listViewMaps);
		// The position is looked up by the row's label instead of being fixed, so the click still
		// lands on the hybrid row if the list order changes.
		int hybrid = ((ArrayAdapter<String>) list.getAdapter()).getPosition("Гибрид");
		shadowOf(list).performItemClick(hybrid);
		assertTrue(choose.isFinishing());
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, prefs().getInt("currentMap", 0));
		loggedIn(PHONE);
		MenuActivity menu = startMenu();
		waitFor(() -> server.last("friend/getcoords") != null);
		MapFragment map = (MapFragment) menu.getFragmentManager().findFragmentById(R.id.map_tracker);
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMap().getMapType());
		assertEquals(hybrid, ((ListView) start(ChooseMapActivity.class).findViewById(R.id.listViewMaps)).getCheckedItemPosition());
	}
}
