/*
 * Declares the callbacks through which billing events reach an implementer: setup finished or
 * disconnected, product query results and their completion, purchase updates, pending or cancelled
 * purchases, error codes, and clearing of purchases.
 */
package app.billing2;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Callback interface for billing events.
 */
public interface BillingListener {
    void onBillingSetupFinished(BillingResult result);
    void onBillingDisconnected();
    void onPurchasesQueried(List<ProductDetails> purchases);
    void onPurchaseQueryDone();
    void onPurchaseUpdated(Purchase purchase);
    void onPurchasePending(Purchase purchase);
    void onPurchaseCancelled(Purchase purchase);
    void onBillingError(int responseCode);
    void onPurchasesCleared();
}
