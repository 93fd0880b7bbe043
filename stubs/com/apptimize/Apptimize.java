// Stand-in for the Apptimize SDK, which no registry serves.
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Apptimize SDK's entry point (A/B tests and feature flags), which no registry
 * serves. Every feature flag is off unless a test turns it on; tracked events are kept in order.
 */
public class Apptimize {

    /** Names of the feature flags that are on; a test adds a name to turn that flag on. */
    public static final Set<String> featureFlagsOn = new HashSet<>();
    /** Event names passed to track, oldest first. */
    public static final List<String> trackedEvents = new ArrayList<>();
    public static String pilotTargetingId;

    static al_2 x;
    static final String s = Apptimize.class.getSimpleName();
    static c9 d;

    public static boolean isFeatureFlagOn(String name) {
        return featureFlagsOn.contains(name);
    }

    public static void track(String eventName) {
        trackedEvents.add(eventName);
    }

    public static void setPilotTargetingId(String id) {
        pilotTargetingId = id;
    }
}
