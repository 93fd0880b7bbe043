package app.sync;

import cb.g_2;

import com.peltevio.pojo.CreditCard;
import com.peltevio.pojo.Payment;

import io.realm.af_2;
import io.realm.u_2;
import io.realm.y_2;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardParser extends ResponseParser {

    @Override
    protected void parseObject(JSONObject json) throws JSONException {
        u_2 realm = u_2.n();

        try {
            realm.b();

            CreditCard card = new g_2()
                    .a()
                    .b()
                    .a(json.toString(), CreditCard.class);
            // The card JSON must carry a non-null id. Otherwise optInteger returns null and
            // intValue() throws a NullPointerException.
            card.setPayments(findPayments(realm, optInteger("id", json).intValue()));

           realm.c(card);

            realm.c();
        } finally {
            realm.close();
        }
    }

    /**
     * Matches Payment rows whose "id" equals the id passed in, here the card id. The whole result
     * range 0..size goes into the list.
     */
    private y_2<Payment> findPayments(u_2 realm, int id) {
        y_2<Payment> list = new  y_2<Payment> ();
        af_2<Payment> results = realm.b(Payment.class)
                .a("id", id)
                .e();
        list.addAll(results.subList(0, results.size()));
        return list;
    }

}
