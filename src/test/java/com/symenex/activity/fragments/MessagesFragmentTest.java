/*
 * Tests that MessagesFragment opens with an empty MessageListAdapter list and that the new-message
 * button demands a recent own fix. With no fix it shows the location-settings toast, with a
 * 20-minute-old fix the not-actual toast, and with a 1-minute-old fix the dialog asking for the
 * text.
 */
package com.symenex.activity.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.activity.MenuActivity;
import com.symenex.adapters.MessageListAdapter;
import com.symenex.models.Friend;
import com.symenex.models.TrackPoint;
import com.symenex.models.User;

import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MessagesFragmentTest extends JobSupport {

	private static TrackPoint fix(double lat, int minutesAgo) {
		TrackPoint point = new TrackPoint();
		point.setLat(lat);
		// The 60000L keeps the minute offset in long arithmetic.
		point.setDate(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		return point;
	}

	@Test
	public void opensWithListAndNewMessageNeedsAFreshOwnFix() {
		loggedIn(PHONE);
		MenuActivity menu = startMenu();
		// The fragment is put in place directly rather than through the menu, then idle runs the
		// transaction.
		menu.getFragmentManager().beginTransaction().replace(R.id.content_frame, new MessagesFragment()).commit();
		idle();
		ListView list = menu.findViewById(R.id.listMessages);
		assertEquals(MessageListAdapter.class, list.getAdapter().getClass());
		assertEquals(0, list.getCount());
		View newMessage = menu.getActionBar().getCustomView().findViewById(R.id.ibNewMessage);
		click(newMessage);
		assertEquals(string(R.string.string_for_create_message_change_loc_manger_in_settings), toast());
		Friend me = User.getFriendById(PHONE);
		me.appendCoord(fix(55, 20));
		click(newMessage);
		assertEquals(string(R.string.string_current_coord_not_actual), toast());
		// Appending a 1-minute-old fix after the stale one is enough to pass the freshness check.
		me.appendCoord(fix(56, 1));
		click(newMessage);
		assertEquals(string(R.string.string_enter_text_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
