/*
 * Stand-in for the analytics library (package com.google.analytics.tracking.android), written
 * for this app because no registry serves it. It only builds the parameter map of a hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameters of one hit.
 */
public class MapBuilder {
    private final Map<String, String> params = new HashMap<String, String>();

    private MapBuilder() {
    }

    /** A builder for an app view hit ("&t" = "appview"); the screen name comes from the tracker. */
    public static MapBuilder createAppView() {
        MapBuilder builder = new MapBuilder();
        builder.params.put("&t", "appview");
        return builder;
    }

    /** Returns a copy of the parameters. */
    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
