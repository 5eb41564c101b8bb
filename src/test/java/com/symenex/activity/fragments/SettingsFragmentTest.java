/*
 * Tests the settings screen, menu item 4: the location box starting and stopping GPSService or
 * offering the system location settings, the draw-offline box, the buttons that open other
 * screens, and logout. open logs in, lets the menu's start-up finish, and empties the
 * started-service record so each test sees only the services it causes. tap clicks the first view
 * showing a given string and returns the next started activity.
 */
package com.symenex.activity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.symenex.GCMIntentService;
import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.activity.*;
import com.symenex.tracker.GPSService;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsFragmentTest extends JobSupport {
	private MenuActivity menu;

	/** The settings screen of a menu whose start-up chain ended. */
	private View open() {
		loggedIn(PHONE);
		menu = startMenu();
		// The first friend/getcoords request marks the end of the menu's start-up requests.
		waitFor(() -> server.last("friend/getcoords") != null);
		while (shadowOf(app()).getNextStartedService() != null);
		menu.selectItem(4);
		idle();
		return menu.getFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static Intent tap(View root, int text) {
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, string(text), View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
		return nextStarted();
	}

	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void locationBoxStartsAndStopsTrackingOrOffersTheSystemSettings() {
		View screen = open();
		View box = screen.findViewById(R.id.checkBoxLocation);
		// With gps among the allowed providers, the box starts GPSService and saves
		// gpsServiceCheck as true.
		Settings.Secure.putString(menu.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
		click(box);
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(GPSService.class.getName(), name(start));
		assertTrue(prefs().getBoolean("gpsServiceCheck", false));
		// Marks the service as working so the next click is taken as a stop.
		GPSService.isWork = true;
		click(box);
		assertEquals(GPSService.class.getName(), name(shadowOf(app()).getNextStoppedService()));
		assertFalse(prefs().getBoolean("gpsServiceCheck", true));
		GPSService.isWork = false;
		// With no allowed provider nothing starts, and an alert offers the system location
		// settings instead.
		Settings.Secure.putString(menu.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
		click(box);
		assertNull(shadowOf(app()).getNextStartedService());
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.string_text_location_alert), shadowOf(alert).getMessage());
		click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void drawOfflineIsSavedAndButtonsOpenTheirScreens() {
		View screen = open();
		click(screen.findViewById(R.id.checkBoxDrawOffline));
		assertTrue(prefs().getBoolean("drawOfflineContacts", false));
		assertEquals(ChooseMapActivity.class.getName(), name(tap(screen, R.string.button_map_type)));
		assertEquals(ProfileActivity.class.getName(), name(tap(screen, R.string.button_profile)));
		assertEquals(HelpActivity.class.getName(), name(tap(screen, R.string.button_help)));
		tap(screen, R.string.button_track_mode);
		// The track mode screen is launched for a result, so it is read from the for-result record
		// rather than from tap's return value.
		assertEquals(ChooseTrackModeActivity.class.getName(), name(shadowOf(menu).getNextStartedActivityForResult().intent));
	}

	@Test
	public void logoutUnregistersThePushIdClearsCredentialsAndOpensLogin() {
		// Registers push id "k1" before the menu starts, so that it reaches the server's device
		// list, as the wait below checks.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "k1"));
		View screen = open();
		waitFor(() -> server.account(PHONE).devices.contains("k1"));
		tap(screen, R.string.button_logout);
		waitFor(menu::isFinishing);
		assertTrue(server.account(PHONE).devices.isEmpty());
		// The concatenation is "" only if both saved values are empty strings; a null would show
		// up as "null".
		assertEquals("", prefs().getString("saved_login", null) + prefs().getString("saved_password", null));
		assertEquals(GPSService.class.getName(), name(shadowOf(app()).getNextStoppedService()));
		assertEquals(AuthActivity.class.getName(), name(nextStarted()));
	}
}
