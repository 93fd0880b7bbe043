/*
 * Maps a menu id to the string returned by one of five GET routes.
 */
package app.api;

import android.content.Context;

public class MenuRoutes extends BaseApi {

    public MenuRoutes(Context context, String token) {
        super(context, token);
    }

    public String getMenuPath(int id) throws ApiException {
        // Ids outside 5 to 9 match no case and return this initial value unchanged.
        String url = "e";

        // Each case returns the reply body of its route as the result. For example, id 8 gives
        // whatever "/my_discounts" answers.
        switch (id) {
            case 5:
                url = get("/cake_and_my_venue", null);
                break;
            case 6:
                url = get("/referring_customers_and_friends", null);
                break;
            case 7:
                url = get("/referring_venues", null);
                break;
            case 8:
                url = get("/my_discounts", null);
                break;
            case 9:
                url = get("/get_in_touch", null);
                break;
        }

        return url;
    }
}
