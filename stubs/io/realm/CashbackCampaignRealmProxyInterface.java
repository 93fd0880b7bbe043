// In-memory stand-in for Realm: the accessor interface that Realm's annotation processor
// generates for the CashbackCampaign model.
package io.realm;

public interface CashbackCampaignRealmProxyInterface {
    Double realmGet$amount();
    String realmGet$cashbackType();
    Long realmGet$endAt();
    Integer realmGet$id();
    Double realmGet$minimumSpend();
    Long realmGet$startAt();
    Integer realmGet$venueId();
    void realmSet$amount(Double amount);
    void realmSet$cashbackType(String cashbackType);
    void realmSet$endAt(Long endAt);
    void realmSet$id(Integer id);
    void realmSet$minimumSpend(Double minimumSpend);
    void realmSet$startAt(Long startAt);
    void realmSet$venueId(Integer venueId);
}
