// Stands in for the Facebook SDK's FacebookException: a Facebook login that went wrong.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
