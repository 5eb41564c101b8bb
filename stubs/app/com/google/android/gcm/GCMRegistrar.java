/*
 * Stand-in for the push client library (package com.google.android.gcm), written for this app
 * because no registry serves it. It keeps the registration id in the app's own preferences and
 * makes up a fresh random id on register, then hands it to the app's GCMIntentService the way the
 * push service's reply would. It talks to no push service and never delivers real messages.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import java.util.UUID;

/**
 * Static helpers the app uses to check the device and manifest and to get a registration id.
 */
public final class GCMRegistrar {
    private static final String TAG = "GCMRegistrar";

    /** Preferences file and keys where the registration state is kept. */
    static final String PREFS_NAME = "com.google.android.gcm";
    static final String KEY_REG_ID = "regId";
    static final String KEY_ON_SERVER = "onServer";

    /** Intent actions and extras of the registration round trip. */
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    /** Name of the app's service class, relative to its package. */
    static final String SERVICE_SUFFIX = ".GCMIntentService";

    private GCMRegistrar() {
    }

    /**
     * Throws UnsupportedOperationException when the platform is older than API level 8.
     */
    public static void checkDevice(Context context) {
        int version = Build.VERSION.SDK_INT;
        if (version < 8) {
            throw new UnsupportedOperationException("Device must be at least API level 8 (is "
                    + version + ")");
        }
    }

    /**
     * Throws IllegalStateException unless the app's manifest declares the service
     * &lt;packageName&gt;.GCMIntentService.
     */
    public static void checkManifest(Context context) {
        String packageName = context.getPackageName();
        String serviceName = packageName + SERVICE_SUFFIX;
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get package info for " + packageName);
        }
        if (info.services != null) {
            for (ServiceInfo service : info.services) {
                if (serviceName.equals(service.name)) {
                    Log.v(TAG, "Found service " + serviceName);
                    return;
                }
            }
        }
        throw new IllegalStateException("No service " + serviceName + " declared in the manifest");
    }

    /**
     * Returns the stored registration id, or "" when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(KEY_REG_ID, "");
    }

    /**
     * Makes up a new registration id and starts the app's GCMIntentService with it, as the push
     * service's registration reply would. The service stores the id when it handles the intent.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender ids");
        }
        String regId = UUID.randomUUID().toString().replace("-", "")
                + UUID.randomUUID().toString().replace("-", "");
        Log.i(TAG, "Registering for senders " + String.join(",", senderIds));
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context.getPackageName(), context.getPackageName() + SERVICE_SUFFIX);
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /**
     * Records whether the app's own server knows the current registration id.
     */
    public static void setRegisteredOnServer(Context context, boolean flag) {
        Log.v(TAG, "Setting registered on server status as: " + flag);
        getPreferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    /**
     * Nothing is held between calls, so there is nothing to release.
     */
    public static void onDestroy(Context context) {
        Log.v(TAG, "onDestroy");
    }

    /**
     * Stores the registration id; null or "" removes it. Used by GCMBaseIntentService.
     */
    static void setRegistrationId(Context context, String regId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (regId == null || regId.isEmpty()) {
            editor.remove(KEY_REG_ID);
        } else {
            editor.putString(KEY_REG_ID, regId);
        }
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
