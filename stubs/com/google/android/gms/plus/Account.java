// Stands in for Google+ sign-in's Account API. The signed-in account is the device's first Google
// account (AccountManager, type "com.google").
package com.google.android.gms.plus;

import android.accounts.AccountManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

    Account() {
    }

    // Sign-in always takes the device's first Google account, so there is no chosen default to
    // clear.
    public void clearDefaultAccount(GoogleApiClient client) {
    }

    public String getAccountName(GoogleApiClient client) {
        android.accounts.Account[] accounts = AccountManager.get(client.getContext()).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
