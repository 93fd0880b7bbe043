/*
 * Holds one token string as a Realm object. The public getter and setter go through realmGet$token
 * and realmSet$token, and the constructor injects object context only when the instance is a
 * RealmObjectProxy.
 */
package com.peltevio.pojo;

import io.realm.RealmObject;
import io.realm.AuthRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class Auth extends RealmObject
     implements AuthRealmProxyInterface {

    private String token;

    public Auth() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getToken() {
        return realmGet$token();
    }

    public void setToken(String token) {
        realmSet$token(token);
    }

    @Override
    public String realmGet$token() {
        return token;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }
}
