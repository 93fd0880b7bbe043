/*
 * Stores tab items. Each JSON object is mapped by Gson onto TabItem, linked to the stored Payment
 * named by payment_id, and upserted in one Realm transaction. TabParser drives it item by item
 * through parseObjectId, which returns the item id that TabParser collects for its prune step.
 */
package app.sync;

import app.api.ApiException;

import com.google.gson.GsonBuilder;

import com.peltevio.pojo.Payment;
import com.peltevio.pojo.TabItem;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class TabItemParser extends ResponseParser {
    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            TabItem tabItem = new GsonBuilder()
                    .serializeNulls()
                    .create()
                    .fromJson(json.toString(), TabItem.class);
            // A missing or JSON null payment_id, or one with no stored payment, leaves the item
            // without a payment link.
            tabItem.setPayment(findPayment(realm, optInteger("payment_id", json)));

            realm.copyToRealmOrUpdate(tabItem);

            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    private Payment findPayment(Realm realm, Integer id) {
        return id != null ? realm.where(Payment.class)
                .equalTo("id", id)
                .findFirst() : null;
    }
}
