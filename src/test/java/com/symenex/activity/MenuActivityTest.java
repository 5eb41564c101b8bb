/*
 * Exercises the main menu and its start-up chain against a test backend that is restarted when
 * other version numbers are needed. The chain begins with a version check, then uploads friends
 * and polls coordinates. Other tests cover push-id registration through GCMIntentService, the
 * first-start help offer with tracking mode 0, the six-item drawer with Back, and the store, web
 * and mail buttons that the menu shares with the login screen. The helpers read the posted
 * notification, pick started services by class, hand intents straight to the push service and
 * click views found by their text.
 */
package com.symenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.symenex.GCMIntentService;
import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.activity.fragments.*;
import com.symenex.host.BackendServer;
import com.symenex.host.PhoneContacts;
import com.symenex.models.User;
import com.symenex.tracker.GPSService;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MenuActivityTest extends JobSupport {

	/**
	 * Stops the running backend and starts one that reports the given current and minimum version
	 * codes, then points the app at it through the symenex.base_url property.
	 */
	private void serve(int current, int min) throws Exception {
		server.stop();
		server = BackendServer.start(0, Collections.<String>emptySet(), current, min);
		System.setProperty("symenex.base_url", server.baseUrl());
	}

	/** The tracker polls at once when an earlier one was stopped; then only the chain starts it. */
	/** The menu after its start-up chain ended: the tracker polls coordinates. */
	private MenuActivity menu() {
		loggedIn(PHONE);
		MenuActivity menu = startMenu();
		waitFor(() -> server.last("friend/getcoords") != null);
		return menu;
	}

	private static String notice() {
		// Reads notification id 0, where the version check posts its update notice, and returns
		// the notice text or null when nothing is shown.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	/** The next started service of this class, skipping others. */
	private static Intent service(Class<?> type) {
		// Each call consumes the shadow's started-service queue, so services of other classes
		// ahead of the match are dropped and a later call sees only what comes after.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null;)
			if (i.getComponent().getClassName().equals(type.getName()))
				return i;
		return null;
	}

	private static void push(Intent intent) {
		// Calling onHandleIntent directly handles the intent synchronously on the test thread
		// instead of on the service's worker thread.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}

	private static Intent tap(View root, int text) {
		ArrayList<View> found = new ArrayList<>();
		// Only the first view carrying the text is clicked, and the intent that click started is
		// returned.
		root.findViewsWithText(found, string(text), View.FIND_VIEWS_WITH_TEXT);
		click(found.get(0));
		return nextStarted();
	}

	@Test
	public void startUpChainLoadsFriendsPollsAndOpensThePushedFriend() {
		loggedIn(PHONE);
		PhoneContacts.add("Anna", FRIEND);
		start(MenuActivity.class, new Intent(app(), MenuActivity.class).putExtra("push_phone_friend", FRIEND));
		waitFor(() -> server.last("friend/getcoords") != null);
		// The chain begins with the version check, which is sent for version code 1.
		assertEquals("version/check/1", server.requests().get(0).path);
		assertEquals("Anna", server.account(PHONE).friends.get(FRIEND).alias);
		assertEquals(string(R.string.string_i_am), User.getFriends().get(PHONE).getName());
		Intent friend = nextStarted();
		assertEquals(FriendActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(FRIEND, friend.getStringExtra("friend_id"));
		assertNull(notice());
		// No progress dialog may still be visible once the chain has ended.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void versionCodeOneRecommendsAnUpdateAndTwoLogsOut() throws Exception {
		// The app checks as version 1. With current 2 and minimum 1 an update exists but is
		// optional, so the menu stays open with the recommended-update notice. With current 3 and
		// minimum 2, version 1 is below the minimum, so the menu closes, skips user/getinfo,
		// clears the saved password and opens AuthActivity.
		serve(2, 1);
		assertFalse(menu().isFinishing());
		assertEquals(string(R.string.string_recommended_update), notice());
		serve(3, 2);
		loggedIn(PHONE);
		MenuActivity menu = start(MenuActivity.class);
		waitFor(menu::isFinishing);
		assertEquals(string(R.string.string_need_update), notice());
		assertNull(server.last("user/getinfo"));
		assertEquals("", prefs().getString("saved_password", null));
		assertEquals(AuthActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void firstStartOffersHelpStartsTrackingInModeZero() {
		menu();
		// Using -1 as the default shows that mode 0 was actually written and is not just absent.
		assertEquals(0, prefs().getInt("TrackMode", -1));
		assertNotNull(service(GPSService.class));
		// On a first start the help offer is the first dialog shown.
		AlertDialog help = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(string(R.string.string_first_start_dialog_text_help), shadowOf(help).getMessage());
		click(help.getButton(AlertDialog.BUTTON_POSITIVE));
		HelpActivity helpActivity = start(HelpActivity.class, nextStarted());
		assertEquals(string(R.string.help_text), text(helpActivity, R.id.tvHelp));
	}

	@Test
	public void drawerOpensSixScreensTitledFromTheItemsAndBackShowsTheTracker() {
		MenuActivity menu = menu();
		Class<?>[] screens = {FriendsFragment.class, GoogleMapTrackFragment.class, GoogleMapZonesFragment.class,
				AlarmFragment.class, SettingsFragment.class, AboutFragment.class};
		int[] titles = {R.string.drawer_item_friends, R.string.drawer_item_tracker, R.string.drawer_item_zones,
				R.string.drawer_item_alarms, R.string.drawer_item_settings, R.string.drawer_item_about};
		ListView drawer = (ListView) menu.findViewById(R.id.left_drawer);
		// Walking from 5 down to 0 ends on the friends screen, so Back is checked from a screen
		// other than the tracker and must bring the tracker and its title back.
		for (int i = 5; i >= 0; i--) {
			shadowOf(drawer).performItemClick(i);
			idle();
			assertEquals(screens[i], menu.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
			assertEquals(string(titles[i]), menu.getActionBar().getTitle().toString());
		}
		menu.onBackPressed();
		idle();
		assertEquals(screens[1], menu.getFragmentManager().findFragmentById(R.id.content_frame).getClass());
		assertEquals(string(titles[1]), menu.getActionBar().getTitle().toString());
	}

	@Test
	public void pushRegistrationStoresTheIdAndSendsItOnTheNextStart() {
		loggedIn(PHONE);
		ActivityController<MenuActivity> first = Robolectric.buildActivity(MenuActivity.class).setup();
		waitFor(() -> server.last("friend/getcoords") != null);
		Intent registration = service(GCMIntentService.class);
		push(registration);
		String id = prefs().getString("gcm_key", "");
		assertEquals(registration.getStringExtra("registration_id"), id);
		first.pause().stop().destroy();
		// The static secondStart flag outlives the destroyed activity, so it is reset before the
		// second start; the wait below then expects the stored push id on the account and a second
		// getcoords request.
		setStatic(GoogleMapTrackFragment.class, "secondStart", false);
		start(MenuActivity.class);
		waitFor(() -> server.account(PHONE).devices.contains(id)
				&& server.requests().stream().filter(r -> r.path.equals("friend/getcoords")).count() == 2);
	}

	@Test
	public void refusedPushIdShowsTheFailToast() {
		loggedIn(PHONE);
		// The registration is handled before the menu starts, so the start-up chain sends the
		// stored id; the bad saved password makes the server refuse it with 401, and the menu
		// closes with the fail toast.
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "r1"));
		prefs().edit().putString("saved_password", "bad").commit();
		MenuActivity menu = start(MenuActivity.class);
		waitFor(() -> menu.isFinishing() && string(R.string.send_gcm_id_fail).equals(toast()));
		assertEquals(401, server.last("device/register").status);
	}

	@Test
	public void aboutShowsTheLicenceAndBothScreensOpenStoreWebAndMail() {
		// The login screen is started too, so the loop below can check both it and the menu for
		// the same three buttons.
		AuthActivity auth = start(AuthActivity.class);
		MenuActivity menu = menu();
		// Drawer index 5 is the About screen.
		menu.selectItem(5);
		idle();
		click(menu.findViewById(R.id.tvGoogleMapLicense));
		ShadowAlertDialog licence = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(string(R.string.string_google_map_license), licence.getTitle());
		assertEquals(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(menu), licence.getMessage());
		for (Activity screen : new Activity[] {menu, auth}) {
			View root = screen.getWindow().getDecorView();
			assertEquals("market://details?id=com.symenex", tap(root, R.string.button_store).getDataString());
			Intent web = tap(root, R.string.button_web_site);
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://www.app-site.example//", web.getDataString());
			// The mail button starts a chooser, so the address is read from the intent wrapped
			// inside it.
			Intent mail = tap(root, R.string.button_mail).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		}
	}
}
