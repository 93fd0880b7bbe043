// Stands in for the Uber rides API's PriceEstimate: one product's fare range and ride time.
package com.uber.sdk.rides.client.model;

public class PriceEstimate {
    private final String productId;
    private final String estimate;
    private final Integer duration;

    public PriceEstimate(String productId, String estimate, Integer duration) {
        this.productId = productId;
        this.estimate = estimate;
        this.duration = duration;
    }

    public String getProductId() {
        return productId;
    }

    public String getEstimate() {
        return estimate;
    }

    public Integer getDuration() {
        return duration;
    }
}
