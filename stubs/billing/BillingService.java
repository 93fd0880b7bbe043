// Stands in for Google Play's in-app billing service, the store side of the billing helper. No
// store can be reached here, so it answers unpaid: billing is supported, it lists no item details,
// and it holds no purchase unless a test sets one with setPurchase.
package billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingService {
    private static final Map<String, Purchase> purchases = new HashMap<>();
    private static final Set<String> soldTokens = new HashSet<>();

    /**
     * For tests: the store holds purchase as paid for.
     */
    public static void setPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
        soldTokens.add(purchase.getToken());
    }

    /**
     * What the app's server asks the store: whether it sold a purchase with this token. A consumed
     * purchase was still sold.
     */
    public static boolean isPurchaseToken(String token) {
        return soldTokens.contains(token);
    }

    static int isBillingSupported() {
        return BillingResult.RESULT_OK;
    }

    static SkuDetails getSkuDetails(String sku) {
        return null;
    }

    static Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    static int consume(Purchase purchase) {
        return purchases.remove(purchase.getSku()) != null ? BillingResult.RESULT_OK : BillingResult.RESULT_ITEM_NOT_OWNED;
    }
}
