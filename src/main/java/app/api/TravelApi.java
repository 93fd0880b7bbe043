/*
 * Gives travel information for a venue from two sources. The first is a travel-time URL read from
 * string resources, whose JSON reply yields travel_time_minutes. The second is the Uber rides SDK,
 * which supplies price estimates and a pickup time. getEstimates blocks on two synchronous
 * Retrofit calls, and the second call uses a product id taken from the first reply.
 */
package app.api;

import android.content.Context;

import com.peltevio.R;
import com.peltevio.pojo.Venue;
import com.uber.sdk.android.core.UberSdk;
import com.uber.sdk.core.client.ServerTokenSession;
import com.uber.sdk.core.client.SessionConfiguration;
import com.uber.sdk.rides.client.UberRidesApi;
import com.uber.sdk.rides.client.model.PriceEstimatesResponse;
import com.uber.sdk.rides.client.model.TimeEstimatesResponse;
import com.uber.sdk.rides.client.services.RidesService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class TravelApi extends BaseApi {

    public TravelApi(Context context) {
        super(context);
    }

    public String getTravelTime(HashMap<String, Object> params) throws ApiException {

        // The query string is built from the params map by toQuery and sent with request.
        String result1 = request(context.getString(R.string.travel_time_url),
                toQuery(params));

        return parseTravelTime(result1);
    }

	/**
	 * Returns null when the price response has no body or fewer than two prices. Otherwise returns
	 * a two-element list with price estimates at index 0 and the pickup time at index 1.
	 */
	public List<Object> getEstimates(android.location.Location location, Venue venue) throws IOException {

        SessionConfiguration credentials = UberSdk.getDefaultSessionConfiguration();

        RidesService service = UberRidesApi.with(new ServerTokenSession(credentials))
                .build().createService();

        // Coordinates are narrowed to float for the SDK call, in the order device location first,
        // then venue.
        Call<PriceEstimatesResponse> call = service.getPriceEstimates((float) location.getLatitude(), (float) location.getLongitude(), venue.getLatitude().floatValue(), venue.getLongitude().floatValue());

        List<Object> response = null;

        PriceEstimatesResponse priceEstimatesResponse = call.execute().body();

        // At least two prices are needed because the pickup estimate uses the product at index 1.
        // For example, a reply with a single price makes the method return null.
        if (priceEstimatesResponse != null && priceEstimatesResponse.getPrices().size() > 1) {
            TimeEstimatesResponse timeEstimatesResponse = service.getPickupTimeEstimate((float) location.getLatitude(), (float) location.getLongitude(), priceEstimatesResponse.getPrices().get(1).getProductId()).execute().body();

            response = new ArrayList<>();
            response.add(0, priceEstimatesResponse);
            response.add(1, timeEstimatesResponse);
        }

        return response;
    }

    private String parseTravelTime(String permsResponse) throws ApiException {
        String response ="";
        try {

            JSONObject obj = new JSONObject(permsResponse);

            // The value is returned as a string. A missing key throws and becomes ApiException.
            response =obj.getString("travel_time_minutes");



        } catch (JSONException e) {
            throw new ApiException(e);
        }
        return response;
    }
}
