/*
 * Time gate shared by one listener's taps, measured on the uptime clock that
 * SystemClock.elapsedRealtime gives.
 */
package com.melvano.guessthepicture;

import android.os.SystemClock;

/**
 * Swallows a tap that comes too soon after the last accepted one, such as the second tap of a
 * double tap.
 */
public class ClickBlocker {

    public static final long MIN_INTERVAL_MS = 1000;

    /**
     * Starting at minus the interval lets the first call pass: now - (-1000) is at least 1000
     * whenever now is zero or more.
     */
    public long lastClickTime = -MIN_INTERVAL_MS;

    public boolean block() {
        long now = SystemClock.elapsedRealtime();
        // A blocked tap leaves lastClickTime alone, so taps at 0, 600 and 1100 ms pass, block and
        // pass.
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
