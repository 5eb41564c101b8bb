/*
 * Fills the profile form and presses complete. With a valid login the name and email reach the
 * server and the screen closes. A wrong password leaves the server data unchanged, shows the
 * update-failed toast and keeps the screen open.
 */
package com.symenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.symenex.JobSupport;
import com.symenex.R;
import com.symenex.models.User;

import org.junit.Test;

public class ProfileActivityTest extends JobSupport {

	/**
	 * Fills both fields and presses complete directly; the request is answered later, so each
	 * caller waits for its own outcome.
	 */
	private ProfileActivity complete(String name, String email) {
		ProfileActivity profile = start(ProfileActivity.class);
		((EditText) profile.findViewById(R.id.editTextProfileName)).setText(name);
		((EditText) profile.findViewById(R.id.editTextProfileEmail)).setText(email);
		profile.completeClick(null);
		return profile;
	}

	@Test
	public void sendsNameAndEmailAndCloses() {
		loggedIn(PHONE);
		server.account(PHONE).name = "Old";
		// The menu's start-up chain runs first, and the profile form then shows the server's name
		// "Old".
		startMenu();
		assertEquals("Old", text(start(ProfileActivity.class), R.id.editTextProfileName));
		ProfileActivity profile = complete("Ivan", "ivan@mail.example");
		waitFor(profile::isFinishing);
		assertEquals("Ivan", server.account(PHONE).name);
		assertEquals("ivan@mail.example", server.account(PHONE).email);
	}

	@Test
	public void wrongPasswordShowsUpdateFailed() {
		server.register(PHONE);
		User.setPhone(PHONE);
		User.setPassword("000");
		ProfileActivity profile = complete("Ivan", "ivan@mail.example");
		waitFor(() -> string(R.string.string_update_data_failed).equals(toast()));
		assertFalse(profile.isFinishing());
		// The account registered here has an empty name, so "" shows that nothing was written.
		assertEquals("", server.account(PHONE).name);
	}
}
