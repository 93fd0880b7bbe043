// Stands in for the Uber rides API's TimeEstimate: how many seconds a product takes to pick up.
package com.uber.sdk.rides.client.model;

public class TimeEstimate {
    private final String displayName;
    private final Integer estimate;

    public TimeEstimate(String displayName, Integer estimate) {
        this.displayName = displayName;
        this.estimate = estimate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Integer getEstimate() {
        return estimate;
    }
}
