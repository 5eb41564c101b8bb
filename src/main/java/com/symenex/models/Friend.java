/*
 * Models one contact: name, phone, registration status, tracking flags, battery and photo, plus a
 * short tail of recent TrackPoints. appendCoord maintains that tail, while getLastCoord and
 * isOnline read its newest element.
 */
package com.symenex.models;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Date;

public class Friend {
	public static final int UNREGISTERED = 0;
	public static final int REGISTERED = 1;
    /**
     * Ten minutes in milliseconds, which is 600000.
     */
    public static final long DIFF_TIME_IS_ONLINE = 1000*60*10;
	/**
	 * appendCoord trims when the size reaches this value, so the tail holds at most 9 points.
	 */
	public static final int TRACK_TAIL_LENGTH = 10;
    /**
     * Ordered oldest first; the last element is the newest point.
     */
    ArrayList<TrackPoint> lastCoords = new ArrayList<TrackPoint>();
	ArrayList<Integer> alarmsIDs = new ArrayList<Integer>();
    private ArrayList<TrackPoint> tracking = new ArrayList<TrackPoint>();
	private String name = "";
	private long id;
	private String phone;
	private int status;
	public long uniqueContactID;
	private boolean isChecked;
	/**
	 * Boxed field: setTrackedMe(null) stores null, and getTrackedMe then throws when unboxing it.
	 */
	private Boolean trackedMe = false;
	/**
	 * setTracksMe takes a Boolean, so passing null throws while unboxing into this field.
	 */
	private boolean tracksMe = false; 
	private boolean drawOnMap = true;
	private int batteryLevel;
	boolean trackBattery = false;
	private Bitmap photo = null;

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public Friend(String phone) {
        this.phone = phone;
    }

	public Friend(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}


	public Long getId() {
		return id;
	}

	/**
	 * Unboxes into a primitive long, so a null argument throws.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public boolean isTrackBattery() {
		return trackBattery;
	}

	public void setTrackBattery(boolean trackBattery) {
		this.trackBattery = trackBattery;
	}

	public TrackPoint getLastCoord() {
		return (lastCoords.size() > 0) ? lastCoords.get(lastCoords.size() - 1) : null;
	}

	/**
	 * A point whose latitude and longitude exactly equal the last point's is dropped. The trim
	 * check runs even when nothing was added. Example: 9 points plus a new distinct one gives 10,
	 * so the oldest is removed, leaving 9.
	 */
	public void appendCoord(TrackPoint point) {
		if (lastCoords.size() > 0) {
			TrackPoint lastPoint = lastCoords.get(lastCoords.size() - 1);
			if (lastPoint.getLat() != point.getLat() || lastPoint.getLon() != point.getLon())
				lastCoords.add(point);
		} else
			lastCoords.add(point);

		if (lastCoords.size() >= TRACK_TAIL_LENGTH)
			lastCoords.remove(0);
	}

    /**
     * Example: a newest point 5 minutes old gives 300000 < 600000, so the friend is online. With
     * no points, it returns false.
     */
    public boolean isOnline(){
        boolean result = false;
        if(getLastCoord() != null){
            long date = getLastCoord().getDate().getTime();
            long now = new Date().getTime();
            if(now - date < DIFF_TIME_IS_ONLINE)
                result = true;

        }
        return result;
    }

	/**
	 * Returns the internal list itself, so changes by callers alter the tail.
	 */
	public ArrayList<TrackPoint> getLastCoords() {
		return lastCoords;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public ArrayList<TrackPoint> getTracking() {
		return tracking;
	}

	public void setTracking(ArrayList<TrackPoint> tracking) {
		this.tracking = tracking;
	}

	public ArrayList<Integer> getAlarmsIDs() {
		return alarmsIDs;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean getTrackedMe() {
		return trackedMe;
	}

	public void setTrackedMe(Boolean trackedMe) {
		this.trackedMe = trackedMe;
	}

	public boolean getTracksMe() {
		return tracksMe;
	}

	public void setTracksMe(Boolean tracksMe) {
		this.tracksMe = tracksMe;
	}

	public boolean isDrawOnMap() {
		return drawOnMap;
	}

	public void setDrawOnMap(boolean drawOnMap) {
		this.drawOnMap = drawOnMap;
	}

	public Bitmap getPhoto() {
		return photo;
	}

	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
}
