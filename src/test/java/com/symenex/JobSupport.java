/*
 * Base class for the Robolectric tests. Before each test it starts a local backend, points the app
 * at it through the symenex.base_url system property, and resets the contacts and the static app
 * state the tests touch. After each test it tears down the activities it started and stops the
 * server. Helpers cover logging in, posting to the server directly, starting activities and
 * waiting on the main looper, which must be idled for loopj answers from other threads to be
 * delivered.
 */
package com.symenex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.symenex.activity.MenuActivity;
import com.symenex.activity.fragments.GoogleMapTrackFragment;
import com.symenex.db.DBHelper;
import com.symenex.host.BackendServer;
import com.symenex.host.PhoneContacts;
import com.symenex.models.User;
import com.symenex.tracker.GPSService;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for the job tests: the backend stand-in on a free loopback port, the contacts
 * stand-in, fresh static state, and waiting on the main looper for HTTP answers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class JobSupport {
	protected static final String PHONE = "79001234567";
	protected static final String FRIEND = "79007654321";
	/**
	 * Passed to the server at start as the one suspended phone.
	 */
	protected static final String SUSPENDED = "79990000000";

	protected BackendServer server;
	private final List<ActivityController<?>> started = new ArrayList<>();

	@Before
	public void startHost() throws Exception {
		// Port 0 lets the server pick a free port, and baseUrl then reports the real address.
		server = BackendServer.start(0, Collections.singleton(SUSPENDED), 1, 1);
		System.setProperty("symenex.base_url", server.baseUrl());
		PhoneContacts.clear();
		PhoneContacts.register();
		User.setFriends(new HashMap<>());
		User.clearZones();
		User.clearAlarms();
		User.serverContacts.clear();
		User.setPhone(null);
		User.setPassword(null);
		GPSService.isWork = false;
		// Resetting DBHelper's cached instance and GoogleMapTrackFragment's secondStart through
		// reflection keeps a previous test's database and map start-up from carrying over.
		setStatic(DBHelper.class, "mInstance", null);
		setStatic(GoogleMapTrackFragment.class, "secondStart", false);
	}

	@After
	public void stopHost() {
		// Each started activity is paused, stopped and destroyed. A RuntimeException from one is
		// ignored, so the rest are still torn down and the server still stops.
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException ignored) {
			}
		}
		server.stop();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static SharedPreferences prefs() {
		// This is the file that loggedIn writes and that the auth tests read back.
		return app().getSharedPreferences("wokkalokka", 0);
	}

	/** Registers the phone on the server and saves the credentials as a finished login does. */
	protected String loggedIn(String phone) {
		String password = server.register(phone);
		prefs().edit().putString("saved_login", phone).putString("saved_password", password).commit();
		return password;
	}

	/** Posts as PHONE straight to the server, as an earlier session would have; returns the new id. */
	protected long post(String password, String path, String body) throws Exception {
		// Bypasses the app's HTTP client and always sends Basic credentials for PHONE with the
		// given password. The reply must be JSON with a numeric id, or this throws.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Authorization", "Basic "
				+ Base64.getEncoder().encodeToString((PHONE + ":" + password).getBytes(StandardCharsets.UTF_8)));
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getLong("id");
	}

	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs the activity through create, start and resume. The controller is kept so that
		// stopHost can destroy it.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		started.add(controller);
		return controller.get();
	}

	protected <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(app(), type));
	}

	/** MenuActivity after its start-up chain has run to the end and closed its progress dialog. */
	protected MenuActivity startMenu() {
		MenuActivity menu = start(MenuActivity.class);
		// The friend/gettracked request reaching the server is taken as the sign that the chain
		// got to its last step.
		waitFor(() -> server.last("friend/gettracked") != null && !ShadowDialog.getLatestDialog().isShowing());
		return menu;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds; HTTP answers arrive from loopj's threads. */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second limit with 10 ms pauses. Each pass idles the looper before testing, so
		// callbacks already queued run before the condition is checked.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void click(View view) {
		view.performClick();
		idle();
	}

	protected static String string(int id) {
		return app().getString(id);
	}

	protected static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/**
	 * setAccessible lets private fields be written; a missing field name surfaces as a
	 * RuntimeException.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
