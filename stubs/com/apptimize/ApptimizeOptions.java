// Stand-in for the Apptimize SDK, which no registry serves.
package com.apptimize;

/**
 * Stand-in for the Apptimize SDK's options: the log level only.
 */
public class ApptimizeOptions {

    /**
     * Only VERBOSE here; Apptimize has more levels.
     */
    public enum LogLevel {
        VERBOSE
    }
}
