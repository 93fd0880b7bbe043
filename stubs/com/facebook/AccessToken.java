// Stands in for the Facebook SDK's AccessToken. There is no Facebook sign-in here: the current
// token is the one a test sets, and none otherwise.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final Set<String> permissions;

    public AccessToken(String accessToken, Collection<String> permissions) {
        this.token = accessToken;
        // A null collection throws here; the real token reads null permissions as empty and makes
        // the set unmodifiable.
        this.permissions = new HashSet<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
