/*
 * Drives AddAlarmActivity's save checks one step at a time on a single activity. Each missing
 * input is tried in turn and must give its own toast without closing the screen. Then switching to
 * SOS must disable the end time and zone pickers and let the save finish, returning only the type.
 * Friend selection is simulated by answering the choose-friend request with an IDs list.
 */
package com.symenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

import com.symenex.JobSupport;
import com.symenex.R;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddAlarmActivityTest extends JobSupport {

	@Test
	public void zoneTypesNeedFriendsAndBothTimesWhileSosReturnsOnlyItsType() {
		AddAlarmActivity add = start(AddAlarmActivity.class);
		click(add.findViewById(R.id.saveAlarmButton));
		assertEquals(string(R.string.friend_not_selected), toast());

		click(add.findViewById(R.id.buttonChooseFriend));
		Intent choose = shadowOf(add).getNextStartedActivityForResult().intent;
		// The result goes back against the exact intent the activity started, so it reaches the
		// activity's own result handling.
		shadowOf(add).receiveResult(choose, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("IDs", new ArrayList<>(Collections.singletonList(FRIEND))));
		assertEquals(string(R.string.button_count_selected_friend) + "1", text(add, R.id.buttonChooseFriend));
		click(add.findViewById(R.id.tvBeginTime));
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(8, 0);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		click(add.findViewById(R.id.saveAlarmButton));
		assertEquals(string(R.string.field_no_fill), toast());
		click(add.findViewById(R.id.tvEndTime));
		dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Cancelling the end time picker must leave the field unset, so the same toast repeats.
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		click(add.findViewById(R.id.saveAlarmButton));
		assertEquals(string(R.string.field_no_fill), toast());
		click(add.findViewById(R.id.tvEndTime));
		dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		click(add.findViewById(R.id.saveAlarmButton));
		// With both times now set, the zone is the next requirement reported.
		assertEquals(string(R.string.string_zone_not_selected), toast());
		assertFalse(add.isFinishing());

		((RadioButton) add.findViewById(R.id.alarmSos)).setChecked(true);
		assertFalse(add.findViewById(R.id.tvEndTime).isEnabled());
		assertFalse(add.findViewById(R.id.spinnerZones).isEnabled());
		click(add.findViewById(R.id.saveAlarmButton));
		assertTrue(add.isFinishing());
		Intent result = shadowOf(add).getResultIntent();
		// Type 2 is SOS, the third radio option.
		assertEquals(2, result.getIntExtra("alarmType", -1));
		// No friends, times or zone travel with an SOS result.
		assertEquals(Collections.singleton("alarmType"), result.getExtras().keySet());
	}
}
