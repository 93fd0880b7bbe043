package app.sync;

import cb.g_2;

import com.peltevio.pojo.CreditCard;
import com.peltevio.pojo.Payment;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.Venue;

import io.realm.u_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores each payment and links it to its card, tab, venue and user through the matching *_id
 * fields.
 */
public class PaymentParser extends ResponseParser {

    @Override
    protected void parseObject(JSONObject json) throws JSONException {
        u_2 realm = u_2.n();

        try {
            realm.b();

            Payment payment = new g_2()
                    .a()
                    .b()
                    .a(json.toString(), Payment.class);
            // A missing or JSON-null *_id field sets that link to null and skips the query, so
            // partial payments still store.
            payment.setCreditCard(
                    findCreditCard(realm, optInteger("credit_card_id", json)));
            payment.setTab(
                    findTab(realm, optInteger("tab_id", json)));
            payment.setVenue(
                    findVenue(realm, optInteger("venue_id", json)));
            payment.setUser(
                    findUser(realm, optInteger("user_id", json)));

            realm.c(payment);

            realm.c();
        } finally {
            realm.close();
        }
    }

    private CreditCard findCreditCard(u_2 realm, Integer id) {
        return id != null ? realm.b(CreditCard.class)
                .a("id", id)
                .f() : null;
    }
    private Tab findTab(u_2 realm, Integer id) {
        return id != null ? realm.b(Tab.class)
                .a("id", id)
                .f() : null;
    }
    private Venue findVenue(u_2 realm, Integer id) {
        return id != null ? realm.b(Venue.class)
                .a("id", id)
                .f() : null;
    }
    private User findUser(u_2 realm, Integer id) {
        return id != null ? realm.b(User.class)
                .a("id", id)
                .f() : null;
    }
}
