package app.sync;

import app.api.ApiException;

import cb.g_2;

import com.peltevio.pojo.Payment;
import com.peltevio.pojo.TabItem;

import io.realm.u_2;

import org.json.JSONException;
import org.json.JSONObject;

public class TabItemParser extends ResponseParser {
    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
        u_2 realm = u_2.n();

        try {
            realm.b();

            TabItem tabItem = new g_2()
                    .a()
                    .b()
                    .a(json.toString(), TabItem.class);
            // A missing or null payment_id leaves the item without a payment. TabParser parses a
            // tab's payments before its items, so those payments are in place for this lookup.
            tabItem.setPayment(findPayment(realm, optInteger("payment_id", json)));

            realm.c(tabItem);

            realm.c();
        } finally {
            realm.close();
        }
    }

    private Payment findPayment(u_2 realm, Integer id) {
        return id != null ? realm.b(Payment.class)
                .a("id", id)
                .f() : null;
    }
}
