/*
 * Tests how GCMIntentService turns incoming push intents into notifications and on-screen
 * broadcasts by calling onHandleIntent directly on a service built with Robolectric. Notifications
 * are read back from the shadow NotificationManager under id 0, and shown texts come from the last
 * broadcast the application sent.
 */
package com.symenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.symenex.host.PhoneContacts;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GCMIntentServiceTest extends JobSupport {

	private static void push(Intent intent) {
		// A new service instance is built and created for every push.
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(intent);
	}

	private static Intent message(String phone, String type) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "hi")
				.putExtra("sourcePhone", phone).putExtra("type", type);
	}

	private static Notification notice() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	/** The text last shown through Controller.displayMessageOnScreen. */
	private static String shown() {
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		// Only the most recent broadcast is checked, so each call has to follow the push it is
		// meant to observe.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.symenex.DISPLAY_MESSAGE", last.getAction());
		return last.getStringExtra("message");
	}

	@Test
	public void messageIsNotifiedUnderTheContactNameOrThePhone() {
		loggedIn(PHONE);
		// The contact is stored formatted while the push carries digits only, so "Anna" appears
		// only if the phones are matched across the two forms.
		PhoneContacts.add("Anna", "+7 900 765-43-21");
		// For an unknown sender, the title falls back to the raw phone and the tap intent has no
		// push_phone_friend extra.
		push(message("79005550000", "1"));
		Notification n = notice();
		assertEquals("79005550000", n.extras.getString(Notification.EXTRA_TITLE));
		assertFalse(shadowOf(n.contentIntent).getSavedIntent().hasExtra("push_phone_friend"));
		push(message(FRIEND, "0"));
		assertEquals("hi", shown());
		n = notice();
		assertEquals("Anna", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("hi", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(FRIEND, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("push_phone_friend"));
	}

	@Test
	public void deletedMessagesAndErrorsAreShownOnScreen() {
		push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages"));
		assertEquals("gcm deleted", shown());
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		assertEquals("Received error: ACCOUNT_MISSING", shown());
	}
}
