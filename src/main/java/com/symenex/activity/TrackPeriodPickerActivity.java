/*
 * Lets the user choose a begin and end date and time, checks that the end lies between zero and 24
 * hours after the begin, saves the two date texts and returns both moments to the calling
 * activity. beginCalendar and endCalendar hold the period: onCreate loads them from saved dates at
 * midnight, the date and time picker callbacks change them and copy them into the four text
 * fields, and showTrackOnClick reads only the calendars for its check and its result. Picking a
 * begin date or begin time moves the end to exactly 24 hours after the begin.
 */
package com.symenex.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.symenex.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TrackPeriodPickerActivity extends Activity {
	EditText dateBegin;
	EditText dateEnd;
	EditText timeBegin;
	EditText timeEnd;
	/**
	 * outputFormat builds the two result strings as local time with no zone; dateFormat is both
	 * the display format and the format the saved date texts are parsed with.
	 */
	DateFormat outputFormat= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
	DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	/**
	 * These two calendars, not the text fields, decide the span check and the returned values.
	 */
	Calendar beginCalendar;
	Calendar endCalendar;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		beginCalendar = new GregorianCalendar();
		endCalendar = new GregorianCalendar();
		setContentView(R.layout.activity_date_picker);
		dateBegin = (EditText) findViewById(R.id.datebegin);
		dateEnd = (EditText) findViewById(R.id.dateEnd);
		timeEnd = (EditText) findViewById(R.id.timeEnd);
		timeBegin = (EditText) findViewById(R.id.timeBegin);
		Tracker v3EasyTracker = EasyTracker.getInstance(this);
		v3EasyTracker.set("&cd","Get track screen");
		v3EasyTracker.send(MapBuilder.createAppView().build());
		// getPreferences belongs to this activity alone, so the saved dates are shared with no
		// other screen.
		SharedPreferences datePreferences = getPreferences( MODE_PRIVATE);
		dateBegin.setText(datePreferences.getString("saved_date_begin", ""));
		dateEnd.setText(datePreferences.getString("saved_date_end", ""));
		try {

			// When nothing is saved, today's formatted date is parsed, so both calendars start at
			// today's midnight.
			String defaultDate = dateFormat.format(new Date());
			beginCalendar.setTime( dateFormat.parse(datePreferences.getString("saved_date_begin",defaultDate)));
			endCalendar.setTime(dateFormat.parse(datePreferences.getString("saved_date_end",defaultDate)));
			
		} catch (ParseException e) {
			// One unreadable saved text sends both calendars to the current moment, which the
			// lines below then cut to midnight.
			e.printStackTrace();
			beginCalendar.setTime(new Date());
			endCalendar.setTime(new Date());
		}
    	// Only hour, minute and second are cleared; after the fallback the milliseconds of the
    	// current time stay in both calendars.
    	beginCalendar.set(Calendar.HOUR_OF_DAY,0);
    	beginCalendar.set(Calendar.MINUTE,0);
    	beginCalendar.set(Calendar.SECOND,0);
    	endCalendar.set(Calendar.HOUR_OF_DAY,0);
    	endCalendar.set(Calendar.MINUTE,0);
    	endCalendar.set(Calendar.SECOND,0);
		timeBegin.setText(timeFormat.format(beginCalendar.getTime()));
		timeEnd.setText(timeFormat.format(endCalendar.getTime()));
		
	}
	public void showTrackOnClick(View v) {
		
		// Only the date fields have to hold text; an empty time field is just given a display
		// value below.
		if(dateBegin.getText().length()!=0&&dateEnd.getText().length()!=0){
			if(timeBegin.getText().length()==0) timeBegin.setText("00:00");
			if(timeEnd.getText().length()==0) timeEnd.setText("00:00");
			// The span is checked on the calendars, not on the field text. DAY_IN_MILLIS is 24 hours
			// and the test is strict: begin 10:00 and end 10:00 the next day gives exactly
			// DAY_IN_MILLIS and is accepted. An end before the begin is refused too.
			long span=endCalendar.getTime().getTime()-beginCalendar.getTime().getTime();
			if(span>DateUtils.DAY_IN_MILLIS||span<0){
		    	Toast toast = Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.string_time_range_error),Toast.LENGTH_SHORT);
		    	toast.show();
			}
			else {
				//save data to SharedPreferences
				SharedPreferences datePreferences = getPreferences( MODE_PRIVATE);
				// commit writes at once, and onCreate parses these texts with dateFormat next
				// time.
				SharedPreferences.Editor ed = datePreferences.edit();
				ed.putString("saved_date_begin",dateBegin.getText().toString());
				ed.putString("saved_date_end",dateEnd.getText().toString());
				ed.commit();

				Intent intent = new Intent();
				// Both extras use outputFormat, so the caller gets the begin and end as text, not
				// as a number.
				intent.putExtra("beginDate", outputFormat.format(beginCalendar.getTime()));
				intent.putExtra("endDate", outputFormat.format(endCalendar.getTime()));
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		else {
			Toast toast = Toast.makeText(getApplicationContext(),getApplicationContext().getString(R.string.string_date_error),Toast.LENGTH_SHORT);
		    toast.show();
		}
	}
	public void choiceBeginDateOnClick(View v){
		// The dialog always opens on today's date, not on the date already in beginCalendar.
		final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dpd = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
                
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                	// Setting year, month and day keeps beginCalendar's hour and minute;
                	// monthOfYear is zero-based like Calendar.MONTH.
                	beginCalendar.set(year, monthOfYear , dayOfMonth);
                    dateBegin.setText(dateFormat.format(beginCalendar.getTime()));
                	Date date = new Date();
                	// Begin at 08:30 gives an end of 08:30 the next day, a span of exactly
                	// DAY_IN_MILLIS that the check accepts.
                	date.setTime(beginCalendar.getTimeInMillis()+DateUtils.DAY_IN_MILLIS); //Устанавливаем время
                	endCalendar.setTime(date);
                	dateEnd.setText(dateFormat.format(endCalendar.getTime()));
                }
            }, mYear, mMonth, mDay);
		dpd.show();
	}
	public void choiceEndDateOnClick(View v){
		final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dpd = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
                
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                	// Only the end date changes and its time is kept, so a date before the begin
                	// or more than a day after it is refused on submit.
                	endCalendar.set(year, monthOfYear , dayOfMonth);
                    dateEnd.setText(dateFormat.format(endCalendar.getTime()));
                }
            }, mYear, mMonth, mDay);
		dpd.show();
	}
	public void choiceBeginTime(View v){
		 final Calendar c = Calendar.getInstance();
	        // The picker opens five hours before now, on the previous day's clock before 5 a.m.
	        c.add(Calendar.HOUR_OF_DAY, -5);
	        int mHour = c.get(Calendar.HOUR_OF_DAY);
	        int mMinute = c.get(Calendar.MINUTE);
	 
	        TimePickerDialog tpd = new TimePickerDialog(this, 
	                new TimePickerDialog.OnTimeSetListener() {
	 
	            @Override
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            	// Seconds are not touched here and stay at the zero set in onCreate.
	            	beginCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	            	beginCalendar.set(Calendar.MINUTE,minute);
	                timeBegin.setText(timeFormat.format(beginCalendar.getTime()));
	            	Date date = new Date();
	            	// As with the begin date, the end date field and the end time field are both
	            	// rewritten from begin plus 24 hours.
	            	date.setTime(beginCalendar.getTimeInMillis()+DateUtils.DAY_IN_MILLIS); //Устанавливаем время
	            	endCalendar.setTime(date);
	                dateEnd.setText(dateFormat.format(endCalendar.getTime()));
	                timeEnd.setText(timeFormat.format(endCalendar.getTime()));
	            	
	            }
	        }, mHour, mMinute, true);
	        tpd.show();
	}
	public void choiceEndTime(View v){
		 final Calendar c = Calendar.getInstance();
	        // The end time dialog opens at the current time, with no five-hour shift.
	        int mHour = c.get(Calendar.HOUR_OF_DAY);
	        int mMinute = c.get(Calendar.MINUTE);
	 
	        TimePickerDialog tpd = new TimePickerDialog(this, 
	                new TimePickerDialog.OnTimeSetListener() {
	 
	            @Override
	            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	            	// No span check runs here; a wrong end is only refused when the track is
	            	// requested.
	            	endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	            	endCalendar.set(Calendar.MINUTE,minute);
	                timeEnd.setText(timeFormat.format(endCalendar.getTime()));
	            	
	            }
	        }, mHour, mMinute, true);
	        tpd.show();
	}
	
}
