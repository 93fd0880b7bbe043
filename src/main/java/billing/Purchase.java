/*
 * An immutable pair of the bought sku and its purchase token, as the service returns it and
 * consumeAsync passes it back.
 */
package billing;

/**
 * An item bought in the store, with the token the app's server verifies.
 */
public class Purchase {
    private final String sku;
    private final String token;

    public Purchase(String sku, String token) {
        this.sku = sku;
        this.token = token;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }
}
