package com.symenex.models;

import android.content.Context;

import com.symenex.R;

import java.util.ArrayList;

/**
 * One alarm of the user. Times are UTC "HH:mm:ss" and the zone id is "" when unset; friend ids are
 * the friends' phones.
 */
public class Alarm {
	private int id;
	private String zoneId = "";
	private String beginTime = "";
	private String endTime = "";
	/**
	 * 0 entering the zone, 1 leaving it, 2 SOS: the order of the radio buttons in AddAlarmActivity.
	 */
	private int type;
	/**
	 * 1 on, 0 off.
	 */
	private int state = 1;
	private ArrayList<String> friendIDs = new ArrayList<String>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void appendChildId(String friendId) {
		friendIDs.add(friendId);
	}

	public ArrayList<String> getFriendIDs() {
		return friendIDs;
	}

	/**
	 * The names of the alarm's friends, comma separated; a phone missing from the friend list shows
	 * as the phone itself.
	 */
	public String getUserNames(Context context) {
		StringBuilder names = new StringBuilder();
		for (String phone : friendIDs) {
			Friend friend = User.getFriendById(phone);
			if (names.length() > 0)
				names.append(", ");
			names.append(friend != null ? friend.getName() : phone);
		}
		return names.toString();
	}

	public String getStringType(Context context) {
		switch (type) {
		case 0:
			return context.getString(R.string.alarm_type_in);
		case 1:
			return context.getString(R.string.alarm_type_out);
		default:
			return context.getString(R.string.alarm_type_sos);
		}
	}
}
