// Stands in for the Uber rides API's TimeEstimatesResponse: a pickup time per product.
package com.uber.sdk.rides.client.model;

import java.util.List;

public class TimeEstimatesResponse {
    private final List<TimeEstimate> times;

    public TimeEstimatesResponse(List<TimeEstimate> times) {
        this.times = times;
    }

    public List<TimeEstimate> getTimes() {
        return times;
    }
}
