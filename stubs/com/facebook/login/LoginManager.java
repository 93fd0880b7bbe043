// Stands in for the Facebook SDK's LoginManager. There is no Facebook sign-in here: a login
// answers on the main looper with the current access token when a test has set one, refusing the
// asked-for permissions that token does not hold, and is cancelled otherwise.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    // No login dialog is shown here, so how it would be shown does not matter.
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    /**
     * The callback manager is ignored here; the real one routes the login activity's result
     * through it to this callback.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            AccessToken token = AccessToken.getCurrentAccessToken();
            if (token == null) {
                callback.onCancel();
                return;
            }
            Set<String> denied = new HashSet<>(permissions);
            denied.removeAll(token.getPermissions());
            callback.onSuccess(new LoginResult(token, denied));
        });
    }
}
