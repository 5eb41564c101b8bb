package com.symenex.models;

/**
 * A circle on the map: centre, radius in metres and the name the user gave it.
 */
public class Zone {
	private String zoneId;
	private String name;
	private double lat;
	private double lon;
	private double radius;

	public Zone() {
	}

	public Zone(String zoneId, String name, double radius) {
		this.zoneId = zoneId;
		this.name = name;
		this.radius = radius;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	/**
	 * True when one of the user's alarms points at this zone.
	 */
	public boolean haveAlarms() {
		for (Alarm alarm : User.getAlarmList()) {
			if (alarm.getZoneId().equals(zoneId))
				return true;
		}
		return false;
	}
}
