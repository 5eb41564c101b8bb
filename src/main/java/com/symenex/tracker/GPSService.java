/*
 * Runs location tracking as a started service and hands every fix to SendCoordRunnable for upload.
 * onStartCommand reads the TrackMode preference and calls startTask, which loads the saved login
 * and password into User, registers for location, satellite and battery updates, marks
 * gpsServiceOn and starts a TimeOutSender thread; stopTask, run from onDestroy, undoes these
 * steps. Fixes arrive through lm_listener or, when none come, through TimeOutSender, and both
 * paths end in sendLocation. Much state is static and shared across threads and classes: lm,
 * lastLocation, batteryLevel and context, which LocationStack also reads.
 */
package com.symenex.tracker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.widget.CheckBox;

import com.symenex.R;
import com.symenex.activity.MenuActivity;
import com.symenex.models.User;
import com.symenex.util.SendCoordRunnable;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

public class GPSService extends Service {
	/**
	 * Percent from the last battery broadcast, copied into every AskLocation that sendLocation
	 * builds.
	 */
	public static int batteryLevel;
	static final int NOTIFICATION_ID = 1;

	private static CheckBox 	GPSServiceCheckBox;
						private static int 	TrackMode = 0;
						public static boolean isWork = false;
									/**
									 * Last fix seen, from the listener or the timeout thread; its
									 * time drives the notification text and the five-minute resend
									 * check.
									 */
									private static Location lastLocation=null;
						private static LocationManager lm;
						/**
						 * Set in onCreate to the running service, so it stays null until the
						 * service is created; sendLocation and LocationStack rely on it.
						 */
						public static Context context;
			/**
			 * Counts every satellite in the last GPS status, including any not used in a fix.
			 */
			public static  		  int 	gpsSatsAvailable = 0;
			public static Thread trTimeOut;
	

			/**
			 * minTime is in milliseconds and minDistance in metres, as passed to
			 * LocationManager.requestLocationUpdates.
			 */
			private static class TrackerMode {
		private int minDistance;
		private String provider;
		private int minTime;

		private TrackerMode(int minDistance, int minTime, String provider) {
			this.minDistance = minDistance;
			this.provider = provider;
			this.minTime = minTime;
		}

		public int getMinDistance() {
			return minDistance;
		}

		public int getMinTime() {
			return minTime;
		}

		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}
	}

	/**
	 * Keys 0 to 2 are the only modes, and TrackMode must be one of them; for example, mode 1 asks
	 * the gps provider for updates at most every 60000 ms and 50 m.
	 */
	private static HashMap<Integer, TrackerMode> trackerModeHashMap = new HashMap<Integer, TrackerMode>();

	static {
		trackerModeHashMap.put(0, new TrackerMode(10, 10000, "passive"));
		trackerModeHashMap.put(1, new TrackerMode(50, 60000, "gps"));
		trackerModeHashMap.put(2, new TrackerMode(30, 10000, "gps"));
	}

	GpsStatus.Listener GPSSatelliteUpdate = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
				if(lm!=null) {
					int satellites = 0;
					GpsStatus gs = lm.getGpsStatus(null);
					Iterable<GpsSatellite> gsSats = gs.getSatellites();
					Iterator<GpsSatellite> sats = gsSats.iterator();
					while (sats.hasNext()) {
						sats.next();
						satellites++;
					}
					gpsSatsAvailable=satellites;
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		TLog.i("GPSService onCreate");
		isWork = false;
		context = this;
		
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		TLog.i("GPSService onStartCommand");
		SharedPreferences settings = getSharedPreferences("wokkalokka", MODE_PRIVATE);
		// Read on each start but applied only when lm is null, so a changed mode takes effect only
		// after a stop.
		TrackMode = settings.getInt("TrackMode", 0);
		startTask();
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again, possibly with a null intent.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		TLog.i("GPSService onDestroy");
		stopTask();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void startTask() {
		User.setPhone(this.getSharedPreferences("wokkalokka", MODE_PRIVATE)
				.getString("saved_login", ""));
		User.setPassword(this
				.getSharedPreferences("wokkalokka", MODE_PRIVATE)
				.getString("saved_password", ""));
		TLog.i("startTask BEGIN; isWork:" + isWork);
		showNotify();
		// lm doubles as the "already registered" marker, so a second start while running does not
		// register the listeners again.
		if (lm == null) {
			lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			lm.addGpsStatusListener(GPSSatelliteUpdate);
			TrackerMode trackerMode = trackerModeHashMap.get(TrackMode);
			TLog.i("minDistance = " + String.valueOf(trackerMode.getMinDistance())
					+ " minTime = " + String.valueOf(trackerMode.getMinTime()));
			lm.requestLocationUpdates(trackerMode.getProvider(), trackerMode.getMinTime(),
					trackerMode.getMinDistance(), lm_listener);
		}
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryReceiver, batteryFilter);
		isWork = true;

		// Persisting the flag lets GPSBroadcastReceiver restart the service later.
		SharedPreferences.Editor ed = this.context.getSharedPreferences("wokkalokka", MODE_PRIVATE).edit();
		ed.putBoolean("gpsServiceOn", true);
		ed.commit();
		ed.apply();
		
		// A repeated start replaces the running time-out thread instead of adding one.
		if (trTimeOut != null) trTimeOut.interrupt();
		trTimeOut = new Thread(new TimeOutSender());
		trTimeOut.start();		
		updateCheckBoxState(true);

		TLog.i("startTask END; isWork:" + isWork);
	}

	public void stopTask() {
		TLog.i("stopTask BEGIN; isWork:" + isWork);
		hideNotify();
		// Needs startTask to have run first, since lm and trTimeOut are set only there.
		lm.removeUpdates(lm_listener);
		lm.removeGpsStatusListener(GPSSatelliteUpdate);
		// Clearing lm lets the next startTask register afresh and makes TimeOutSender skip its
		// work.
		lm = null;
		// Interrupting wakes the sleeping timeout thread, whose catch ends its loop.
		trTimeOut.interrupt();
		isWork = false;
		unregisterReceiver(batteryReceiver);

		SharedPreferences.Editor ed = this.context.getSharedPreferences("wokkalokka", MODE_PRIVATE).edit();
		ed.putBoolean("gpsServiceOn", false);
		ed.commit();
		ed.apply();
		
		updateCheckBoxState(false);
		
		TLog.i("stopTask END; isWork:" + isWork);
	}

	public static void setGPSServiceCheckBox(CheckBox _GPSServiceCheckBox) {
		GPSServiceCheckBox = _GPSServiceCheckBox;
	}

	private static void updateCheckBoxState(boolean state) {
		if (GPSServiceCheckBox != null) {
			GPSServiceCheckBox.setChecked(state);
		}
	}

	/**
	 * Polls once a minute until interrupted. With no fix yet it asks for the last known GPS fix,
	 * then the network one; otherwise it resends the last fix, stamped with the current time, once
	 * that fix is five or more whole minutes old.
	 */
	class TimeOutSender implements Runnable {
		public void run() {
			while (true) {
				// Read once a pass, so stopTask clearing the field can't null it mid-pass.
				LocationManager lm = GPSService.lm;
				if (lm != null) {
					if (lastLocation == null) {
						TLog.i("Request coord by timeout");
						lastLocation = lm
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (lastLocation != null) {
							sendLocation(lastLocation);
						} else {
							lastLocation = lm
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
							if (lastLocation != null) {
								sendLocation(lastLocation);
							}
						}
					} else {
						// Integer division rounds down to whole minutes: a fix 4 min 59 s old
						// gives 4 and waits, while one 7 minutes old gives 7 and is resent.
						if ((((new Date()).getTime() - lastLocation.getTime())/1000 / 60) >= 5) {
							TLog.i("Generate new coord by timeout");
							// Restamping makes the next resend wait another five minutes, and the
							// notification then shows the send time.
							lastLocation.setTime((new Date()).getTime());
							sendLocation(lastLocation);
						}
					}
				}
				try {
					// An interrupt arriving mid-pass sets the thread's flag, so this sleep throws
					// at once and the loop still ends.
					Thread.sleep(DateUtils.MINUTE_IN_MILLIS);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	private LocationListener lm_listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Stored before sending so the timeout thread measures age from this fix.
			lastLocation = location;
			sendLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Called from the location callback and from the timeout thread; each call starts its own
	 * upload thread, so sends may overlap.
	 */
	private void sendLocation(Location location) {
		TLog.i(TLog.logDateformat.format(new Date(location.getTime()))
				+ " Location received, Provider: "
				+ location.getProvider());
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// A device without Bluetooth has no default adapter.
		(new Thread(new SendCoordRunnable(new AskLocation(location,
				wifiManager.isWifiEnabled(), mBluetoothAdapter != null && mBluetoothAdapter.isEnabled(),
				batteryLevel)))).start();
		showNotify();
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// get battery percent
			int level = intent.getIntExtra("level", 0);
			int scale = intent.getIntExtra("scale", -1);
			// Scales the level to a percent: level 45 of scale 100 gives 45, as does 90 of 200.
			batteryLevel = (byte) (level * 100 / scale);
			// User's copy is updated only once it already holds a value.
			if (User.getBatteryLevel() != null)
				User.setBatteryLevel(batteryLevel);
		}
	};

	/**
	 * Ongoing notification under NOTIFICATION_ID, the same id hideNotify cancels. Its text shows the
	 * last fix time, or a working message before any fix.
	 */
	void showNotify() {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(R.drawable.app_icon)
				.setContentTitle("Wokka Lokka").setAutoCancel(false)
				.setOngoing(true);

		if (lastLocation == null) {
			mBuilder.setContentText(context
					.getString(R.string.string_service_working));
		} else {
			mBuilder.setContentText(TLog.fullDateformat.format(new Date(
					lastLocation.getTime())));
		}

		// Tapping the notification opens MenuActivity with its declared parent activities behind
		// it in the back stack.
		Intent resultIntent = new Intent(this, MenuActivity.class);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(MenuActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}

	void hideNotify() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
