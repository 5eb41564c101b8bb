/*
 * Stand-in for the device services helper (package com.google.android.gms.common), written for
 * this app because no registry serves it. It only returns the licence text of the map stand-in.
 */
package com.google.android.gms.common;

import android.content.Context;

/**
 * Helpers around the map services.
 */
public final class GooglePlayServicesUtil {
    private static final String LICENSE_INFO = "This build shows maps through a small stand-in"
            + " written for this app. The stand-in draws no map tiles and uses no third-party"
            + " code, so it has no third-party licences to show.";

    private GooglePlayServicesUtil() {
    }

    /** The licence notices of the map code in this app. */
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return LICENSE_INFO;
    }
}
