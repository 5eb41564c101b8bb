/*
 * Stand-in for the analytics library (package com.google.analytics.tracking.android), written
 * for this app because no registry serves it. The tracker merges each hit with its fields and logs
 * it; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The one tracker of the process.
 */
public class EasyTracker implements Tracker {
    private static final String TAG = "EasyTracker";

    private static EasyTracker instance;

    private final Map<String, String> fields = new HashMap<String, String>();

    private EasyTracker() {
    }

    /** Returns the tracker of this process, made on the first call. */
    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    @Override
    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    /** Merges params over the fields set and logs the hit. */
    @Override
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        Log.i(TAG, "Hit: " + hit);
    }
}
