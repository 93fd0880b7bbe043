/*
 * Fronts BillingService. startSetup, launchPurchaseFlow and consumeAsync post their work to a
 * main-looper Handler and report through the listener interfaces. queryInventory calls the service
 * directly and throws BillingException. The one shared handler is what dispose clears, dropping
 * work that is still queued. No method checks that setup has finished first.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * In-app billing helper: sets up the store's billing service, buys and consumes items, and
 * queries item details. Results come back on the main looper, after the calling method has
 * returned.
 */
public class BillingHelper {

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    /**
     * Bound to the main looper, so every listener runs on the UI thread even when the method was
     * called from another thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The store answers unsigned, so the public key is not used to check a signature.
     */
    public BillingHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        // The support check runs inside the posted runnable on the main thread, not in the caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int response = BillingService.isBillingSupported();
                listener.onSetupFinished(new BillingResult(response,
                        response == BillingResult.RESULT_OK ? "Setup successful." : "Billing unavailable."));
            }
        });
    }

    /**
     * The store hands back the purchase of sku if one has been paid for; otherwise nothing was
     * paid, and the result is cancelled.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnPurchaseFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Purchase purchase = BillingService.getPurchase(sku);
                // In the cancelled case the listener also gets a null Purchase, so listeners
                // should check the result before reading info.
                if (purchase == null) {
                    listener.onPurchaseFinished(new BillingResult(BillingResult.RESULT_USER_CANCELED, "User cancelled."), null);
                } else {
                    listener.onPurchaseFinished(new BillingResult(BillingResult.RESULT_OK, "Success."), purchase);
                }
            }
        });
    }

    /**
     * The store answers without an activity of its own, so no activity result is the helper's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Runs on the calling thread and returns at once, unlike the other service calls.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
        Inventory inventory = new Inventory();
        // With querySkuDetails false, moreSkus is never read and an empty inventory comes back.
        if (querySkuDetails) {
            for (String sku : moreSkus) {
                SkuDetails details = BillingService.getSkuDetails(sku);
                if (details == null) {
                    // The first sku without details ends the whole query, and the details gathered
                    // so far are discarded with the inventory.
                    throw new BillingException(new BillingResult(BillingResult.RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku));
                }
                inventory.addSkuDetails(sku, details);
            }
        }
        return inventory;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The service's response code is passed on unchanged. Only the message depends on
                // whether it is OK.
                int response = BillingService.consume(purchase);
                // The listener may be null here, and the consume still happens.
                if (listener != null) {
                    listener.onConsumeFinished(purchase, new BillingResult(response,
                            response == BillingResult.RESULT_OK ? "Consumed." : "Item not owned."));
                }
            }
        });
    }

    /**
     * No result is delivered after this.
     */
    public void dispose() {
        // Passing null removes every runnable this handler has queued but not yet run. A runnable
        // that is already running is not stopped.
        handler.removeCallbacksAndMessages(null);
    }
}
