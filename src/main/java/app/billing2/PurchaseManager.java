/*
 * Handles one-time ("inapp") Play Billing products for an activity. It opens a BillingClient,
 * loads existing purchases, acknowledges unacknowledged ones and records them in PurchaseDatabase,
 * then queries details for the configured ids and passes them to a registered listener.
 * setProductListener is the usual entry point, purchase starts the buy flow, and reconnect hands
 * setup to BillingSetupListener. billingClient and purchases are package-visible so that listener
 * can share them, and every connect path swaps in a fresh client.
 */
package app.billing2;

import android.app.Activity;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import de.pelnevan.tools.billing.BillingConstants.PurchaseState;
import de.pelnevan.tools.billing.PurchaseDatabase;

public class PurchaseManager implements PurchasesUpdatedListener {
  static final Logger LOG = Logger.getLogger(PurchaseManager.class.getName());
  private Activity activity;
  /**
   * Replaced by startConnection, purchase and reconnect, and nulled by endConnection only when
   * ready, so callers check both null and isReady.
   */
  BillingClient billingClient;
  private ProductDetailsResponseListener listener;
  private PurchasesUpdatedListener purchaseListener;

  private List productDetails;
  /**
   * Null until a purchase query succeeds with a non-null list; written here and by
   * BillingSetupListener.
   */
  List purchases;

  private List productIds;

  public PurchaseManager(Activity activity, List productIds) {
    this.activity = activity;
    this.productIds = productIds;
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List list) {
    // The purchase listener sees every update first, including failures and null lists, before any
    // acknowledgement starts.
    if (purchaseListener != null) purchaseListener.onPurchasesUpdated(billingResult, list);
    if (list == null) return;
    for (Purchase purchase : (List<Purchase>) list) {
      // Purchases that arrive while the client is missing or not ready are skipped here, so only a
      // later purchase query picks them up.
      if (billingClient != null && billingClient.isReady()) handlePurchase(purchase);
    }
  }

  /**
   * Acts only on unacknowledged purchases in state 1, so a repeat call for an acknowledged
   * purchase does nothing.
   */
  final void handlePurchase(Purchase purchase) {
    if (purchase.isAcknowledged() || purchase.getPurchaseState() != 1) return;

    AcknowledgePurchaseParams ackParams =
        AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();

    // The database row is written inside the acknowledgement callback, using the first product id
    // from getSkus or an empty string if there is none.
    billingClient.acknowledgePurchase(ackParams, billingResult -> {
      PurchaseDatabase.getInstance().addPurchase(purchase.getOrderId(), firstOrEmpty(purchase.getSkus()), PurchaseState.PURCHASED, purchase.getPurchaseTime(), purchase.getPurchaseToken());
    });
  }
  final void queryInAppProducts() {
    List list = new ArrayList();
    for (String id : (List<String>) productIds) {
      list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("inapp").build());
    }
    QueryProductDetailsParams queryParams = QueryProductDetailsParams.newBuilder().setProductList(list).build();
    // productDetails is overwritten before the listener runs, so getProductDetails already
    // reflects this response inside the callback.
    billingClient.queryProductDetailsAsync(queryParams, (billingResult, queryResult) -> {
      this.productDetails = queryResult.getProductDetailsList();
      if (listener != null) {
        listener.onProductDetailsResponse(billingResult, queryResult);
      }
    });
  }

  /**
   * Used by setProductListener. A successful setup chains queryPurchases, which in turn chains
   * queryInAppProducts.
   */
  private void startConnection() {
    billingClient =
        BillingClient.newBuilder(activity).setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
          queryPurchases();
          return;
        }
        LOG.log(Level.WARNING, "Billing setup failed: " + billingResult);
      }
      @Override
      public void onBillingServiceDisconnected() {
        endConnection();
        LOG.log(Level.WARNING, "Billing service disconnected");
      }
    });
  }

  private void launchBillingFlow(ProductDetails productDetails) {
    List productDetailsParamsList =
        Arrays.asList(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails)
                .build()
        );
    BillingFlowParams params =
        BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

    int responseCode = billingClient.launchBillingFlow(activity, params).getResponseCode();
    // Only codes 7, 5 and 3 raise a toast. Any other code, including 0, returns quietly, and the
    // outcome comes later through onPurchasesUpdated.
    switch (responseCode) {
      case 7:
        showError("ITEM_ALREADY_OWNED");
        break;
      case 5:
        showError("DEVELOPER_ERROR");
        break;
      case 3:
        showError("BILLING_UNAVAILABLE");
        break;
      default:
        break;
    }
  }

  private void queryPurchases() {
    // With a missing or not-ready client this is a no-op, so queryInAppProducts is not reached
    // either.
    if (billingClient == null || !billingClient.isReady()) return;

    billingClient.queryPurchasesAsync(
        QueryPurchasesParams.newBuilder().setProductType("inapp").build(),
        (billingResult, purchaseList) -> {
          if (billingResult.getResponseCode() == 0 && purchaseList != null) {
            purchases = purchaseList;
            // The database is cleared only after a successful query, then refilled as each
            // unacknowledged purchase is acknowledged. Purchases already acknowledged are not
            // re-added by this path.
            PurchaseDatabase.getInstance().clear();
            for (Purchase purchase : (List<Purchase>) purchases) handlePurchase(purchase);
          }
          queryInAppProducts();
        });
  }

  private void showError(String msg) {
    LOG.log(Level.WARNING, msg);
    // The text is the errorPrefix string resource, a space, then msg. For example, a prefix of
    // "Error" with code 7 gives "Error ITEM_ALREADY_OWNED".
    Toast.makeText(activity, activity.getResources().getText(StringIds.errorPrefix) + " " + msg, Toast.LENGTH_LONG).show();
  }

  public void purchase(ProductDetails productDetails, PurchasesUpdatedListener listener) {
    // The listener is stored before connecting, so it also receives later updates. With a ready
    // client the flow starts at once; otherwise a new client is built and the flow starts from its
    // setup callback.
    this.purchaseListener = listener;
    if (billingClient != null && billingClient.isReady()) {
      launchBillingFlow(productDetails);
      return;
    }
    billingClient =
        BillingClient.newBuilder(activity).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build();
    billingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == 0) {
          launchBillingFlow(productDetails);
        } else if (billingResult.getResponseCode() == 3) {
          showError("Billing not available!");
          LOG.log(Level.WARNING, "Billing not available " + billingResult);
        } else {
          LOG.log(Level.WARNING, "billingSetupFinished failed with code" + billingResult);
        }
      }
      @Override
      public void onBillingServiceDisconnected() {
        endConnection();
        LOG.log(Level.WARNING, "Billing service disconnected");
      }
    });
  }

  /**
   * Three cases: with no client, it connects from scratch; a client that is not ready is ended and
   * rebuilt; a ready client just re-runs the purchase and product queries.
   */
  public void setProductListener(ProductDetailsResponseListener listener) {
    this.listener = listener;
    if (billingClient == null) {
      startConnection();
    } else if (!billingClient.isReady()) {
      billingClient.endConnection();
      startConnection();
    } else {
      queryPurchases();
    }
  }

  /**
   * Builds a new client without ending the current one. On success, BillingSetupListener then runs
   * the purchase and product queries.
   */
  public void reconnect() {
    billingClient =
        BillingClient.newBuilder(activity).setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build();
    billingClient.startConnection(new BillingSetupListener(this));
  }

  public void endConnection() {
    // A client that exists but is not ready is neither ended nor cleared.
    if (billingClient != null && billingClient.isReady()) {
      billingClient.endConnection();
      billingClient = null;
    }
  }

  public List getProductDetails() {
    return productDetails;
  }

  public List getPurchases() {
    return purchases;
  }

  /**
   * Returns the first element cast to String, or an empty string for a null or empty list.
   */
  public String firstOrEmpty(ArrayList list) {
    if (list == null || list.isEmpty()) {
      return "";
    }
    return (String) list.get(0);
  }

}
