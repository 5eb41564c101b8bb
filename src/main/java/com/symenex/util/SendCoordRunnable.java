/*
 * Wraps one AskLocation so that LocationStack.accept can be passed to anything that runs a
 * Runnable.
 */
package com.symenex.util;

import com.symenex.tracker.AskLocation;
import com.symenex.tracker.LocationStack;

public class SendCoordRunnable implements Runnable {
    AskLocation location;

    public SendCoordRunnable(AskLocation location) {
        this.location = location;
    }

    @Override
    public void run() {
        LocationStack.accept(location);
    }
}
