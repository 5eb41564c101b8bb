/*
 * Starts GPSService on any broadcast it receives, but only if the gpsServiceOn preference is true;
 * GPSService sets that flag in startTask and clears it in stopTask, so tracking resumes only when
 * it was left on.
 */
package com.symenex.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class GPSBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("GPSBroadcastReceiver", "onReceive " + intent.getAction());
		TLog.i("GPSBroadcastReceiver onReceive " + intent.getAction());
		SharedPreferences settings = context.getSharedPreferences("wokkalokka", Context.MODE_PRIVATE);
		boolean autoStart = settings.getBoolean("gpsServiceOn", false);
		if (autoStart) {
			Intent serviceIntent = new Intent(context, GPSService.class);
			context.startService(serviceIntent);
		}
	}
}
