// In-memory stand-in for Realm: the accessor interface that Realm's annotation processor
// generates for the Payment model.
package io.realm;

import com.peltevio.pojo.CreditCard;
import com.peltevio.pojo.Tab;
import com.peltevio.pojo.User;
import com.peltevio.pojo.Venue;

public interface PaymentRealmProxyInterface {
    Double realmGet$amount();
    Double realmGet$amountCharged();
    Integer realmGet$createdAt();
    CreditCard realmGet$creditCard();
    Integer realmGet$creditCardId();
    Double realmGet$creditUsed();
    Double realmGet$discountAmount();
    Integer realmGet$id();
    Double realmGet$overTip();
    Integer realmGet$payingFor();
    Integer realmGet$paymentType();
    Double realmGet$principleAmount();
    Double realmGet$subtotalAmount();
    Tab realmGet$tab();
    Integer realmGet$tabId();
    Double realmGet$taxAmount();
    Double realmGet$tip();
    Double realmGet$totalCashbackEarned();
    User realmGet$user();
    Integer realmGet$userId();
    Double realmGet$vatAmount();
    Venue realmGet$venue();
    Integer realmGet$venueId();
    String realmGet$venueImageUrl();
    String realmGet$venueName();
    Double realmGet$vipDiscountAmount();
    Double realmGet$vipDiscountRate();
    void realmSet$amount(Double amount);
    void realmSet$amountCharged(Double amountCharged);
    void realmSet$createdAt(Integer createdAt);
    void realmSet$creditCard(CreditCard creditCard);
    void realmSet$creditCardId(Integer creditCardId);
    void realmSet$creditUsed(Double creditUsed);
    void realmSet$discountAmount(Double discountAmount);
    void realmSet$id(Integer id);
    void realmSet$overTip(Double overTip);
    void realmSet$payingFor(Integer payingFor);
    void realmSet$paymentType(Integer paymentType);
    void realmSet$principleAmount(Double principleAmount);
    void realmSet$subtotalAmount(Double subtotalAmount);
    void realmSet$tab(Tab tab);
    void realmSet$tabId(Integer tabId);
    void realmSet$taxAmount(Double taxAmount);
    void realmSet$tip(Double tip);
    void realmSet$totalCashbackEarned(Double totalCashbackEarned);
    void realmSet$user(User user);
    void realmSet$userId(Integer userId);
    void realmSet$vatAmount(Double vatAmount);
    void realmSet$venue(Venue venue);
    void realmSet$venueId(Integer venueId);
    void realmSet$venueImageUrl(String venueImageUrl);
    void realmSet$venueName(String venueName);
    void realmSet$vipDiscountAmount(Double vipDiscountAmount);
    void realmSet$vipDiscountRate(Double vipDiscountRate);
}
