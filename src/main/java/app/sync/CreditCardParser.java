/*
 * Stores credit cards. Each card object is mapped by Gson, then given the list of Payment rows
 * already stored for its id, and upserted in one Realm transaction. Payments are looked up, not
 * parsed here, so only payments stored earlier are attached.
 */
package app.sync;

import com.google.gson.GsonBuilder;

import com.peltevio.pojo.CreditCard;
import com.peltevio.pojo.Payment;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardParser extends ResponseParser {

    @Override
    protected void parseObject(JSONObject json) throws JSONException {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            CreditCard card = new GsonBuilder()
                    .serializeNulls()
                    .create()
                    .fromJson(json.toString(), CreditCard.class);
            // optInteger returns null when id is missing or JSON null, and intValue on that throws
            // NullPointerException, so every card object needs an id.
            card.setPayments(findPayments(realm, optInteger("id", json).intValue()));

           realm.copyToRealmOrUpdate(card);

            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }

    /**
     * Matches Payment rows whose creditCardId equals the id passed in, here the card id. The whole
     * result range 0..size goes into the list.
     */
    private RealmList<Payment> findPayments(Realm realm, int id) {
        RealmList<Payment> list = new  RealmList<Payment> ();
        RealmResults<Payment> results = realm.where(Payment.class)
                .equalTo("creditCardId", id)
                .findAll();
        list.addAll(results.subList(0, results.size()));
        return list;
    }

}
