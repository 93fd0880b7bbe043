// In-memory stand-in for Realm: the accessor interface that Realm's annotation processor
// generates for the Auth model.
package io.realm;

public interface AuthRealmProxyInterface {
    String realmGet$token();
    void realmSet$token(String token);
}
