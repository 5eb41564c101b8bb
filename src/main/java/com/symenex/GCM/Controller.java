package com.symenex.GCM;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * The application object. Shows push texts in the UI through a broadcast and holds the wake lock
 * while one is handled.
 */
public class Controller extends Application {

	private PowerManager.WakeLock wakeLock;

	/**
	 * Sends Config.DISPLAY_MESSAGE_ACTION with the text under Config.EXTRA_MESSAGE; MenuActivity
	 * listens for it.
	 */
	public void displayMessageOnScreen(Context context, String message) {
		Intent intent = new Intent(Config.DISPLAY_MESSAGE_ACTION);
		intent.putExtra(Config.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	public void acquireWakeLock(Context context) {
		if (wakeLock != null)
			wakeLock.release();
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "symenex:push");
		wakeLock.acquire();
	}

	public void releaseWakeLock() {
		if (wakeLock != null)
			wakeLock.release();
		wakeLock = null;
	}
}
