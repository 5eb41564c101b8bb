/*
 * Tests the friends screen, reached through drawer item 0. Pulling the list down runs the refresh
 * chain: friend upload, then tracked-friend fetch, then a coordinate poll. The rows come back in
 * order with online, battery and unregistered icons, and a tap opens the friend. A failed refresh
 * still resets the header, and the search box filters by name. Child 0 of the list is the
 * pull-to-refresh header, so the row at index n is child n + 1.
 */
package com.symenex.activity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.activity.FriendActivity;
import com.symenex.activity.MenuActivity;
import com.symenex.host.PhoneContacts;
import com.symenex.models.User;
import com.symenex.util.TimeUtil;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;

public class FriendsFragmentTest extends JobSupport {
	private MenuActivity menu;

	/**
	 * Zoe lets PHONE track her and has battery tracking on; Anna is not registered. The tracker
	 * screen polls once after the start-up chain and stops when the friends screen replaces it.
	 */
	private ListView friends() {
		// The contacts are stored in different phone formats, one with spaces and dashes and one
		// with a leading plus, yet Zoe's row still opens FRIEND.
		loggedIn(PHONE);
		server.register(FRIEND);
		server.friend(FRIEND, PHONE).tracksMe = true;
		server.friend(PHONE, FRIEND).trackBattery = 1;
		PhoneContacts.add("Anna", "8 900 555-00-00");
		PhoneContacts.add("Zoe", "+" + FRIEND);
		menu = startMenu();
		waitFor(() -> server.last("friend/getcoords") != null);
		menu.selectItem(0);
		idle();
		return menu.findViewById(R.id.listViewContacts);
	}

	/** Pulls the list down and lets go; returns the header, which reads "refreshing" until the chain ends. */
	private static TextView pull(ListView list) {
		// Three touch events at x 50 drag from y 5 to y 400, a pull long enough to start the
		// refresh; all three share one time stamp.
		long t = System.currentTimeMillis();
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 5}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 400}})
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		return (TextView) list.getChildAt(0);
	}

	private static String row(ListView list, int index, int id) {
		View view = list.getChildAt(index + 1).findViewById(id);
		// A text view gives its text, and an image view gives the entry name of its drawable's
		// resource, such as "friend_online".
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		return app().getResources().getResourceEntryName(
				shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void pullRefreshesSortedListWithIconsAndTapOpensFriend() throws Exception {
		ListView list = friends();
		assertEquals("friend_offline", row(list, 0, R.id.imageViewContactAvatar));
		// Before any coordinate arrives, Zoe shows as offline with no battery icon.
		assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.ivBattery)).getDrawable());
		JSONObject coord = new JSONObject().put("lat", 55).put("lon", 37).put("speed", 0).put("course", 0)
				.put("time", TimeUtil.getUTCDateTime(System.currentTimeMillis() - 60000)).put("batteryLevel", 80);
		server.addCoord(FRIEND, coord);
		server.addCoord(PHONE, coord);
		// Counting the requests now lets the check below skip everything sent before the pull.
		int mark = server.requests().size();
		TextView header = pull(list);
		assertEquals(string(R.string.string_refreshing), header.getText().toString());
		waitFor(() -> header.getText().toString().equals(string(R.string.string_pull_to_refresh)));
		assertEquals(Arrays.asList("friend/sendall", "friend/gettracked", "friend/getcoords"), server.requests()
				.stream().skip(mark).filter(r -> r.status == 200).map(r -> r.path).collect(Collectors.toList()));
		// After the refresh Zoe comes first, then the user's own entry, then Anna, who has no
		// account.
		assertEquals("Zoe", row(list, 0, R.id.tvContactName));
		assertEquals(string(R.string.string_i_am), row(list, 1, R.id.tvContactName));
		assertEquals("Anna", row(list, 2, R.id.tvContactName));
		assertEquals("friend_online", row(list, 0, R.id.imageViewContactAvatar));
		// Battery level 80 is shown as the "b_8" icon.
		assertEquals("b_8", row(list, 0, R.id.ivBattery));
		assertEquals("friend_online", row(list, 1, R.id.imageViewContactAvatar));
		assertTrue(row(list, 2, R.id.imageViewContactAvatar).startsWith("circle_"));
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = nextStarted();
		assertEquals(FriendActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(FRIEND, open.getStringExtra("friend_id"));
	}

	@Test
	public void failedRefreshStillEnds() {
		ListView list = friends();
		// A wrong password makes friend/sendall fail with 401, and the header must still go back
		// to "pull to refresh".
		User.setPassword("000");
		TextView header = pull(list);
		waitFor(() -> header.getText().toString().equals(string(R.string.string_pull_to_refresh)));
		assertEquals(401, server.last("friend/sendall").status);
	}

	@Test
	public void searchFiltersByNameAndEmptyQueryRestoresAll() {
		ListView list = friends();
		SearchView search = menu.findViewById(R.id.searchView);
		// "ZO" matches Zoe regardless of case, leaving the header plus one row; the empty query
		// brings back the header and all three rows.
		search.setQuery("ZO", false);
		waitFor(() -> list.getCount() == 2);
		assertEquals("Zoe", row(list, 0, R.id.tvContactName));
		search.setQuery("", false);
		waitFor(() -> list.getCount() == 4);
	}
}
