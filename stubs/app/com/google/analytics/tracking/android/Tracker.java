/*
 * Stand-in for the analytics library (package com.google.analytics.tracking.android), written
 * for this app because no registry serves it. Nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

/**
 * Takes fields that apply to every later hit, and hits to report.
 */
public interface Tracker {

    /** Sets a field (for example "&cd", the screen name) sent with every later hit. */
    void set(String key, String value);

    /** Reports one hit made of params merged over the fields set so far. */
    void send(Map<String, String> params);
}
