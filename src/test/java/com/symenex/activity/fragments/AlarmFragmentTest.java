/*
 * Covers the alarms screen, reached through drawer item 3 of the menu. An account seeded with the
 * friend Bob and the zone Home is used in two ways. One test creates an alarm through
 * AddAlarmActivity and the contact chooser, handing each result back by hand. The other posts an
 * alarm straight to the server, then browses it, switches it off and deletes it. The fields are
 * filled by seeded() and alarms(), and row() reads the list that alarms() stores.
 */
package com.symenex.activity.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.activity.AddAlarmActivity;
import com.symenex.activity.ChooseMultipleContactActivity;
import com.symenex.activity.MenuActivity;
import com.symenex.host.BackendServer;
import com.symenex.host.PhoneContacts;
import com.symenex.util.TimeUtil;

import java.util.Calendar;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AlarmFragmentTest extends JobSupport {
	private MenuActivity menu;
	private View bar;
	private ListView list;
	private String password;

	/** PHONE logged in with the friend Bob who lets PHONE track him, and the zone Home. */
	private long seeded() throws Exception {
		// The returned password is kept for the direct posts to the server, and the id returned
		// for the zone is what alarms refer to.
		password = loggedIn(PHONE);
		server.register(FRIEND);
		server.friend(FRIEND, PHONE).tracksMe = true;
		PhoneContacts.add("Bob", FRIEND);
		return post(password, "zone/send", "{lat:10,lon:20,name:'Home',radius:300}");
	}

	private void alarms() {
		menu = startMenu();
		menu.selectItem(3);
		idle();
		bar = ((AlarmFragment) menu.getFragmentManager().findFragmentById(R.id.content_frame)).getActionBarView();
		list = menu.findViewById(R.id.listViewAlarms);
	}

	private View row() {
		// Builds the first row afresh from the adapter on each call, so it reflects the current
		// alarm state rather than an earlier view.
		return list.getAdapter().getView(0, null, list);
	}

	private static void pick(int hour, int minute) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** The local time of day today as the app sends it, in UTC, without the seconds. */
	private static String utc(int hour, int minute) {
		// Today's date is kept, so today's offset applies; for example, at UTC+3 a local time of
		// 08:30 gives "05:30".
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return TimeUtil.getUTCTime(time.getTimeInMillis()).substring(0, 5);
	}

	private static int icon(View row) {
		// Compares the resource id the drawable was created from, which tells the on and off icons
		// apart.
		return shadowOf(((ImageView) row.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void newAlarmWithTimesZoneAndChosenFriendIsSentAndListed() throws Exception {
		long home = seeded();
		alarms();
		// The empty-list notice is visible before any alarm exists.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tvAlarmNotExist).getVisibility());
		click(bar.findViewById(R.id.addAlarmButton));
		Intent ask = shadowOf(menu).getNextStartedActivityForResult().intent;
		AddAlarmActivity add = start(AddAlarmActivity.class, ask);
		((RadioButton) add.findViewById(R.id.alarmOut)).setChecked(true);
		click(add.findViewById(R.id.tvBeginTime));
		pick(8, 30);
		click(add.findViewById(R.id.tvEndTime));
		pick(9, 45);
		// Reopening each picker and cancelling it must keep the times picked before.
		for (int field : new int[] {R.id.tvBeginTime, R.id.tvEndTime}) {
			click(add.findViewById(field));
			click(((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
		}
		assertEquals("08:30", text(add, R.id.tvBeginTime));
		click(add.findViewById(R.id.buttonChooseFriend));
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		ChooseMultipleContactActivity chooser = start(ChooseMultipleContactActivity.class, choose);
		ListView friends = chooser.findViewById(R.id.listViewContacts);
		click(friends.getAdapter().getView(0, null, friends).findViewById(R.id.cbContactChoosed));
		assertTrue(((CheckBox) friends.getAdapter().getView(0, null, friends).findViewById(R.id.cbContactChoosed)).isChecked());
		click(chooser.findViewById(R.id.imageButtonChooseContactComplete));
		Intent ids = shadowOf(chooser).getResultIntent();
		// The chooser returns the picked contacts' phone numbers under "IDs".
		assertEquals(Collections.singletonList(FRIEND), ids.getStringArrayListExtra("IDs"));
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK, ids);
		click(add.findViewById(R.id.saveAlarmButton));
		assertTrue(add.isFinishing());

		// The result is handed on by hand, as was done from the chooser to AddAlarmActivity, so
		// the menu can send the new alarm and reload its list.
		shadowOf(menu).receiveResult(ask, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		waitFor(() -> list.getAdapter().getCount() == 1);
		BackendServer.Alarm sent = server.account(PHONE).alarms.values().iterator().next();
		assertEquals(1, sent.type);
		assertEquals(String.valueOf(home), sent.zoneId);
		assertEquals(Collections.singletonList(FRIEND), sent.friends);
		// Times are compared without seconds, against the same local-to-UTC conversion the app
		// applies.
		assertEquals(utc(8, 30), sent.beginTime.substring(0, 5));
		assertEquals(utc(9, 45), sent.endTime.substring(0, 5));
		assertEquals("Bob", ((TextView) row().findViewById(R.id.alarmUserName)).getText().toString());
		assertEquals(string(R.string.alarm_type_out), ((TextView) row().findViewById(R.id.tvAlarmType)).getText().toString());
		assertEquals(R.drawable.alarm_on, icon(row()));
		assertEquals(View.GONE, menu.findViewById(R.id.tvAlarmNotExist).getVisibility());
	}

	@Test
	public void listedAlarmIsBrowsedSwitchedOffAndDeleted() throws Exception {
		long home = seeded();
		// The alarm is posted straight to the server with UTC times, the zone given by id and the
		// friend by phone, so the screen must load it when it starts.
		long id = post(password, "alarm/send", "{beginTime:'06:00:00',endTime:'07:30:00',type:0,zone:{id:"
				+ home + "},friends:[{phone:'" + FRIEND + "'}]}");
		alarms();
		assertEquals(string(R.string.alarm_type_in), ((TextView) row().findViewById(R.id.tvAlarmType)).getText().toString());
		assertEquals("Bob", ((TextView) row().findViewById(R.id.alarmUserName)).getText().toString());

		list.performItemClick(row(), 0, 0);
		Intent browse = nextStarted();
		// Tapping a row opens AddAlarmActivity for browsing: the id travels in "alarmID" and the
		// save button is hidden.
		assertEquals(id, browse.getIntExtra("alarmID", -1));
		AddAlarmActivity shown = start(AddAlarmActivity.class, browse);
		assertEquals(View.INVISIBLE, shown.findViewById(R.id.saveAlarmButton).getVisibility());
		// The stored UTC end time is shown converted back to local time.
		assertEquals(TimeUtil.utcToDefaultTime("07:30:00"), text(shown, R.id.tvEndTime));

		// Tapping the icon switches the alarm off, which sends state false to alarm/changestate.
		click(row().findViewById(R.id.imageView));
		waitFor(() -> icon(row()) == R.drawable.alarm_off);
		assertFalse(server.account(PHONE).alarms.get(id).state);
		assertFalse(new JSONObject(server.last("alarm/changestate").body).getBoolean("state"));

		// A long click selects the row and shows the delete button; confirming the dialog deletes
		// the alarm on the server, empties the list, shows the empty notice again and hides the
		// button.
		list.getOnItemLongClickListener().onItemLongClick(list, row(), 0, 0);
		View delete = bar.findViewById(R.id.deleteAlarmButton);
		assertEquals(View.VISIBLE, delete.getVisibility());
		click(delete);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(server.account(PHONE).alarms.isEmpty());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.tvAlarmNotExist).getVisibility());
		assertEquals(View.GONE, delete.getVisibility());
	}
}
