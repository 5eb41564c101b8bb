/*
 * Form for creating an alarm or viewing an existing one. onCreate fills the zone spinner from
 * User's zone list and, when an "alarmID" extra is given, shows that alarm's times and zone and
 * hides the save button. The time pickers set beginTime and endTime, and ChooseContactClick starts
 * the multi-contact chooser whose result replaces friends. saveAlarmClick validates these and
 * returns them to the caller as result extras. The checked radio button's child index is the alarm
 * type: indices 0 and 1 need times, a zone and friends, while index 2 needs none of them.
 */
package com.symenex.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.symenex.R;
import com.symenex.models.Alarm;
import com.symenex.models.User;
import com.symenex.util.TimeUtil;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class AddAlarmActivity extends Activity {
	RadioGroup radioGroup;
	TextView tvBegin;
	TextView tvEnd;
	RadioButton typeAlarm;
	Spinner zonesSpinner;
	Button saveButton;
	Button buttonChooseFriend;
	/**
	 * Used only to show the picked time in local HH:mm; the values returned to the caller are
	 * converted with TimeUtil.getUTCTime.
	 */
	DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	/**
	 * Both stay null until a time is picked, and saveAlarmClick refuses to save while either is
	 * null; viewing an existing alarm fills only the text views, not these fields.
	 */
	Calendar beginTime = null;
	Calendar endTime = null;
	/**
	 * Replaced as a whole by the chooser's "IDs" list; an empty list blocks saving for types 0 and
	 * 1.
	 */
	ArrayList<String> friends = new ArrayList<String>();

	/**
	 * Request code that marks results coming back from ChooseMultipleContactActivity.
	 */
	private static final int NEW_ALARM_REQUEST_ID = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_alarm);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroupAlarmType);
		tvBegin = (TextView) findViewById(R.id.tvBeginTime);
		tvEnd = (TextView) findViewById(R.id.tvEndTime);
		typeAlarm = (RadioButton) findViewById(R.id.alarmIn);
		zonesSpinner = (Spinner) findViewById(R.id.spinnerZones);

		saveButton = (Button) findViewById(R.id.saveAlarmButton);
		buttonChooseFriend = (Button) findViewById(R.id.buttonChooseFriend);

		Tracker v3EasyTracker = EasyTracker.getInstance(this);

		v3EasyTracker.set("&cd", "Add alarm Screen");

		v3EasyTracker.send(MapBuilder.createAppView().build());

		// The spinner labels are zone names in User.getListZones() order; saving maps the selected
		// name back to a zone with User.getZoneByName, so the name is the only link between a row
		// and its zone.
		String[] data = new String[User.getListZones().size()];
		for (int i = 0; i < User.getListZones().size(); i++) {
			data[i] = User.getListZones().get(i).getName();

		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		zonesSpinner.setAdapter(adapter);

		// A missing "alarmID" extra gives -1, which means a new alarm.
		int alarmId = getIntent().getIntExtra("alarmID", -1);
		if (alarmId == -1) {
			zonesSpinner.setSelection(0);
			setTitle(R.string.string_new_alarm);
			saveButton.setVisibility(View.VISIBLE);
		} else {
			Alarm alarm = User.getAlarm(alarmId);
			setTitle(R.string.string_browse_alarm);
			if (alarm != null) {
				// Stored times are UTC strings and are converted to local time only for display;
				// an empty string leaves the view unchanged.
				if (!alarm.getBeginTime().isEmpty()) {
					tvBegin.setText(TimeUtil.utcToDefaultTime(alarm.getBeginTime()));
				}
				if (!alarm.getEndTime().isEmpty()) {
					tvEnd.setText(TimeUtil.utcToDefaultTime(alarm.getEndTime()));
				}

				if (!alarm.getZoneId().isEmpty()) {
					// The row is found by the zone's name, because the adapter holds names rather
					// than ids.
					zonesSpinner.setSelection(adapter.getPosition(User
							.getZoneById(alarm.getZoneId()).getName()));
				}
				saveButton.setVisibility(View.INVISIBLE);
			}
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonIdCheck = radioGroup.getCheckedRadioButtonId();
				View checkedRadioButton = findViewById(radioButtonIdCheck);
				// This is the position of the checked button among the group's children, the same
				// number saved as alarmType.
				int resultID = radioGroup.indexOfChild(checkedRadioButton);

				// Any index above 1 disables the zone and time inputs; for example, checking the
				// third button (index 2) greys out the spinner and both time views.
				if (resultID > 1) {
					zonesSpinner.setEnabled(false);
					tvBegin.setEnabled(false);
					tvEnd.setEnabled(false);
				} else {
					zonesSpinner.setEnabled(true);
					tvBegin.setEnabled(true);
					tvEnd.setEnabled(true);
				}

			}
		});

	}

	/**
	 * Three outcomes: types 0 and 1 with friends chosen are checked for both times and then a zone
	 * before returning; type 2 returns only its type; any other case shows the friend-not-selected
	 * toast.
	 */
	public void saveAlarmClick(View v) {
		Intent intent = new Intent();
		if (radioGroup.indexOfChild(findViewById(radioGroup
				.getCheckedRadioButtonId())) < 2 && friends.size() > 0) {
			if (beginTime == null || endTime == null) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getString(R.string.field_no_fill), Toast.LENGTH_SHORT);
				toast.show();
			} else if (zonesSpinner.getSelectedItem() == null) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.string_zone_not_selected), Toast.LENGTH_SHORT).show();
			} else {

				// transform time to UTC
				intent.putExtra("beginTime",
						TimeUtil.getUTCTime(beginTime.getTime().getTime()));
				// Each Calendar is converted to epoch milliseconds before the UTC conversion.
				intent.putExtra("endTime",
						TimeUtil.getUTCTime(endTime.getTime().getTime()));

				intent.putExtra(
						"alarmType",
						radioGroup.indexOfChild(findViewById(radioGroup
								.getCheckedRadioButtonId())));

				intent.putStringArrayListExtra("friendsIDs", friends);
				// The zone id is looked up from the selected spinner label.
				String zoneID = User.getZoneByName(
						zonesSpinner.getSelectedItem().toString()).getZoneId();
				intent.putExtra("zoneID", zoneID);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else if (radioGroup.indexOfChild(findViewById(radioGroup
				.getCheckedRadioButtonId())) == 2) {
			// Type 2 returns only "alarmType", with no times, zone or friends.
			intent.putExtra(
					"alarmType",
					radioGroup.indexOfChild(findViewById(radioGroup
							.getCheckedRadioButtonId())));
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Also reached for types 0 and 1 when no friends were chosen, so that case gets its
			// own message.
			Toast.makeText(getApplicationContext(),
					getString(R.string.friend_not_selected), Toast.LENGTH_SHORT).show();


		}
	}

	// отображение начального выбора времени

	public void choiceBeginTimeAlarm(View view) {
		// Pickers open only for types 0 and 1, matching the inputs that the radio listener keeps
		// enabled.
		if (radioGroup.indexOfChild(findViewById(radioGroup
				.getCheckedRadioButtonId())) <= 1) {
			// The picker opens at the current time. beginTime is set only when a time is chosen,
			// so a dismissed dialog keeps the earlier choice, or none.
			final Calendar time = Calendar.getInstance();
			int mHour = time.get(Calendar.HOUR_OF_DAY);
			int mMinute = time.get(Calendar.MINUTE);

			TimePickerDialog tpd = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Only hour and minute change, so today's date and the current seconds
							// remain; picking 07:30 at 15:42:10 gives today at 07:30:10.
							time.set(Calendar.HOUR_OF_DAY, hourOfDay);
							time.set(Calendar.MINUTE, minute);
							beginTime = time;
							tvBegin.setText(timeFormat.format(beginTime
									.getTime()));

						}
					}, mHour, mMinute, true);
			tpd.show();
		}
	}

	/**
	 * Same flow as choiceBeginTimeAlarm, but it sets endTime and tvEnd.
	 */
	public void choiceEndTimeAlarm(View view) {
		if (radioGroup.indexOfChild(findViewById(radioGroup
				.getCheckedRadioButtonId())) <= 1) {
			final Calendar time = Calendar.getInstance();
			int mHour = time.get(Calendar.HOUR_OF_DAY);
			int mMinute = time.get(Calendar.MINUTE);

			TimePickerDialog tpd = new TimePickerDialog(this,
					new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							time.set(Calendar.HOUR_OF_DAY, hourOfDay);
							time.set(Calendar.MINUTE, minute);
							endTime = time;
							tvEnd.setText(timeFormat
									.format(endTime.getTime()));
						}
					}, mHour, mMinute, true);
			tpd.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu item, including the action-bar home button, closes the screen without returning
		// a result.
		finish();
		return super.onOptionsItemSelected(item);
	}

	public void ChooseContactClick(View view) {
		// The chooser's answer arrives in onActivityResult under NEW_ALARM_REQUEST_ID.
		Intent intent = new Intent(this, ChooseMultipleContactActivity.class);
		startActivityForResult(intent, NEW_ALARM_REQUEST_ID);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled chooser leaves the earlier friend selection in place.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case NEW_ALARM_REQUEST_ID:
				// The button label is the resource text followed by the count, e.g. the label plus
				// "3" when three contacts were picked.
				friends = data.getStringArrayListExtra("IDs");
				buttonChooseFriend.setText(getResources().getString(
						R.string.button_count_selected_friend)
						+ String.valueOf(friends.size()));
				break;
			default:
				break;
			}
		}
	}

}
