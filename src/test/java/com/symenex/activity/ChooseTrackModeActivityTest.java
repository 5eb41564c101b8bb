/*
 * Follows the tracking-mode choice from the menu to the chooser and back. The chosen row index is
 * stored as "TrackMode". When the result reaches the menu, it stops and restarts the GPS service
 * only while GPSService.isWork reports the service as running.
 */
package com.symenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.tracker.GPSService;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ChooseTrackModeActivityTest extends JobSupport {

	@Test
	public void chosenModeIsSavedAndARunningServiceRestarts() {
		loggedIn(PHONE);
		MenuActivity menu = startMenu();
		// Waiting for the first coordinate poll makes sure the menu's start-up chain has ended
		// before the menu is driven.
		waitFor(() -> server.last("friend/getcoords") != null);
		menu.ChooseTrackModeClick(null);
		Intent request = shadowOf(menu).getNextStartedActivityForResult().intent;
		ChooseTrackModeActivity choose = start(ChooseTrackModeActivity.class, request);
		shadowOf((ListView) choose.findViewById(R.id.listViewTrackMode)).performItemClick(2);
		assertEquals(2, prefs().getInt("TrackMode", 0));
		assertTrue(choose.isFinishing());
		ShadowActivity result = shadowOf(choose);
		while (shadowOf(app()).getNextStartedService() != null);
		// The empty loop just above drains every service started so far, so a null next service
		// here shows that a result delivered while isWork is false starts nothing.
		shadowOf(menu).receiveResult(request, result.getResultCode(), result.getResultIntent());
		assertNull(shadowOf(app()).getNextStartedService());
		GPSService.isWork = true;
		shadowOf(menu).receiveResult(request, result.getResultCode(), result.getResultIntent());
		String name = GPSService.class.getName();
		assertEquals(name, shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertEquals(name, shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
	}
}
