/*
 * Tests GPSService: how the track mode picks a provider and interval, and how its time-out thread
 * ends. It also checks that each fix is sent with battery and state, or kept in the DBHelper black
 * box when sending fails and flushed later. Further tests cover how GPSBroadcastReceiver restarts
 * the service at boot and how AskLocation packs its state. startService resets the service's
 * statics, starts it with a TrackMode preference and waits for the trTimeOut thread to sleep. fix
 * feeds a location through the shadow LocationManager, and the @After method ends both the thread
 * and the service.
 */
package com.symenex.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.wifi.WifiManager;

import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.db.DBHelper;
import com.symenex.models.User;
import com.symenex.util.TimeUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLocationManager;

@Config(shadows = GPSServiceTest.Target19LocationManager.class)
public class GPSServiceTest extends JobSupport {
	/**
	 * Robolectric refuses GpsStatus calls by API level; Android refuses them only to apps that
	 * target SDK 31 or more, and the app targets 19.
	 */
	@Implements(LocationManager.class)
	public static class Target19LocationManager extends ShadowLocationManager {
		@Implementation
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			// Reports the listener as added without keeping it, so no GpsStatus events reach the
			// service.
			return true;
		}

		@Implementation
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		}
	}

	/**
	 * The app's LocationManager; its shadow records the service's location requests and delivers
	 * simulated fixes.
	 */
	private final LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	private ServiceController<GPSService> service;

	/** Starts the service in the given track mode once its time-out thread has gone to sleep. */
	private void startService(int mode) {
		// The mode is stored before the start so the new service sees it.
		prefs().edit().putInt("TrackMode", mode).commit();
		// Clears statics that would otherwise carry a LocationManager and a last fix over from an
		// earlier start in the same JVM.
		setStatic(GPSService.class, "lm", null);
		setStatic(GPSService.class, "lastLocation", null);
		service = Robolectric.buildService(GPSService.class).create().startCommand(0, 0);
		// Waiting until trTimeOut is in a timed wait gives each test a fully started service.
		waitFor(() -> GPSService.trTimeOut.getState() == Thread.State.TIMED_WAITING);
	}

	@After
	public void stopService() {
		if (service != null) {
			// The thread is interrupted before destroy so it does not outlive the test. Tests that
			// already destroyed the service set it to null to skip this.
			GPSService.trTimeOut.interrupt();
			service.destroy();
		}
	}

	private static String notificationText() {
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void fix(double lat, long time) {
		Location location = new Location("gps");
		location.setLatitude(lat);
		location.setLongitude(37.6);
		location.setTime(time);
		// The elapsed-realtime nanos come from the same milliseconds; for example, 1000 ms gives
		// 1000000000 ns.
		location.setElapsedRealtimeNanos(time * 1000000);
		shadowOf(lm).simulateLocation(location);
		// Runs the main looper so the service's listener handles the fix before the test goes on.
		idle();
	}

	@Test
	public void trackModeChoosesProviderAndInterval() {
		loggedIn(PHONE);
		startService(0);
		// Mode 0 asks the passive provider for 10 s and 10 m; mode 1 asks gps for 60 s and 50 m.
		LocationRequest passive = shadowOf(lm).getLocationRequests("passive").get(0);
		assertEquals(10000, passive.getMinUpdateIntervalMillis());
		assertEquals(10f, passive.getMinUpdateDistanceMeters(), 0);
		// Stopped here so the second start is a fresh service; the @After call then ends the
		// second one.
		stopService();
		startService(1);
		LocationRequest gps = shadowOf(lm).getLocationRequests("gps").get(0);
		assertEquals(60000, gps.getMinUpdateIntervalMillis());
		assertEquals(50f, gps.getMinUpdateDistanceMeters(), 0);
	}

	@Test
	public void aNewStartOrAStopEndsTheTimeOutThread() throws Exception {
		loggedIn(PHONE);
		startService(0);
		Thread first = GPSService.trTimeOut;
		service.startCommand(0, 0);
		// A second start must end the earlier time-out thread, with the wait bounded at 5 s.
		first.join(5000);
		assertFalse(first.isAlive());
		Thread second = GPSService.trTimeOut;
		service.destroy();
		// Nulled so @After does not destroy the service a second time.
		service = null;
		second.join(5000);
		assertFalse(second.isAlive());
	}

	@Test
	public void fixWithoutBluetoothHardwareIsKeptWithBluetoothOff() {
		loggedIn(PHONE);
		// A wrong saved password makes the send fail, so the fix lands in the black box.
		prefs().edit().putString("saved_password", "000").commit();
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		startService(2);
		DBHelper db = DBHelper.getInstance(app());
		fix(55.75, System.currentTimeMillis());
		waitFor(() -> db.getCoordFromBlackBox().size() == 1);
		assertFalse(db.getCoordFromBlackBox().get(0).bluetooth);
	}

	@Test
	public void fixIsSentWithBatteryAndShownInTheNotification() throws Exception {
		loggedIn(PHONE);
		((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		BluetoothAdapter.getDefaultAdapter().disable();
		startService(2);
		assertEquals(string(R.string.string_service_working), notificationText());
		// Level 45 on a scale of 50 is 90 percent.
		app().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle();
		assertEquals(90, GPSService.batteryLevel);
		// Truncated to a whole second; for example, 1400000000123 becomes 1400000000000.
		long time = System.currentTimeMillis() / 1000 * 1000;
		fix(55.75, time);
		List<JSONObject> coords = server.account(PHONE).coords;
		waitFor(() -> coords.size() == 1);
		JSONObject sent = coords.get(0);
		assertEquals(55.75, sent.getDouble("lat"), 0);
		assertEquals(37.6, sent.getDouble("lon"), 0);
		assertEquals(TimeUtil.getUTCDateTime(time), sent.getString("time"));
		assertEquals(90, sent.getInt("batteryLevel"));
		// State 1 means wifi on (bit 0), Bluetooth off (bit 1), and provider gps with code 0 in
		// the bits above, as laid out in stateCarriesWifiBluetoothAndProviderCode.
		assertEquals(1, sent.getInt("state"));
		assertEquals(TLog.fullDateformat.format(new Date(time)), notificationText());
	}

	@Test
	public void failedFixGoesToTheBlackBoxAndIsFlushedAfterASuccess() throws Exception {
		String password = loggedIn(PHONE);
		prefs().edit().putString("saved_password", "000").commit();
		startService(2);
		long time = System.currentTimeMillis() / 1000 * 1000;
		DBHelper db = DBHelper.getInstance(app());
		// The first fix, a minute older, fails with the wrong password and is stored.
		fix(50, time - 60000);
		waitFor(() -> db.getCoordFromBlackBox().size() == 1);
		assertEquals(50, db.getCoordFromBlackBox().get(0).location.getLatitude(), 0);
		// With the right password in User, the next fix is sent and the stored one follows it: the
		// new point is first, and the older one second with its own time.
		User.setPassword(password);
		fix(51, time);
		List<JSONObject> coords = server.account(PHONE).coords;
		waitFor(() -> coords.size() == 2 && db.getCoordFromBlackBox().isEmpty());
		assertEquals(51, coords.get(0).getDouble("lat"), 0);
		assertEquals(50, coords.get(1).getDouble("lat"), 0);
		assertEquals(TimeUtil.getUTCDateTime(time - 60000), coords.get(1).getString("time"));
	}

	@Test
	public void bootRestartsTheServiceOnlyWhenItWasLeftOn() {
		GPSBroadcastReceiver receiver = new GPSBroadcastReceiver();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// Without gpsServiceOn, the boot broadcast starts nothing.
		receiver.onReceive(app(), boot);
		assertNull(shadowOf(app()).getNextStartedService());
		prefs().edit().putBoolean("gpsServiceOn", true).commit();
		receiver.onReceive(app(), boot);
		assertEquals(GPSService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void stateCarriesWifiBluetoothAndProviderCode() {
		String[] providers = {"gps", "network", "passive", "fused"};
		for (int code = 0; code < 4; code++) {
			Location location = new Location(providers[code]);
			// The state is (code << 2) + wifi (1) + Bluetooth (2). For example, network, code 1,
			// with both on gives 4 + 3 = 7.
			assertEquals(code << 2, new AskLocation(location, false, false, 50).getState());
			assertEquals((code << 2) + 3, new AskLocation(location, true, true, 50).getState());
			// Code 3, the slot of "fused", names back as "passive", and so does 7.
			assertEquals(code == 3 ? "passive" : providers[code], AskLocation.getProviderName(code));
		}
		assertEquals(1, new AskLocation(new Location("gps"), true, false, 50).getState());
		assertEquals(2, new AskLocation(new Location("gps"), false, true, 50).getState());
		assertEquals("passive", AskLocation.getProviderName(7));
	}
}
