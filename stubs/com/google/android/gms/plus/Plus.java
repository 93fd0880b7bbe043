// Stands in for Google+ sign-in (com.google.android.gms.plus.Plus): the API a GoogleApiClient is
// built with, and the account API that names the signed-in Google account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Account AccountApi = new Account();
}
