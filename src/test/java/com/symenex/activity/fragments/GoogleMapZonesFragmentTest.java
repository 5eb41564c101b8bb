/*
 * Tests the zones map, reached as menu item 2. It covers drawing a circular zone, naming it in
 * AddZoneActivity, sending it to `server` and showing it, then listing, selecting and deleting
 * zones along with the alarms that use them. zones opens that screen, lets the fragment switch
 * run, and keeps the map and the fragment's action-bar view. The tests press editZones and
 * deleteZones and read the spinner through that view.
 */
package com.symenex.activity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.activity.AddZoneActivity;
import com.symenex.activity.MenuActivity;
import com.symenex.host.BackendServer;
import com.symenex.models.User;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GoogleMapZonesFragmentTest extends JobSupport {
	private MenuActivity menu;
	private GoogleMap map;
	private View bar;

	private GoogleMapZonesFragment zones() {
		menu = startMenu();
		menu.selectItem(2);
		// The fragment switch runs on the main looper, so the lookups below need it to have
		// finished.
		idle();
		map = ((MapFragment) menu.getFragmentManager().findFragmentById(R.id.map_zones)).getMap();
		GoogleMapZonesFragment fragment = (GoogleMapZonesFragment) menu.getFragmentManager().findFragmentById(R.id.content_frame);
		bar = fragment.getActionBarView();
		return fragment;
	}

	@Test
	public void tappedCircleWithSeekBarRadiusIsNamedSentKeptAndDrawn() {
		loggedIn(PHONE);
		GoogleMapZonesFragment fragment = zones();
		click(bar.findViewById(R.id.editZones));
		map.getOnMapClickListener().onMapClick(new LatLng(50, 30));
		// With only an unsaved circle tapped in, delete reports that no zone is selected and drops
		// the candidate: the save button hides and the map is left with no circle.
		click(bar.findViewById(R.id.deleteZones));
		assertEquals(string(R.string.string_zone_not_selected), toast());
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.buttonSaveZone).getVisibility());
		assertTrue(map.getCircles().isEmpty());

		click(bar.findViewById(R.id.editZones));
		map.getOnMapClickListener().onMapClick(new LatLng(55.8, 37.5));
		((SeekBar) menu.findViewById(R.id.seekBar)).setProgress(250);
		click(menu.findViewById(R.id.buttonSaveZone));
		// Saving asks for a name by launching AddZoneActivity for a result, and the test runs that
		// activity itself with the same intent.
		Intent ask = shadowOf(menu).getNextStartedActivityForResult().intent;
		AddZoneActivity name = start(AddZoneActivity.class, ask);
		((EditText) name.findViewById(R.id.editZoneName)).setText("Work");
		click(name.findViewById(R.id.saveZone));
		assertEquals(Activity.RESULT_OK, shadowOf(name).getResultCode());
		assertEquals("Work", shadowOf(name).getResultIntent().getStringExtra("zoneName"));

		shadowOf(menu).receiveResult(ask, Activity.RESULT_OK, shadowOf(name).getResultIntent());
		// The send and the local store complete after the result is delivered, so the test waits
		// for User to hold the zone.
		waitFor(() -> User.getZones().size() == 1);
		assertEquals(1, server.account(PHONE).zones.size());
		BackendServer.Zone sent = server.account(PHONE).zones.values().iterator().next();
		assertEquals("Work", sent.name);
		assertEquals(250, sent.radius, 0);
		assertEquals(55.8, sent.lat, 1e-9);
		// The local zone is keyed by the server's id as a string.
		assertEquals("Work", User.getZoneById(String.valueOf(sent.id)).getName());
		assertEquals(1, map.getCircles().size());
		assertEquals(250, map.getCircles().get(0).getRadius(), 0);
		assertEquals(37.5, map.getMarkers().get(0).getPosition().longitude, 1e-9);
		assertEquals(View.INVISIBLE, menu.findViewById(R.id.buttonSaveZone).getVisibility());
		Spinner spinner = bar.findViewById(R.id.zonesSpinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		assertEquals("Work", spinner.getItemAtPosition(0));
		assertEquals(View.INVISIBLE, bar.findViewById(R.id.no_zones).getVisibility());
		// Settles pending main-looper work so that delete acts on the listed zone and asks for
		// confirmation naming it.
		idle();
		click(bar.findViewById(R.id.deleteZones));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("\"Work\"?"));
	}

	@Test
	public void zonesAreDrawnChosenAndDeletedWithTheirAlarms() throws Exception {
		String password = loggedIn(PHONE);
		post(password, "zone/send", "{lat:10,lon:20,name:'Home',radius:300}");
		long park = post(password, "zone/send", "{lat:30,lon:40,name:'Park',radius:500}");
		// The alarm points to Park by the id its zone request returned, so Park is the zone that
		// has alarms.
		post(password, "alarm/send", "{beginTime:'',endTime:'',type:2,zone:{id:" + park + "},friends:[]}");
		zones();
		assertEquals(2, map.getCircles().size());
		assertEquals(2, map.getMarkers().size());
		assertNotNull(map.getMarkers().get(0).getIcon());

		Spinner spinner = bar.findViewById(R.id.zonesSpinner);
		// The test does not fix the spinner's order, so Park's position is looked up and Home
		// takes the other one.
		int pos = spinner.getItemAtPosition(0).equals("Park") ? 0 : 1;
		spinner.setSelection(1 - pos);
		idle();
		assertEquals(10, map.getCameraPosition().target.latitude, 1e-9);
		spinner.setSelection(pos);
		idle();
		assertEquals(30, map.getCameraPosition().target.latitude, 1e-9);
		// Selecting a zone centres the camera on it at zoom 13.
		assertEquals(13, map.getCameraPosition().zoom, 0);

		click(bar.findViewById(R.id.deleteZones));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Park has an alarm, so the confirmation uses the with-alarms text followed by the quoted
		// zone name.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(string(R.string.string_delete_zone_with_alarms) + " \"Park\""));
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> map.getCircles().size() == 1);
		assertEquals(String.valueOf(park), new JSONObject(server.last("zone/delete").body).getString("id"));
		assertEquals(1, server.account(PHONE).zones.size());
		// Deleting the zone removes its alarm both on the server and in User, and leaves Home's
		// circle at latitude 10.
		assertTrue(server.account(PHONE).alarms.isEmpty());
		assertNull(User.getZoneById(String.valueOf(park)));
		assertTrue(User.getAlarms().isEmpty());
		assertEquals(10, map.getCircles().get(0).getCenter().latitude, 1e-9);
	}
}
