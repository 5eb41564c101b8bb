/*
 * Wraps one location fix with the Wi-Fi, Bluetooth and battery readings taken when it was sent,
 * and packs the radio and provider details into one state integer.
 */
package com.symenex.tracker;

import android.location.Location;

import java.util.HashMap;

public class AskLocation {
	public static HashMap<String, Integer> trackerProvider = new HashMap<String, Integer>();

	static {
		trackerProvider.put("passive", 0);
		trackerProvider.put("gps", 1);
		trackerProvider.put("gps", 2);
	}

	public Location location;
	public boolean wifiState;
	public boolean bluetooth;
	public Integer batteryLevel=null;
	public int id;

	public AskLocation(Location loc, boolean wifiState, boolean bluetooth,
			Integer batteryLevel) {
		this.location = loc;
		this.wifiState = wifiState;
		this.batteryLevel = batteryLevel;
		this.bluetooth = bluetooth;
	}

	public int getProvider() {
		int providerID = 0;
		String provider = location.getProvider();
		if (provider.equals("gps")) {
			providerID = 0;
		} else if (provider.equals("network")) {
			providerID = 1;
		} else if (provider.equals("passive")) {
			providerID = 2;
		} else {
			providerID = 3;
		}
		return providerID;
	}

	/**
	 * Ids outside 0 to 2 fall back to "passive".
	 */
	public static String getProviderName(int id) {
		String providerName = "passive";
		switch (id) {
		case 0:
			providerName = "gps";
			break;
		case 1:
			providerName = "network";
			break;
		case 2:
			providerName = "passive";
			break;
		}
		return providerName;
	}

	/**
	 * Bit 0 is Wi-Fi, bit 1 is Bluetooth and bits 2 and up hold the provider code; for example
	 * Wi-Fi on, Bluetooth off and a network fix give 1 + (1 << 2) = 5.
	 */
	public int getState() {
		int state = 0x00;
		// wifi
		if (wifiState)
			state += 0x01;
		// bluetooth
		if (bluetooth)
			state += 0x02;
		// provider
		state += getProvider() << 2;

		return state;
	}
}
