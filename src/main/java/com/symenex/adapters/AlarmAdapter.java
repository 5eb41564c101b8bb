/*
 * Shows a list of alarms as rows: each row gets the alarm's user names, an on or off icon, and a
 * type label when the alarm has a zone. The icon carries its row position as a tag and uses one
 * listener shared by all rows, so the caller's listener maps the tag back into the same alarm
 * list.
 */
package com.symenex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.symenex.R;
import com.symenex.models.Alarm;

import java.util.ArrayList;

public class AlarmAdapter extends ArrayAdapter<String> {

	private ArrayList<Alarm> alarms;
	private LayoutInflater inflater;

	private View.OnClickListener listener;

	public AlarmAdapter(Context context, int resource, ArrayList<Alarm> alarms,
			View.OnClickListener listener) {
		super(context, resource);

		this.listener = listener;

		this.alarms = alarms;

		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {

		return alarms.size();
	}

	@Override
	public String getItem(int position) {
		// Always returns an empty string; rows come from the alarm list, not from the adapter's
		// own items.
		return "";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so nothing from an
		// earlier row carries over.
		View view = inflater.inflate(R.layout.list_item_alarm, null);

		Alarm alarm = alarms.get(position);

		TextView alarmName = (TextView) view.findViewById(R.id.alarmUserName);
		alarmName.setText(alarm.getUserNames(view.getContext()));

		ImageView onOffAlarm = (ImageView) view.findViewById(R.id.imageView);
		// An alarm with no friend IDs gets a disabled icon, but the click listener is still
		// attached below.
		if (alarm.getFriendIDs().size() == 0){
			onOffAlarm.setEnabled(false);
		}
		if (alarm.getState() == 1) {
			onOffAlarm.setImageResource(R.drawable.alarm_on);
		} else {
			onOffAlarm.setImageResource(R.drawable.alarm_off);
		}
		// The listener reads this Integer tag to know which alarm position was tapped.
		onOffAlarm.setTag(Integer.valueOf(position));
		onOffAlarm.setOnClickListener(listener);

		// With an empty zone id the type label keeps whatever text the layout gives it.
		if (!alarm.getZoneId().isEmpty()) {
			TextView alarmTypeName = (TextView) view
					.findViewById(R.id.tvAlarmType);
			alarmTypeName.setText(alarm.getStringType(view.getContext()));
		}

		return view;

	}
}
