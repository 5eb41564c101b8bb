package com.symenex.util;

import android.content.Context;

import com.symenex.R;
import com.symenex.models.TrackPoint;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Distances on the Earth's surface, in metres.
 */
public class MapUtil {

	private static final double EARTH_RADIUS = 6371000;

	/**
	 * Great-circle distance between two points (haversine formula).
	 */
	public static double CalculationDistance(LatLng from, LatLng to) {
		double dLat = Math.toRadians(to.latitude - from.latitude);
		double dLon = Math.toRadians(to.longitude - from.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(from.latitude)) * Math.cos(Math.toRadians(to.latitude))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/**
	 * The length of the track: the sum of the distances between its consecutive points.
	 */
	public static double CalculationTrackDistance(ArrayList<TrackPoint> track) {
		double distance = 0;
		for (int i = 1; i < track.size(); i++) {
			distance += CalculationDistance(new LatLng(track.get(i - 1).getLat(), track.get(i - 1).getLon()),
					new LatLng(track.get(i).getLat(), track.get(i).getLon()));
		}
		return distance;
	}

	/**
	 * Under a kilometre in whole metres, else in kilometres.
	 */
	public static String StringTrackDistance(Context context, double distance) {
		if (distance < 1000)
			return context.getString(R.string.string_track_distance_m, Math.round(distance));
		return context.getString(R.string.string_track_distance_km, distance / 1000);
	}
}
