/*
 * Stand-in for the analytics library (package com.google.analytics.tracking.android), written
 * for this app because no registry serves it. The tracker merges each hit with its fields, logs
 * it and keeps the last one readable; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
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
    private Map<String, String> lastHit;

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

    /** Merges params over the fields set, logs the hit and keeps it as the last hit. */
    @Override
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        lastHit = Collections.unmodifiableMap(hit);
        Log.i(TAG, "Hit: " + hit);
    }

    /** The last hit sent, with the tracker's fields merged in; null before the first. */
    public synchronized Map<String, String> getLastHit() {
        return lastHit;
    }
}
