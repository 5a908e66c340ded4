/*
 * Callback for PurchaseManager.reconnect. When setup succeeds (code 0), it loads one-time
 * purchases into the manager's shared purchases list and acknowledges any in state 1 that are
 * still unacknowledged. It then asks the manager for product details. A failed setup only logs,
 * and a disconnect ends the manager's connection.
 */
package app.billing2;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;
import java.util.logging.Level;

class BillingSetupListener implements BillingClientStateListener {

  final PurchaseManager manager;

  BillingSetupListener(PurchaseManager manager) {
    this.manager = manager;
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    if (billingResult.getResponseCode() != 0) {
      PurchaseManager.LOG.log(Level.WARNING, "Billing setup failed with code: " + billingResult.getResponseCode());
      return;
    }
    manager.billingClient.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build(),
        (queryResult, purchaseList) -> {
          if (queryResult.getResponseCode() == 0 && purchaseList != null) {
            manager.purchases = purchaseList;
            for (Purchase purchase : (List<Purchase>) manager.purchases) {
              if (!purchase.isAcknowledged() && purchase.getPurchaseState() == 1) {
                manager.handlePurchase(purchase);
              }
            }
          }
          // Runs even when the query fails or returns null. Unlike PurchaseManager.queryPurchases,
          // this path leaves PurchaseDatabase uncleared.
          manager.queryInAppProducts();
        });
  }

  @Override
  public void onBillingServiceDisconnected() {
    manager.endConnection();
    PurchaseManager.LOG.log(Level.WARNING, "Billing service disconnected");
  }

}
