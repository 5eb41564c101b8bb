package com.symenex.models;

import com.symenex.util.TimeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One position of a friend. The date is in the device's time zone; accuracy is in metres, 0 when
 * unknown.
 */
public class TrackPoint {
	private double lat;
	private double lon;
	private double speed;
	private double course;
	private Date date;
	public int accuracy;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public double getSpeed() {
		return speed;
	}

	public void setSpeed(double speed) {
		this.speed = speed;
	}

	public void setCourse(double course) {
		this.course = course;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Reads the server's UTC "yyyy-MM-dd'T'HH:mm:ss"; text that does not parse leaves no date.
	 */
	public void setDateFromString(String utcDate) {
		this.date = TimeUtil.utcToDefaultDateTime(utcDate);
	}

	/**
	 * The date as "dd.MM.yyyy HH:mm:ss", or "" without a date.
	 */
	public String getRussianDate() {
		if (date == null)
			return "";
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
	}
}
