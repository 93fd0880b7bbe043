/*
 * Success delivers a data string and a token together, and failure delivers the ApiException.
 */
package app.callback;

import app.api.ApiException;

public interface PairCallback {
    public void onSuccess(String data, String token);
    public void onError(ApiException e);
}
