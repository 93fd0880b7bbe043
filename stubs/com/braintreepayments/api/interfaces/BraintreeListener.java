// Stands in for Braintree's BraintreeListener: anything a BraintreeFragment reports to.
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
