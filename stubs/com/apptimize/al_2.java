// Stand-in for the Apptimize SDK, which no registry serves.
package com.apptimize;

import android.util.Log;

/**
 * Stand-in for the Apptimize SDK's logger.
 */
final class al_2 {

    static void p(String tag, String message) {
        Log.w(tag, message);
    }

    /** Writes the message when the tag is loggable at verbose, the one level, and says whether it did. */
    boolean a(ApptimizeOptions.LogLevel level, String tag, String message) {
        if (!Log.isLoggable(tag, Log.VERBOSE)) {
            return false;
        }
        Log.v(tag, message);
        return true;
    }
}
