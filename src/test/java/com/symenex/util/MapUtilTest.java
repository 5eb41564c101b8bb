/*
 * Tests MapUtil's distance helpers at the equator, where one degree of longitude is about 111.32
 * km. Each expected value is worked out from that figure or from CalculationDistance itself, and
 * each metre or kilometre text is checked against the app's own string resources.
 */
package com.symenex.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.models.TrackPoint;

import java.util.ArrayList;

import org.junit.Test;

public class MapUtilTest extends JobSupport {

	private static TrackPoint point(double lat, double lon) {
		TrackPoint p = new TrackPoint();
		p.setLat(lat);
		p.setLon(lon);
		return p;
	}

	@Test
	public void oneDegreeOfLongitudeOnTheEquatorIs111Km() {
		// A tolerance of 556 m is about 0.5% of 111320 m.
		assertEquals(111320, MapUtil.CalculationDistance(new LatLng(0, 0), new LatLng(0, 1)), 556);
	}

	@Test
	public void trackLengthSumsConsecutiveLegs() {
		ArrayList<TrackPoint> track = new ArrayList<>();
		track.add(point(0, 0));
		track.add(point(0, 1));
		track.add(point(0, 0));
		// The track goes out and back, so it has two one-degree legs. Summing the legs gives twice
		// one leg; the straight start-to-end distance would be 0.
		assertEquals(2 * MapUtil.CalculationDistance(new LatLng(0, 0), new LatLng(0, 1)),
				MapUtil.CalculationTrackDistance(track), 1e-6);
	}

	@Test
	public void distanceTextIsInMetresUnderAKilometreElseInKilometres() {
		// 999.4 m is shown in metres as the whole number 999; 1500 m becomes 1.5 km.
		assertEquals(app().getString(R.string.string_track_distance_m, 999L), MapUtil.StringTrackDistance(app(), 999.4));
		assertEquals(app().getString(R.string.string_track_distance_km, 1.5), MapUtil.StringTrackDistance(app(), 1500));
	}
}
