/*
 * Maps each queried sku to its SkuDetails. Only the billing package fills it, and getSkuDetails
 * returns null for an sku that was not queried.
 */
package billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What queryInventory found: the details of the items asked for.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    void addSkuDetails(String sku, SkuDetails details) {
        skuDetails.put(sku, details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
