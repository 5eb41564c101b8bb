/*
 * Drives the single-friend screen against the test backend. A tracked friend's name, last fix time
 * and battery level are shown, and the screen's three checkboxes write their settings to the
 * server. Battery tracking reports success or failure to its callback and changes the local friend
 * only on success. The screen offers an invite to a contact without an account, and a
 * location-sharing request to a registered friend who does not share.
 */
package com.symenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.host.PhoneContacts;
import com.symenex.models.Friend;
import com.symenex.models.User;
import com.symenex.net.request.FriendTrackBattery;
import com.symenex.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class FriendActivityTest extends JobSupport {

	/**
	 * The friend to show is passed in the "friend_id" extra as a phone number.
	 */
	private FriendActivity open(String phone) {
		return start(FriendActivity.class, new Intent(app(), FriendActivity.class).putExtra("friend_id", phone));
	}

	@Test
	public void showsTrackedFriendAndSendsItsSettings() throws Exception {
		loggedIn(PHONE);
		server.register(FRIEND);
		server.friend(FRIEND, PHONE).tracksMe = true;
		server.friend(PHONE, FRIEND).trackBattery = 1;
		// Rounds down to whole seconds and goes back one minute, because the screen prints the
		// time to the second; for example 125 500 ms becomes 65 000 ms, so the shown text can
		// match exactly.
		long fix = (System.currentTimeMillis() / 1000 - 60) * 1000;
		server.addCoord(FRIEND, new JSONObject().put("lat", 55).put("lon", 37).put("speed", 0).put("course", 0)
				.put("time", TimeUtil.getUTCDateTime(fix)).put("batteryLevel", 80));
		PhoneContacts.add("Zoe", FRIEND);
		startMenu();
		// The screen is opened only after polling has brought the friend's last coordinate into
		// the local model.
		waitFor(() -> User.getFriendById(FRIEND).getLastCoord() != null);
		FriendActivity screen = open(FRIEND);
		assertEquals("Zoe", text(screen, R.id.tvName));
		assertEquals(string(R.string.string_last_coord) + " " + new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
				.format(new Date(fix)), text(screen, R.id.tvLastCoordTime));
		View bar = screen.getActionBar().getCustomView();
		assertEquals("80%", ((TextView) bar.findViewById(R.id.tvPercent)).getText().toString());
		CheckBox battery = screen.findViewById(R.id.cbTrackBattery);
		assertTrue(battery.isChecked());
		click(battery);
		// Unchecking battery tracking replaces the action-bar view, so a new view is how the test
		// knows the server has answered.
		waitFor(() -> screen.getActionBar().getCustomView() != bar);
		assertEquals(0, server.friend(PHONE, FRIEND).trackBattery);
		assertFalse(battery.isChecked());
		click(screen.findViewById(R.id.cbDrawOnMap));
		waitFor(() -> !server.friend(PHONE, FRIEND).drawOnMap);
		click(screen.findViewById(R.id.cbSolveWatchMe));
		waitFor(() -> server.friend(PHONE, FRIEND).tracksMe);
	}

	@Test
	public void batteryTrackingReportsTheServerAnswerAndFlipsOnlyOnSuccess() {
		User.setPhone(PHONE);
		User.setPassword(loggedIn(PHONE));
		Friend friend = new Friend("Zoe", FRIEND);
		List<Boolean> results = new ArrayList<>();
		// The server holds no PHONE-to-FRIEND relation yet, so this first request fails, the
		// callback gets false and the friend keeps battery tracking off.
		new FriendTrackBattery((ok, handler) -> results.add(ok)).send(app(), friend);
		waitFor(() -> results.size() == 1);
		assertFalse(friend.isTrackBattery());
		// After this call the server holds the relation, so the same request succeeds the second
		// time.
		server.friend(PHONE, FRIEND);
		new FriendTrackBattery((ok, handler) -> results.add(ok)).send(app(), friend);
		waitFor(() -> results.size() == 2);
		assertEquals(Arrays.asList(false, true), results);
		assertTrue(friend.isTrackBattery());
		assertEquals(1, server.friend(PHONE, FRIEND).trackBattery);
	}

	@Test
	public void invitesTheUnregisteredAndAsksTheUntrackedToShare() throws Exception {
		loggedIn(PHONE);
		server.register(FRIEND);
		PhoneContacts.add("Zoe", FRIEND);
		PhoneContacts.add("Anna", "79005550000");
		startMenu();
		click(open("79005550000").findViewById(R.id.inviteButton));
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(string(R.string.text_invite_to_vl), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_TEXT));
		View ask = open(FRIEND).findViewById(R.id.askLocationButton);
		assertEquals(View.VISIBLE, ask.getVisibility());
		click(ask);
		waitFor(() -> server.last("friend/asklocationsharing") != null);
		// The request body names the friend by its server account id, not by phone number.
		assertEquals(server.account(FRIEND).id, new JSONObject(server.last("friend/asklocationsharing").body).getLong("id"));
	}
}
