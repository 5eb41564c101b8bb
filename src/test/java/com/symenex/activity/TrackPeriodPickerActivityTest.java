/*
 * Checks the track-period picker. Dates and the begin time are chosen through the date and time
 * dialogs, and the end is set one day after the begin. The period is returned as "beginDate" and
 * "endDate" extras in the yyyy-MM-ddTHH:mm:ss form, and the picked dates reappear in a new picker.
 * Empty dates, spans longer than a day and an end before the begin are all refused.
 */
package com.symenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.symenex.JobSupport;
import com.symenex.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TrackPeriodPickerActivityTest extends JobSupport {

	/**
	 * DatePickerDialog counts months from 0, so pickDate(2024, 2, 1) means 1 March 2024.
	 */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, day);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void pickedBeginIsReturnedWithADayAfterItAndTheDatesAreKept() {
		TrackPeriodPickerActivity picker = start(TrackPeriodPickerActivity.class);
		picker.choiceBeginDateOnClick(null);
		pickDate(2024, 2, 1);
		picker.choiceEndDateOnClick(null);
		pickDate(2024, 2, 5);
		// Choosing the begin time moves the end to exactly one day after the begin, so the picked
		// end of 5 March becomes 02.03.2024 08:30:00.
		picker.choiceBeginTime(null);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(8, 30);
		click(time.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("01.03.2024", text(picker, R.id.datebegin));
		assertEquals("08:30:00", text(picker, R.id.timeBegin));
		assertEquals("02.03.2024", text(picker, R.id.dateEnd));
		assertEquals("08:30:00", text(picker, R.id.timeEnd));
		picker.showTrackOnClick(null);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("2024-03-01T08:30:00", result.getStringExtra("beginDate"));
		assertEquals("2024-03-02T08:30:00", result.getStringExtra("endDate"));
		TrackPeriodPickerActivity next = start(TrackPeriodPickerActivity.class);
		assertEquals("01.03.2024", text(next, R.id.datebegin));
		assertEquals("02.03.2024", text(next, R.id.dateEnd));
	}

	@Test
	public void emptyDatesAndSpansOverADayOrBackwardsAreRefused() {
		TrackPeriodPickerActivity picker = start(TrackPeriodPickerActivity.class);
		picker.showTrackOnClick(null);
		assertEquals(string(R.string.string_date_error), toast());
		picker.choiceBeginDateOnClick(null);
		pickDate(2024, 2, 1);
		picker.choiceEndDateOnClick(null);
		pickDate(2024, 2, 3);
		picker.showTrackOnClick(null);
		assertEquals(string(R.string.string_time_range_error), toast());
		picker.choiceEndDateOnClick(null);
		pickDate(2024, 1, 28);
		picker.showTrackOnClick(null);
		// The backwards span returns no result and leaves the picker open.
		assertFalse(picker.isFinishing());
	}
}
