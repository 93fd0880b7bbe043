// In-memory stand-in for Realm: the accessor interface that Realm's annotation processor
// generates for the CreditCard model.
package io.realm;

public interface CreditCardRealmProxyInterface {
    Integer realmGet$cardType();
    boolean realmGet$defaultCard();
    Integer realmGet$expiryMonth();
    Integer realmGet$expiryYear();
    Integer realmGet$id();
    String realmGet$label();
    String realmGet$name();
    RealmList realmGet$payments();
    String realmGet$suffix();
    void realmSet$cardType(Integer cardType);
    void realmSet$defaultCard(boolean defaultCard);
    void realmSet$expiryMonth(Integer expiryMonth);
    void realmSet$expiryYear(Integer expiryYear);
    void realmSet$id(Integer id);
    void realmSet$label(String label);
    void realmSet$name(String name);
    void realmSet$payments(RealmList payments);
    void realmSet$suffix(String suffix);
}
