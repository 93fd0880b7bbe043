// Stands in for Braintree's BraintreeFragment, the client that tokenizes cards. No gateway is
// reached and nothing is charged: each nonce goes, on the main looper, to the nonce listener last
// added.
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

public class BraintreeFragment {
    private PaymentMethodNonceCreatedListener nonceCreatedListener;

    private BraintreeFragment() {
    }

    /**
     * Any non-empty authorization is accepted here; the real fragment also rejects strings that
     * are neither a tokenization key nor a client token.
     */
    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        if (TextUtils.isEmpty(authorization)) {
            throw new InvalidArgumentException("Tokenization Key or client token was invalid.");
        }
        return new BraintreeFragment();
    }

    public <T extends BraintreeListener> void addListener(T listener) {
        if (listener instanceof PaymentMethodNonceCreatedListener) {
            nonceCreatedListener = (PaymentMethodNonceCreatedListener) listener;
        }
    }

    void postNonce(PaymentMethodNonce nonce) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nonceCreatedListener != null) {
                nonceCreatedListener.onPaymentMethodNonceCreated(nonce);
            }
        });
    }
}
