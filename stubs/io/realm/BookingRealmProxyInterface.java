// In-memory stand-in for Realm: the accessor interface that Realm's annotation processor
// generates for the Booking model.
package io.realm;

import com.peltevio.pojo.Venue;

public interface BookingRealmProxyInterface {
    boolean realmGet$confirmed();
    Long realmGet$dateTime();
    Integer realmGet$id();
    Integer realmGet$tableSize();
    Venue realmGet$venue();
    void realmSet$confirmed(boolean confirmed);
    void realmSet$dateTime(Long dateTime);
    void realmSet$id(Integer id);
    void realmSet$tableSize(Integer tableSize);
    void realmSet$venue(Venue venue);
}
