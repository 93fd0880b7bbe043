// In-memory stand-in for Realm: the interface of Realm's generated model subclasses. The in-memory
// store keeps the models themselves, so no class implements it.
package io.realm.internal;

public interface RealmObjectProxy {
    /**
     * Realm's interface also declares realmGet$proxyState, which is not declared here.
     */
    void realm$injectObjectContext();
}
