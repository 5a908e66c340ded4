package app.billing2;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.h_2;

import java.util.List;

/**
 * Callback interface for billing events.
 */
public interface BillingListener {
    void onBillingSetupFinished(h_2 result);
    void onBillingDisconnected();
    void onPurchasesQueried(List<Purchase> purchases);
    void onPurchaseQueryDone();
    void onPurchaseUpdated(Purchase purchase);
    void onPurchasePending(Purchase purchase);
    void onPurchaseCancelled(Purchase purchase);
    /**
     * Receives a bare response code, not a result object like onBillingSetupFinished.
     */
    void onBillingError(int responseCode);
    void onPurchasesCleared();
}
