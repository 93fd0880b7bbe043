/*
 * Stores one cashback campaign per JSON object. ResponseParser hands each object to parseObject,
 * which maps it with Gson onto CashbackCampaign and upserts it by primary key inside its own Realm
 * transaction, closing the Realm in finally.
 */
package app.sync;

import app.api.ApiException;

import com.google.gson.GsonBuilder;

import com.peltevio.pojo.CashbackCampaign;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

class CashbackParser extends ResponseParser {

    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            CashbackCampaign campaignObject = new GsonBuilder()
                    .serializeNulls()
                    .create()
                    .fromJson(json.toString(), CashbackCampaign.class);
            realm.copyToRealmOrUpdate(campaignObject);

            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }
}
