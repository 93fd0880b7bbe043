/*
 * Stores payments. Each JSON object is mapped by Gson onto Payment, and its credit card, tab,
 * venue and user links are set from rows already stored in Realm, found by credit_card_id, tab_id,
 * venue_id and user_id. The mapping, the lookups and the upsert share one transaction, so the
 * lookups see the same Realm state as the write.
 */
package app.sync;

import com.google.gson.GsonBuilder;

import com.peltevio.pojo.CreditCard;
import com.peltevio.pojo.Payment;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.Venue;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentParser extends ResponseParser {

    @Override
    protected void parseObject(JSONObject json) throws JSONException {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            Payment payment = new GsonBuilder()
                    .serializeNulls()
                    .create()
                    .fromJson(json.toString(), Payment.class);
            // Each id goes through optInteger, so a missing or JSON null id gives a null Integer,
            // and the lookup helper then returns null without querying.
            payment.setCreditCard(
                    findCreditCard(realm, optInteger("credit_card_id", json)));
            payment.setTab(
                    findTab(realm, optInteger("tab_id", json)));
            payment.setVenue(
                    findVenue(realm, optInteger("venue_id", json)));
            payment.setUser(
                    findUser(realm, optInteger("user_id", json)));

            realm.copyToRealmOrUpdate(payment);

            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Returns null both for a null id and for an id with no stored card, so an unknown reference
     * leaves the link null instead of failing; the other three helpers work the same way.
     */
    private CreditCard findCreditCard(Realm realm, Integer id) {
        return id != null ? realm.where(CreditCard.class)
                .equalTo("id", id)
                .findFirst() : null;
    }
    private Tab findTab(Realm realm, Integer id) {
        return id != null ? realm.where(Tab.class)
                .equalTo("id", id)
                .findFirst() : null;
    }
    private Venue findVenue(Realm realm, Integer id) {
        return id != null ? realm.where(Venue.class)
                .equalTo("id", id)
                .findFirst() : null;
    }
    private User findUser(Realm realm, Integer id) {
        return id != null ? realm.where(User.class)
                .equalTo("id", id)
                .findFirst() : null;
    }
}
