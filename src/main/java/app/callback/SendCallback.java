/*
 * Two outcomes; the error one keeps the whole exception, including its code.
 */
package app.callback;

import app.api.ApiException;

/**
 * The request was sent, or an ApiException describing why it failed.
 */
public interface SendCallback {
    public void onSent();
    public void onSendError(ApiException e);
}
