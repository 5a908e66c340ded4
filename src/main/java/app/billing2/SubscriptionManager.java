/*
 * Drives Play Billing for one subscription product plus one-time purchases on behalf of a
 * BillingListener. connect builds the client with this object as the purchase-update listener.
 * Once setup succeeds, it fires three independent async queries (subscription purchases, in-app
 * purchases and subscription product details), each caching its list in a field and reporting to
 * the listener. subscribe re-fetches product details and launches the flow for a chosen offer, and
 * new purchases come back through onPurchasesUpdated to be acknowledged. Static helpers turn
 * billing periods such as P1M into display text and log product and price data.
 */
package app.billing2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubscriptionManager implements PurchasesUpdatedListener {
  private static final String TAG = "w3.k";
  private static final Logger LOG = Logger.getLogger(SubscriptionManager.class.getName());

  /**
   * Replaced by connect, so flows launch from the most recently connected activity.
   */
  private Activity activity;
  /**
   * Null until connect; subscribe uses it without a check, so connect must run first.
   */
  private BillingClient billingClient;
  private BillingListener listener;
  /**
   * Holds details from the last successful, non-empty product query; null before that.
   */
  private List productDetails;
  private List subscriptionPurchases;
  private List inAppPurchases;

  public SubscriptionManager(Activity activity) {
    this.activity = activity;
  }

  private void querySubscriptions() {
    QueryPurchasesParams params =
        QueryPurchasesParams.newBuilder()
            .setProductType("subs")
            .build();

    // Only the returned list is examined; the result code is not checked.
    billingClient.queryPurchasesAsync(
        params,
        new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
            // An empty or null list reports onPurchaseQueryDone and leaves any earlier
            // subscriptionPurchases in place.
            if (list == null || list.isEmpty()) {
              if (listener != null) {
                listener.onPurchaseQueryDone();
              }
              return;
            }
            subscriptionPurchases = list;
            for (Purchase purchase : (List<Purchase>) list) {
              // Acknowledged purchases in state 1 go to onPurchaseCancelled, and unacknowledged
              // ones in state 1 are acknowledged. Other states are only cached.
              if (purchase.getPurchaseState() == 1 && purchase.isAcknowledged()) {
                LOG.log(Level.INFO, "Product details: " + purchase.getOrderId());
                LOG.log(Level.INFO, "Product details: " + purchase.getOriginalJson());
                if (listener != null) {
                  listener.onPurchaseCancelled(purchase);
                }
              } else if (purchase.getPurchaseState() == 1) {
                LOG.log(Level.WARNING, "Purchase not acknowledged " + purchase.getOriginalJson());
                acknowledgePurchase(purchase);
              }
            }
          }
        });
  }

  private void queryProductDetails() {
    List productIds =
        Arrays.asList(
            "plus_subscription_recurring",
            "does_not_exist"
            );

    List products = new ArrayList();
    for (String productId : (List<String>) productIds) {
      products.add(
          QueryProductDetailsParams.Product.newBuilder()
              .setProductId(productId)
              .setProductType("subs")
              .build());
    }

    QueryProductDetailsParams params =
        QueryProductDetailsParams.newBuilder().setProductList(products).build();

    billingClient.queryProductDetailsAsync(
        params,
        new ProductDetailsResponseListener() {
          @Override
          public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
            List productDetailsList = productDetailsResult.getProductDetailsList();

            // On a failed response or null list, no listener method runs and productDetails keeps
            // its previous value.
            if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
              if (!productDetailsList.isEmpty()) {
                productDetails = productDetailsList;
                // Each product's title and the first price of every offer are logged before the
                // listener gets the full list.
                for (ProductDetails prod : (List<ProductDetails>) productDetailsList) {
                  logProductDetails(prod);
                  logPricingPhases(prod.getSubscriptionOfferDetails());
                }
                if (listener != null) {
                  listener.onPurchasesQueried(productDetailsList);
                }
              } else {
                if (listener != null) {
                  listener.onPurchaseQueryDone();
                }
              }
            }
          }
        });
  }

  private void queryInAppPurchases() {
    QueryPurchasesParams params =
        QueryPurchasesParams.newBuilder()
            .setProductType("inapp")
            .build();

    billingClient.queryPurchasesAsync(
        params,
        new PurchasesResponseListener() {
          @Override
          public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
            // With no in-app purchases the listener gets onPurchasesCleared, and inAppPurchases
            // keeps its earlier value.
            if (list == null || list.isEmpty()) {
              if (listener != null) {
                listener.onPurchasesCleared();
              }
              return;
            }

            inAppPurchases = list;
            for (Purchase purchase : (List<Purchase>) list) {
              // Acknowledged purchases in state 1 are reported through onPurchaseUpdated.
              // Unacknowledged ones are acknowledged first and reach the listener through
              // onPurchasePending instead.
              if (purchase.getPurchaseState() == 1 && purchase.isAcknowledged()) {
                LOG.log(Level.INFO, "isAcknowledged Product details: " + purchase.getOrderId());
                if (listener != null) {
                  listener.onPurchaseUpdated(purchase);
                }
              } else if (purchase.getPurchaseState() == 1) {
                LOG.log(Level.WARNING, "Purchase not acknowledged " + purchase.getOriginalJson());
                acknowledgePurchase(purchase);
              }
            }
          }
        });
  }

  private void acknowledgePurchase(Purchase purchase) {
    // Repeats the state check so callers may pass any purchase; acknowledged or non-purchased
    // items are ignored.
    if (!purchase.isAcknowledged() && purchase.getPurchaseState() == 1) {
      AcknowledgePurchaseParams ackPurchaseParams =
          AcknowledgePurchaseParams.newBuilder()
              .setPurchaseToken(purchase.getPurchaseToken())
              .build();

      billingClient.acknowledgePurchase(
          ackPurchaseParams,
          new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
              // Runs once the acknowledge request completes, then hands the purchase to
              // onPurchasePending.
              LOG.log(Level.INFO, "Acknowledged Product details: " + purchase.getOrderId());

              if (listener != null) {
                listener.onPurchasePending(purchase);
              }
            }
          });
    }
  }

  public static String formatPriceAndPeriod(Context context, String formattedPrice, String billingPeriod) {
    String period = getPeriodText(context, billingPeriod);
    // With a null price only the period text is returned. For example, "$4.99" with "P1M" gives
    // "$4.99 / 1 month" when no matching resource exists.
    return formattedPrice == null ? period : formattedPrice + " / " + period;
  }

  public static String getPeriodText(Context context, String billingPeriod) {
    if (billingPeriod == null || billingPeriod.isEmpty()) {
      return "";
    }

    // P1M looks up the string resource period_p1m. A resource id of 0 means none exists, so
    // formatBillingPeriod builds the text.
    String resourceName = "period_" + billingPeriod.toLowerCase();
    Resources resources = context.getResources();
    int resId = resources.getIdentifier(resourceName, "string", context.getPackageName());

    return resId != 0 ? resources.getString(resId) : formatBillingPeriod(billingPeriod);
  }

  private void handlePrepaidPurchase(Purchase purchase) {
    // The toast shows for every purchase in state 1; acknowledgePurchase then acts only on
    // unacknowledged ones.
    if (purchase.getPurchaseState() == 1) {
      Toast.makeText(activity, "Prepaid subscription purchased successfully!", Toast.LENGTH_SHORT).show();
      if (!purchase.isAcknowledged() && purchase.getPurchaseState() == 1) {
        acknowledgePurchase(purchase);
      }
    }
  }

  // Re-queries purchases and product details when the client is connected
  public void refreshPurchases() {
    // Does nothing before connect or while the client is not ready.
    if (billingClient != null && billingClient.isReady()) {
      querySubscriptions();
      queryInAppPurchases();
      queryProductDetails();
    }
  }

  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List list) {
    // Failures and null lists only log the code; the listener is not told.
    if (billingResult.getResponseCode() == 0 && list != null) {
      for (Purchase purchase : (List<Purchase>) list) {
        handlePrepaidPurchase(purchase);
      }
    } else {
      Log.e("BillingClient", "Error code: " + billingResult.getResponseCode());
    }
  }

  public void connect(Activity activity, BillingListener billingListener) {
    this.activity = activity;
    this.listener = billingListener;
    // Each call builds a new client and replaces the field without ending the previous one.
    billingClient =
        BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build();

    billingClient.startConnection(
        new BillingClientStateListener() {
          @Override
          public void onBillingSetupFinished(BillingResult billingResult) {
            if (billingResult.getResponseCode() == 0) {
              // These queries are asynchronous, so onBillingSetupFinished can reach the listener
              // before any of their results.
              querySubscriptions();
              queryInAppPurchases();
              queryProductDetails();
              if (listener != null) {
                LOG.log(Level.INFO, "onBillingSetupFinished");
                listener.onBillingSetupFinished(billingResult);
              }
            } else {
              if (listener != null) {
                LOG.log(Level.WARNING, "onBillingSetupFailed");
                listener.onBillingError(billingResult.getResponseCode());
              }
            }
          }

          @Override
          public void onBillingServiceDisconnected() {
            // A disconnect is only reported; nothing reconnects here.
            if (listener != null) {
              LOG.log(Level.INFO, "onBillingServiceDisconnected");
              listener.onBillingDisconnected();
            }
          }
        });
  }

  public void disconnect() {
    if (billingClient != null) {
      // The field keeps the ended client, so refreshPurchases stays a no-op until connect runs
      // again.
      billingClient.endConnection();
    }
  }

  public List getInAppPurchases() {
    // Never null: returns an empty fixed-size list when nothing has been cached yet.
    return inAppPurchases != null
        ? inAppPurchases
        : Arrays.asList(new Purchase[0]);
  }

  public List getProductDetails() {
    return productDetails;
  }

  public List getOfferDetails() {

    // Offers come only from the first cached product; before any product query this is an empty
    // list.
    return productDetails != null ? ((ProductDetails) productDetails.get(0)).getSubscriptionOfferDetails() : Arrays.asList(new ProductDetails.SubscriptionOfferDetails[0]);
  }

  public List getSubscriptionPurchases() {
    return subscriptionPurchases != null
        ? subscriptionPurchases
        : Arrays.asList(new Purchase[0]);
  }

  public static void logProductDetails(ProductDetails details) {
    String type = details.getProductId();
    String title = details.getTitle();
    String description = details.getDescription();
    LOG.log(Level.INFO, "ProductDetails = " + type + " " + title + " " + description);
  }

  public static void logPricingPhases(List phases) {
    // For each offer, only the formatted price of its first pricing phase is logged.
    if (!phases.isEmpty()) {
      Iterator iterator = phases.iterator();
      while (iterator.hasNext()) {
        ProductDetails.SubscriptionOfferDetails detail = (ProductDetails.SubscriptionOfferDetails) iterator.next();
        ProductDetails.PricingPhases phaseList = detail.getPricingPhases();
        List pricingPhases = phaseList.getPricingPhaseList();
        if (!pricingPhases.isEmpty()) {
          ProductDetails.PricingPhase phase = (ProductDetails.PricingPhase) pricingPhases.get(0);
          String price = phase.getFormattedPrice();
          LOG.log(Level.INFO, "PricingPhase = " + price);
        }
      }
    }
  }

  public static String formatBillingPeriod(String billingPeriod) {
    try {
      // Accepts one number and one unit, so P3M gives "3 months" and p1w gives "1 week". Combined
      // periods like P1Y2M do not match and are returned unchanged.
      Pattern pattern = Pattern.compile("P(\\d+)([DWMY])");
      Matcher matcher = pattern.matcher(billingPeriod.toUpperCase());

      if (matcher.matches()) {
        // A number too large for an int throws NumberFormatException, which is logged before the
        // raw period is returned.
        int amount = Integer.parseInt(matcher.group(1));
        char unit = matcher.group(2).charAt(0);

        switch (unit) {
          case 'D':
            return amount == 1 ? "1 day" : amount + " days";
          case 'W':
            return amount == 1 ? "1 week" : amount + " weeks";
          case 'M':
            return amount == 1 ? "1 month" : amount + " months";
          case 'Y':
            return amount == 1 ? "1 year" : amount + " years";
        }
      }
    } catch (Exception e) {
      Log.w(TAG, "Failed to parse billingPeriod: " + billingPeriod, e);
    }

    return billingPeriod;
  }

  /**
   * The offer's token picks the plan, while product details are fetched again rather than read
   * from productDetails. Any failure is only logged.
   */
  public void subscribe(ProductDetails.SubscriptionOfferDetails offer) {
    List productIds =
        Arrays.asList(
            "plus_subscription_recurring"
            );

    List products = new ArrayList();
    for (String productId : (List<String>) productIds) {
      products.add(
          QueryProductDetailsParams.Product.newBuilder()
              .setProductId(productId)
              .setProductType("subs")
              .build());
    }

    QueryProductDetailsParams params =
        QueryProductDetailsParams.newBuilder().setProductList(products).build();

    billingClient.queryProductDetailsAsync(
        params,
        new ProductDetailsResponseListener() {
          @Override
          public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
            List productDetailsList = productDetailsResult.getProductDetailsList();
            if (billingResult.getResponseCode() == 0 && productDetailsList != null) {
              if (!productDetailsList.isEmpty()) {
                // Only the first returned product is used, paired with the offer passed to
                // subscribe.
                ProductDetails productDetail = (ProductDetails) productDetailsList.get(0);
                launchSubscriptionFlow(productDetail, offer);
              } else {
                LOG.log(Level.WARNING, "No product for purchase found");
              }
            } else {
              LOG.log(Level.WARNING, "Can not query product details error code" + billingResult.getResponseCode());
            }
          }
        });
  }

  /**
   * The launch result is not inspected; the outcome arrives later through onPurchasesUpdated.
   */
  private void launchSubscriptionFlow(ProductDetails productDetails, ProductDetails.SubscriptionOfferDetails selectedOfferDetails) {
    ArrayList productDetailsParamsList = new ArrayList();
    productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
    .setOfferToken(selectedOfferDetails.getOfferToken())
        .build());

    BillingFlowParams params =
        BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();

    // Launch the billing flow
    billingClient.launchBillingFlow(activity, params);
  }

}
