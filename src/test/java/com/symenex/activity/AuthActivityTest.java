/*
 * Covers AuthActivity's login and password-request flows against the local backend: phone
 * normalisation, saving credentials, skipping the server when a password is already saved, and the
 * checks that stop a request before it is sent. typed starts a new activity with both fields
 * filled, and each test calls the click handlers directly with a null view.
 */
package com.symenex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.symenex.JobSupport;
import com.symenex.R;

import org.json.JSONObject;

import org.junit.Test;

public class AuthActivityTest extends JobSupport {

	private AuthActivity typed(String phone, String password) {
		AuthActivity auth = start(AuthActivity.class);
		((EditText) auth.findViewById(R.id.authLoginEdit)).setText(phone);
		((EditText) auth.findViewById(R.id.authPasswordEdit)).setText(password);
		return auth;
	}

	@Test
	public void loginNormalisesThePhoneSavesCredentialsAndOpensTheMenu() {
		String password = server.register(PHONE);
		// The "+8" form of the number must come out as PHONE, both in the field and in the getinfo
		// request.
		AuthActivity auth = typed("+89001234567", password);
		auth.loginClick(null);
		waitFor(auth::isFinishing);
		assertEquals(PHONE, text(auth, R.id.authLoginEdit));
		assertEquals(PHONE, server.last("user/getinfo").phone);
		assertEquals(PHONE, prefs().getString("saved_login", ""));
		assertEquals(password, prefs().getString("saved_password", ""));
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsFailedLogin() {
		server.register(PHONE);
		AuthActivity auth = typed(PHONE, "000");
		auth.loginClick(null);
		waitFor(() -> string(R.string.failed_login).equals(toast()));
		// A failed login must leave no password in the preferences.
		assertEquals("", prefs().getString("saved_password", ""));
	}

	@Test
	public void emptyPhoneIsRefusedWithoutARequest() {
		typed("", "").loginClick(null);
		assertEquals(string(R.string.string_phone_number_not_filled), toast());
		assertTrue(server.requests().isEmpty());
	}

	@Test
	public void savedPasswordOpensTheMenuWithoutARequest() {
		loggedIn(PHONE);
		AuthActivity auth = start(AuthActivity.class);
		assertTrue(auth.isFinishing());
		assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The saved pair alone opens the menu, with no check against the server.
		assertTrue(server.requests().isEmpty());
		assertNull(server.last("user/getinfo"));
	}

	@Test
	public void passwordByPhonePostsThePhoneAndMarksTheButton() throws Exception {
		AuthActivity auth = typed("89001234567", "");
		auth.generatePasswordClick(null);
		waitFor(() -> server.account(PHONE) != null);
		waitFor(() -> string(R.string.string_password_sent).equals(text(auth, R.id.authSubmitButton)));
		assertEquals(PHONE, new JSONObject(server.last("user/register").body).getString("phone"));
	}

	@Test
	public void passwordRequestChecksLengthAndSuspension() {
		// Ten digits is one short of PHONE's eleven, and the length check refuses it before any
		// request.
		AuthActivity auth = typed("7900123456", "");
		auth.generatePasswordClick(null);
		assertEquals(string(R.string.string_incorrect_phone_number), toast());
		assertTrue(server.requests().isEmpty());

		((EditText) auth.findViewById(R.id.authLoginEdit)).setText(SUSPENDED);
		auth.generatePasswordClick(null);
		waitFor(() -> string(R.string.string_user_suspended).equals(toast()));
		// The suspended phone gets its own toast, and no account is created for it.
		assertNull(server.account(SUSPENDED));
	}
}
