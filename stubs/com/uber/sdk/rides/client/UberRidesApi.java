// Stands in for the Uber rides API. No Uber server is reached: estimates are worked out from the
// two points. The ride runs 1.3 times the straight-line distance at 5 m/s (18 km/h through a
// city); each product's fare is its base fare plus its rates per km and per minute, at least its
// minimum fare, shown as a range up to a quarter more. Each product has its own pickup wait.
package com.uber.sdk.rides.client;

import android.location.Location;

import com.uber.sdk.core.client.ServerTokenSession;
import com.uber.sdk.rides.client.model.PriceEstimate;
import com.uber.sdk.rides.client.model.PriceEstimatesResponse;
import com.uber.sdk.rides.client.model.TimeEstimate;
import com.uber.sdk.rides.client.model.TimeEstimatesResponse;
import com.uber.sdk.rides.client.services.RidesService;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UberRidesApi {
    private static final double ROUTE_FACTOR = 1.3;
    private static final double SPEED_METRES_PER_SECOND = 5.0;
    private static final Product[] PRODUCTS = {
            new Product("uberpool", "POOL", 2.00, 0.80, 0.10, 4.00, 300),
            new Product("uberx", "uberX", 2.50, 1.25, 0.15, 5.00, 240),
            new Product("uberxl", "uberXL", 3.50, 1.75, 0.25, 7.00, 420),
    };

    private UberRidesApi() {
    }

    /**
     * Ignores the session, which the real SDK uses to sign every request.
     */
    public static Builder with(ServerTokenSession session) {
        return new Builder();
    }

    public RidesService createService() {
        return new RidesService() {
            @Override
            public Call<PriceEstimatesResponse> getPriceEstimates(float startLatitude, float startLongitude, float endLatitude, float endLongitude) {
                return () -> {
                    float[] straightLine = new float[1];
                    Location.distanceBetween(startLatitude, startLongitude, endLatitude, endLongitude, straightLine);
                    double metres = straightLine[0] * ROUTE_FACTOR;
                    int seconds = (int) Math.round(metres / SPEED_METRES_PER_SECOND);
                    List<PriceEstimate> prices = new ArrayList<>();
                    for (Product product : PRODUCTS) {
                        double fare = Math.max(product.minimumFare,
                                product.baseFare + product.perKm * metres / 1000 + product.perMinute * seconds / 60);
                        String estimate = "£" + (int) Math.floor(fare) + "-" + (int) Math.ceil(fare * 1.25);
                        prices.add(new PriceEstimate(product.id, estimate, seconds));
                    }
                    return Response.success(new PriceEstimatesResponse(prices));
                };
            }

            @Override
            public Call<TimeEstimatesResponse> getPickupTimeEstimate(float startLatitude, float startLongitude, String productId) {
                return () -> {
                    List<TimeEstimate> times = new ArrayList<>();
                    for (Product product : PRODUCTS) {
                        // A null productId matches no product and yields an empty list, whereas
                        // the Uber API returns every product when none is named.
                        if (product.id.equals(productId)) {
                            times.add(new TimeEstimate(product.displayName, product.pickupSeconds));
                        }
                    }
                    return Response.success(new TimeEstimatesResponse(times));
                };
            }
        };
    }

    public static class Builder {

        public UberRidesApi build() {
            return new UberRidesApi();
        }
    }

    private static final class Product {
        final String id;
        final String displayName;
        final double baseFare;
        final double perKm;
        final double perMinute;
        final double minimumFare;
        final int pickupSeconds;

        Product(String id, String displayName, double baseFare, double perKm, double perMinute, double minimumFare, int pickupSeconds) {
            this.id = id;
            this.displayName = displayName;
            this.baseFare = baseFare;
            this.perKm = perKm;
            this.perMinute = perMinute;
            this.minimumFare = minimumFare;
            this.pickupSeconds = pickupSeconds;
        }
    }
}
