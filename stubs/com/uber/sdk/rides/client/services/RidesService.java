// Stands in for the Uber rides API's RidesService: price and pickup-time estimates.
package com.uber.sdk.rides.client.services;

import com.uber.sdk.rides.client.model.PriceEstimatesResponse;
import com.uber.sdk.rides.client.model.TimeEstimatesResponse;

import retrofit2.Call;

public interface RidesService {
    Call<PriceEstimatesResponse> getPriceEstimates(float startLatitude, float startLongitude, float endLatitude, float endLongitude);

    Call<TimeEstimatesResponse> getPickupTimeEstimate(float startLatitude, float startLongitude, String productId);
}
