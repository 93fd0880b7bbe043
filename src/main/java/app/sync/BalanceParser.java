/*
 * Reads a balance response. An error key becomes an ApiException. Otherwise the credit_in and
 * credit_out totals go to UserStore, and each entry of balance_transactions is stored through
 * parseArray, which calls parseObject once per element. Each element is mapped by Gson onto
 * UserBalanceTransaction and upserted in its own Realm transaction.
 */
package app.sync;

import android.content.Context;

import app.api.ApiException;
import app.repository.UserStore;

import com.google.gson.GsonBuilder;

import com.peltevio.pojo.UserBalanceTransaction;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceParser extends ResponseParser {

    @Override
    public void parse(Context context, String json) throws JSONException, ApiException {
        JSONObject list = new JSONObject(json);

        if (list.has("error")) {
            throw new ApiException(errorMessage(list));
        }

        UserStore userStore = new UserStore();
        // getDouble throws JSONException if either total is missing, so both totals are required,
        // and the credit update happens before any transaction is stored.
        userStore.updateCredit(list.getDouble("credit_in"), list.getDouble("credit_out"));

        JSONArray items = list.getJSONArray("balance_transactions");
        parseArray(items);
    }

    @Override
    protected void parseObject(JSONObject json) throws JSONException, ApiException {
        Realm realm = Realm.getDefaultInstance();

        try {
            realm.beginTransaction();

            UserBalanceTransaction balanceTransaction = new GsonBuilder()
                    .serializeNulls()
                    .create()
                    .fromJson(json.toString(), UserBalanceTransaction.class);
            // copyToRealmOrUpdate inserts or overwrites by primary key, so syncing the same
            // transaction twice leaves one row.
            realm.copyToRealmOrUpdate(balanceTransaction);

            realm.commitTransaction();
        } finally {
            // Closing in finally releases the Realm instance even when Gson or Realm throws; the
            // commit is skipped in that case.
            realm.close();
        }
    }
}
