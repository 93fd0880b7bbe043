// Stands in for Google Play services' GoogleAuthUtil: a Google account's OAuth token for a scope
// is the one the device's AccountManager holds for that account and scope.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class GoogleAuthUtil {

    /**
     * This never raises UserRecoverableAuthException; Play services raises it when the user must
     * consent.
     */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        String token = AccountManager.get(context).peekAuthToken(new Account(accountName, "com.google"), scope);
        if (token == null) {
            throw new GoogleAuthException("No token for " + accountName + " and " + scope);
        }
        return token;
    }
}
