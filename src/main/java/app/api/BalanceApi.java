/*
 * Fetches the user's balance transactions and hands the raw JSON, along with the stored context,
 * to BalanceParser. Parser JSON errors surface as ApiException.
 */
package app.api;

import android.content.Context;

import org.json.JSONException;

import app.sync.BalanceParser;

public class BalanceApi extends BaseApi {

    /**
     * Kept so that the parser call can pass on the context given at construction.
     */
    private Context context;

    public BalanceApi(Context context) {
        super(context);
        this.context = context;
    }

    public void getTransactions() throws ApiException {
        parseBalanceTransactions(get("/balance_transactions.json", null));
    }

    private void parseBalanceTransactions(String json) throws ApiException {
        try {
            BalanceParser balanceParser = new BalanceParser();
            balanceParser.parse(context, json);
        } catch (JSONException e) {
            throw new ApiException(e);
        }
    }
}
