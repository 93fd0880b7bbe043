package app.sync;

import app.api.ApiException;

import cb.g_2;

import com.peltevio.pojo.CashbackCampaign;

import io.realm.u_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each cashback campaign object. close runs in finally, so it also runs when
 * deserialization throws.
 */
class CashbackParser extends ResponseParser {

    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
        u_2 realm = u_2.n();

        try {
            realm.b();

            CashbackCampaign campaignObject = new g_2()
                    .a()
                    .b()
                    .a(json.toString(), CashbackCampaign.class);
            realm.c(campaignObject);

            realm.c();
        } finally {
            realm.close();
        }
    }
}
