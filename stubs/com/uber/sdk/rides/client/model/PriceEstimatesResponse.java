// Stands in for the Uber rides API's PriceEstimatesResponse: a price estimate per product.
package com.uber.sdk.rides.client.model;

import java.util.List;

public class PriceEstimatesResponse {
    private final List<PriceEstimate> prices;

    public PriceEstimatesResponse(List<PriceEstimate> prices) {
        this.prices = prices;
    }

    public List<PriceEstimate> getPrices() {
        return prices;
    }
}
