/*
 * An immutable holder of three store strings. The constructor is package-private, so only the
 * billing package creates instances, and the amount is kept as text and never parsed here.
 */
package billing;

/**
 * The store's listing of an item: its price as shown, the amount in the local currency and the
 * store's country.
 */
public class SkuDetails {
    private final String price;
    private final String currencyAmount;
    private final String countryCode;

    SkuDetails(String price, String currencyAmount, String countryCode) {
        this.price = price;
        this.currencyAmount = currencyAmount;
        this.countryCode = countryCode;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyAmount() {
        return currencyAmount;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
