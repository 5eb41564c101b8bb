/*
 * Tests how Friend keeps its recent points and decides whether it is online, using points built by
 * point from a latitude and an age in minutes.
 */
package com.symenex.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class FriendTest {

	private static TrackPoint point(double lat, int minutesAgo) {
		TrackPoint point = new TrackPoint();
		point.setLat(lat);
		point.setDate(new Date(System.currentTimeMillis() - minutesAgo * 60000L));
		return point;
	}

	@Test
	public void tailDropsARepeatOfTheNewestPointAndKeepsNine() {
		Friend friend = new Friend("79007654321");
		friend.appendCoord(point(1, 0));
		// The second point(1, 0) counts as a repeat of the newest one and is dropped, leaving one.
		friend.appendCoord(point(1, 0));
		assertEquals(1, friend.getLastCoords().size());
		for (int lat = 2; lat <= 12; lat++)
			friend.appendCoord(point(lat, 0));
		// Twelve distinct latitudes, 1 to 12, go in and TRACK_TAIL_LENGTH - 1 stay. The oldest one
		// left is 4, so 9 are kept and 1 to 3 were dropped, oldest first.
		assertEquals(Friend.TRACK_TAIL_LENGTH - 1, friend.getLastCoords().size());
		assertEquals(4, friend.getLastCoords().get(0).getLat(), 0);
		assertEquals(12, friend.getLastCoord().getLat(), 0);
	}

	@Test
	public void onlineMeansAFixUnderTenMinutesOld() {
		Friend friend = new Friend("79007654321");
		assertFalse(friend.isOnline());
		friend.appendCoord(point(1, 11));
		// A fix 11 minutes old counts as offline and one 9 minutes old as online, so the bound
		// lies between them.
		assertFalse(friend.isOnline());
		friend.appendCoord(point(2, 9));
		assertTrue(friend.isOnline());
	}
}
