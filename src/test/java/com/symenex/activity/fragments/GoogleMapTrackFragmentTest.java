/*
 * Tests the friend-tracking map in MenuActivity against the test backend `server`. It covers
 * marker colours by how recent a friend's fix is, choosing a friend, fetching a track for a
 * period, following a friend, sending the user's own location, and the fresh-fix check before a
 * new message. Each test logs in, seeds friends through tracked, then calls open, which starts the
 * menu and waits until the first poll has drawn markers. The fragment polls in threadUpdateCoord,
 * and interrupting that thread makes it poll again at once, so a test can see a setting or camera
 * change take effect.
 */
package com.symenex.activity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.activity.ChooseSingleContactActivity;
import com.symenex.activity.MenuActivity;
import com.symenex.activity.TrackPeriodPickerActivity;
import com.symenex.host.BackendServer;
import com.symenex.host.PhoneContacts;
import com.symenex.models.TrackPoint;
import com.symenex.models.User;
import com.symenex.tracker.GPSService;
import com.symenex.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class GoogleMapTrackFragmentTest extends JobSupport {
	private static final String EVE = "79005550000";
	/**
	 * Read once, so every seeded fix time and every period bound is measured from the same
	 * instant.
	 */
	private static final long NOW = System.currentTimeMillis();
	private MenuActivity menu;
	private GoogleMapTrackFragment fragment;
	private GoogleMap map;

	/** A friend who lets PHONE track them, last seen minutesAgo at 55.00x, 83.0. */
	private void tracked(String name, String phone, int... minutesAgo) throws Exception {
		server.register(phone);
		server.friend(phone, PHONE).tracksMe = true;
		PhoneContacts.add(name, phone);
		// Point i lies i*0.001 degrees north of 55. For example, tracked("Bob", FRIEND, 25, 15, 5)
		// seeds 55.000, 55.001 and 55.002 at 25, 15 and 5 minutes before NOW, each with accuracy
		// 10. The 60000L keeps the minute offset in long arithmetic.
		for (int i = 0; i < minutesAgo.length; i++)
			server.addCoord(phone, new JSONObject().put("lat", 55 + i * 0.001).put("lon", 83)
					.put("time", TimeUtil.getUTCDateTime(NOW - minutesAgo[i] * 60000L)).put("speed", 0)
					.put("course", 0).put("accuracy", 10).put("batteryLevel", 80));
	}

	private void open() {
		menu = startMenu();
		fragment = (GoogleMapTrackFragment) menu.getFragmentManager().findFragmentById(R.id.content_frame);
		map = ((MapFragment) menu.getFragmentManager().findFragmentById(R.id.map_tracker)).getMap();
		// Lookups by marker title need the first poll to have drawn, so open blocks until some
		// marker exists.
		waitFor(() -> !map.getMarkers().isEmpty());
	}

	private Marker marker(String title) {
		for (Marker m : map.getMarkers())
			if (m.getTitle().equals(title))
				return m;
		// If no marker has that title the result is null, and callers dereference it, so a missing
		// marker fails the test at that point.
		return null;
	}

	private Intent started(Class<?> expected) {
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private void choose(String phone) {
		// Delivers the shape of result the contact chooser returns, the phone under "id", with
		// request code 2, without going through the chooser screen.
		fragment.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("id", phone));
	}

	@Test
	public void pollingDrawsOnlineFriendsGreenAndOfflineRedOnlyWithTheSetting() throws Exception {
		loggedIn(PHONE);
		// Bob was seen 1 minute ago and Eve 60 minutes ago. Under the under-ten-minutes rule
		// checked in FriendTest, Bob is online (green) and Eve offline (red).
		tracked("Bob", FRIEND, 1);
		tracked("Eve", EVE, 60);
		prefs().edit().putBoolean("drawOfflineContacts", true).commit();
		open();
		assertNotNull(server.last("friend/getcoords"));
		assertEquals(2, map.getMarkers().size());
		assertEquals(BitmapDescriptorFactory.HUE_GREEN, marker("Bob").getIcon().getHue(), 0);
		assertEquals(BitmapDescriptorFactory.HUE_RED, marker("Eve").getIcon().getHue(), 0);
		prefs().edit().putBoolean("drawOfflineContacts", false).commit();
		// Kept so the assertNotSame below proves that a new poll, not the old one, removed Eve's
		// marker.
		BackendServer.Request poll = server.last("friend/getcoords");
		fragment.threadUpdateCoord.interrupt();
		waitFor(() -> map.getMarkers().size() == 1);
		assertNotSame(poll, server.last("friend/getcoords"));
		assertEquals("Bob", map.getMarkers().get(0).getTitle());
	}

	@Test
	public void chooseFriendListsTheTrackedAndTakesTheTappedOne() throws Exception {
		loggedIn(PHONE);
		tracked("Bob", FRIEND, 1);
		// Ann is registered and is a contact but does not let PHONE track her, so the chooser must
		// list only Bob.
		server.register("79001112233");
		PhoneContacts.add("Ann", "79001112233");
		open();
		// Tapping chooseFriend must fetch the tracked list again before it opens the chooser,
		// which the assertNotSame checks.
		BackendServer.Request chain = server.last("friend/gettracked");
		click(menu.getActionBar().getCustomView().findViewById(R.id.chooseFriend));
		waitFor(() -> shadowOf(menu).peekNextStartedActivityForResult() != null);
		assertNotSame(chain, server.last("friend/gettracked"));
		Intent started = started(ChooseSingleContactActivity.class);
		ChooseSingleContactActivity chooser = start(ChooseSingleContactActivity.class, started);
		ListView list = chooser.findViewById(R.id.listViewContacts);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(FRIEND, shadowOf(chooser).getResultIntent().getStringExtra("id"));
		shadowOf(menu).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals("Bob", text(menu, R.id.tvCurrentFriendName));
		assertEquals(55, map.getCameraPosition().target.latitude, 1e-9);
	}

	@Test
	public void periodBringsTheTrackAndATapNearAPointShowsIt() throws Exception {
		loggedIn(PHONE);
		tracked("Bob", FRIEND, 25, 15, 5);
		open();
		choose(FRIEND);
		click(menu.getActionBar().getCustomView().findViewById(R.id.chooseTrackPeriod));
		// The picker hands back local time with no zone, while the request path must carry the
		// same instants in UTC through TimeUtil.
		SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// Going back one hour covers all three seeded points, which are 25, 15 and 5 minutes old.
		long begin = NOW - 3600000;
		shadowOf(menu).receiveResult(started(TrackPeriodPickerActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("beginDate", local.format(new Date(begin))).putExtra("endDate", local.format(new Date(NOW))));
		waitFor(() -> map.getPolylines().get(0).getPoints().size() == 3);
		assertEquals("friend/gettrack/" + TimeUtil.getUTCDateTime(begin) + "/"
				+ TimeUtil.getUTCDateTime(NOW), server.last("friend/gettrack").path);
		assertEquals(FRIEND, new JSONObject(server.last("friend/gettrack").body).getString("phone"));
		// The three points are two 0.001-degree latitude steps apart, each about 111 m, so the
		// reported distance is 222 m.
		assertEquals(app().getString(R.string.string_track_distance_m, 222L), toast());
		// The tap at 55.00105 is nearest the middle point, 55.001, so that point's toast and its
		// 10 m accuracy circle appear.
		map.getOnMapClickListener().onMapClick(new LatLng(55.00105, 83));
		assertTrue(toast().startsWith("Bob " + string(R.string.string_there_was)));
		Circle accuracy = map.getCircles().get(map.getCircles().size() - 1);
		assertEquals(new LatLng(55.001, 83), accuracy.getCenter());
		assertEquals(10, accuracy.getRadius(), 0);
		assertEquals(Color.RED, map.getCircles().get(1).getFillColor());
		map.getOnMapClickListener().onMapClick(new LatLng(55.002, 83));
		click(menu.getActionBar().getCustomView().findViewById(R.id.chooseTrackPeriod));
		// A ten-minute period keeps only the point seen 5 minutes ago, so the polyline shrinks to
		// one point.
		shadowOf(menu).receiveResult(started(TrackPeriodPickerActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("beginDate", local.format(new Date(NOW - 600000))).putExtra("endDate", local.format(new Date(NOW))));
		waitFor(() -> map.getPolylines().get(0).getPoints().size() == 1);
	}

	@Test
	public void followFriendMovesTheCameraAndAMarkerTapShowsItsAccuracy() throws Exception {
		loggedIn(PHONE);
		tracked("Bob", FRIEND, 1);
		open();
		click(menu.findViewById(R.id.trace_friend_button));
		assertEquals(string(R.string.string_not_selected_friend_tracking), toast());
		choose(FRIEND);
		click(menu.findViewById(R.id.trace_friend_button));
		assertEquals(string(R.string.string_map_move_to_friend) + " Bob", toast());
		// Moving the camera away lets the next poll prove it brings the camera back to Bob at
		// latitude 55.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 5));
		fragment.threadUpdateCoord.interrupt();
		waitFor(() -> map.getCameraPosition().target.latitude == 55);
		// Returning false leaves the map's default marker handling in place, while the accuracy
		// circle is drawn around Bob's point.
		assertFalse(map.getOnMarkerClickListener().onMarkerClick(marker("Bob")));
		Circle accuracy = map.getCircles().get(0);
		assertEquals(new LatLng(55, 83), accuracy.getCenter());
		assertEquals(10, accuracy.getRadius(), 0);
	}

	@Test
	public void ownLocationChangeIsSentWhileTrackingIsOn() throws Exception {
		loggedIn(PHONE);
		tracked("Bob", FRIEND, 1);
		open();
		// Sets the GPSService statics a running service would have, with Bluetooth hardware
		// reported absent, before the location change is fed to the map.
		GPSService.isWork = true;
		GPSService.context = app();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		Location location = new Location("gps");
		location.setLatitude(54.5);
		location.setLongitude(82.5);
		location.setTime(NOW);
		map.getOnMyLocationChangeListener().onMyLocationChange(location);
		// The request reaches the server after the listener call returns, so the test waits for
		// it.
		waitFor(() -> server.last("user/sendcoord") != null);
		JSONObject sent = new JSONObject(server.last("user/sendcoord").body);
		assertEquals(54.5, sent.getDouble("lat"), 0);
		assertEquals(TimeUtil.getUTCDateTime(NOW), sent.getString("time"));
	}

	@Test
	public void newMessageNeedsAFreshOwnFix() throws Exception {
		loggedIn(PHONE);
		tracked("Bob", FRIEND, 1);
		open();
		click(menu.findViewById(R.id.ibNewMessage));
		assertEquals(string(R.string.string_settings_location_off), toast());
		// An own fix an hour old counts as stale, so the button now gives the not-actual toast
		// instead of the location-off one.
		TrackPoint stale = new TrackPoint();
		stale.setDate(new Date(NOW - 3600000));
		User.getFriendById(PHONE).appendCoord(stale);
		click(menu.findViewById(R.id.ibNewMessage));
		assertEquals(string(R.string.string_coord_not_actual), toast());
	}
}
