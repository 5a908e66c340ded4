/*
 * Displays the user's subscription purchases or, when there are none, the subscription offers, and
 * reflects billing events in status texts. onCreate creates a SubscriptionManager and connects it
 * with a listener, and most callbacks end in refreshContent. refreshContent reads the manager's
 * lists and fills the one ListView with either purchase rows or offer rows, each kind with its own
 * click handler. Both handlers turn a clicked row into a position and index the same manager list
 * that fed the adapter, so the two orders must stay aligned. onDestroy disconnects the manager.
 */
package de.pelnevan.tools.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.billing.BillingManager;

import app.billing2.BillingListener;
import app.billing2.BrowserUtils;
import app.billing2.LayoutIds;
import app.billing2.StringIds;
import app.billing2.StringIds2;
import app.billing2.SubscriptionManager;
import app.billing2.ViewIds;

import app.ui.ProductAdapter;
import app.ui.PurchaseAdapter;

/**
 * Shows the subscription purchases of the user or, if there are none, the available subscription
 * offers.
 * <p>
 * Clicking an offer starts the subscription, clicking a purchase opens its subscription settings
 * in the Play Store. The billing state is reflected in the status text views.
 */
public class InAppSubscriptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared by all instances; messages go to java.util.logging under this class name.
     */
    private static final Logger LOGGER =
            Logger.getLogger(InAppSubscriptionActivity.class.getName());

    private ListView listView;
    TextView headerText;
    TextView subscriptionStatusText,
            plusStatusText,
            statusText;
    /**
     * Root content view, invalidated when product details with offers arrive.
     */
    View contentView;
    private PurchaseAdapter subscriptionAdapter;
    /**
     * Created in onCreate; refreshContent and onDestroy check it for null, but the click handlers
     * and the refresh menu item use it directly.
     */
    private SubscriptionManager billingHelper;
    /**
     * Written by the billing listener callbacks; no method here reads them.
     */
    boolean plusVersionFound = false,
    hasActiveSubscription = false;

    /**
     * Rebuilds the list from the manager's current data. Called from listener callbacks, so all
     * view work is wrapped in runOnUiThread. Purchases are shown if there are any, offers
     * otherwise, and a toast if neither exists.
     */
    private void refreshContent() {
        runOnUiThread(() -> {
            LOGGER.log(Level.INFO, "createAndSetAdapter()");
            if (billingHelper == null) {
                LOGGER.log(Level.WARNING, "Billing helper is null; aborting UI update");
                return;
            }
            List<Purchase> subscriptionPurchases = billingHelper.getSubscriptionPurchases();
            billingHelper.getInAppPurchases();
            List<ProductDetails> productDetailsList =
                    billingHelper.getProductDetails();
            List<ProductDetails.SubscriptionOfferDetails> offerList = billingHelper.getOfferDetails();

            // Purchases win over offers: with 1 purchase and 3 offers, only the purchase row is
            // shown and clicks go to onClickManageAbo.
            if (subscriptionPurchases != null && !subscriptionPurchases.isEmpty()) {
                // Subscription purchases take priority
                LOGGER.log(Level.INFO, "Showing subscription purchases (" + subscriptionPurchases.size() + ")");
                subscriptionAdapter = new PurchaseAdapter(this, LayoutIds.itemLayout, subscriptionPurchases);
                listView.setAdapter(subscriptionAdapter);
                subscriptionAdapter.setClickListener(this::onClickManageAbo);
            } else if (productDetailsList != null && !productDetailsList.isEmpty() && offerList != null && !offerList.isEmpty()) {
                // Show all offers of the first product
                LOGGER.log(Level.INFO, "Showing product offers (products=" + productDetailsList.size() + ", offers=" + offerList.size() + ")");
                // Only the product at index 0 is shown. The offers come from getOfferDetails, the
                // same list onClick indexes, so row N starts offer N.
                ProductAdapter productAdapter = new ProductAdapter(this, LayoutIds.itemLayout,
                        productDetailsList.get(0), offerList);
                productAdapter.setClickListener(this::onClick);
                // The swap runs in a posted runnable on the list's message queue. Clearing the
                // adapter first and then invalidating makes every visible row be rebuilt from the
                // new adapter.
                listView.post(() -> {
                    listView.setAdapter(null);
                    listView.setAdapter(productAdapter);
                    productAdapter.notifyDataSetChanged();
                    listView.invalidateViews();
                });
            } else {
                // No product details and no purchases available
                // Show a toast and do not set any data to the listview
                LOGGER.log(Level.FINE, "No product info or purchases available");
                // The list keeps whatever adapter it had before, so earlier rows stay visible
                // under the toast.
                Toast.makeText(this, getText(StringIds2.noProductInfoText), Toast.LENGTH_LONG)
                        .show();
            }
        });
    }

    /**
     * Open Play Store subscription settings for this package and product.
     *
     * @param context   Context
     * @param productId Product Id, obtained from the purchase
     */
    private void openSubscriptionSettings(final Activity context, String productId) {
        // The product id is URL-encoded because it becomes a query value. The package name is
        // appended as is.
        String url =
                "https://play.google.com/store/account/subscriptions?sku="
                        + Uri.encode(productId)
                        + "&package="
                        + context.getPackageName();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Pins the intent to the store app so the link opens there rather than in a browser.
        intent.setPackage("com.android.vending");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Without the package any app that handles the URL may open it. If none exists, this
            // second ActivityNotFoundException is not caught.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    // Click listener for an offer item: starts the subscription for the clicked offer
    @Override
    public void onClick(View v) {
        // Position lookup: the row's position tag is used first. Without it, the code climbs the
        // parent chain to the view whose parent is the ListView and asks the list for that row's
        // position.
        Object posTag = v.getTag(ViewIds.positionTagId);
        Integer position = null;
        if (posTag instanceof Integer) {
            position = (Integer) posTag;
        }
        if (position == null) {
            View listItem = (View) v.getParent();
            // Example: a button in a LinearLayout row; the row's parent is listView, so the loop
            // stops at once and the row's position is used.
            while (listItem != null && listItem.getParent() instanceof View && listItem.getParent() != listView) {
                listItem = (View) listItem.getParent();
            }
            position = listView.getPositionForView(listItem != null ? listItem : v);
        }
        // getPositionForView returns INVALID_POSITION (-1) when the view is not part of the list.
        if (position == AdapterView.INVALID_POSITION) {
            LOGGER.log(Level.WARNING, "Click ignored: no valid position (tag missing?)");
            return;
        }
        List<ProductDetails.SubscriptionOfferDetails> offers =
                billingHelper.getOfferDetails();
        // Checked against the current offer list, which may have changed since the adapter was
        // built.
        if (position < 0 || position >= offers.size()) {
            LOGGER.log(Level.WARNING, "Click ignored: position out of bounds (" + position + " / " + offers.size() + ")");
            return;
        }
        ProductDetails.SubscriptionOfferDetails offer = (ProductDetails.SubscriptionOfferDetails) offers.get(position);
        billingHelper.subscribe(offer);
    }

    // Click listener for a purchase item: opens the subscription settings of the purchased product
    public void onClickManageAbo(View v) {
        // Same position lookup as onClick, but it indexes the subscription purchases instead of
        // the offers.
        Object posTag = v.getTag(ViewIds.positionTagId);
        Integer position = null;
        if (posTag instanceof Integer) {
            position = (Integer) posTag;
        }
        if (position == null) {
            View listItem = (View) v.getParent();
            while (listItem != null && listItem.getParent() instanceof View && listItem.getParent() != listView) {
                listItem = (View) listItem.getParent();
            }
            position = listView.getPositionForView(listItem != null ? listItem : v);
        }
        if (position == AdapterView.INVALID_POSITION) {
            LOGGER.log(Level.WARNING, "Click ignored: no valid position (tag missing?)");
            return;
        }
        List<Purchase> purchases = billingHelper.getSubscriptionPurchases();
        // Guards against a list that shrank after the adapter was set, e.g. a position of 2
        // against 2 purchases.
        if (position < 0 || position >= purchases.size()) {
            LOGGER.log(Level.WARNING, "Click ignored: position out of bounds (" + position + " / " + purchases.size() + ")");
            return;
        }
        Purchase purchase = (Purchase) purchases.get(position);
        // Only the first entry of getProducts() is passed on to the settings page.
        String productId = (String) purchase.getProducts().get(0);
        openSubscriptionSettings(this, productId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All views are looked up before connect, because the listener callbacks write to them.
        setContentView(LayoutIds.subscriptionLayout);
        listView = findViewById(ViewIds.listViewId);
        headerText = findViewById(ViewIds.headerTextId);
        subscriptionStatusText = findViewById(ViewIds.subscriptionStatusTextId);
        plusStatusText = findViewById(ViewIds.plusStatusTextId);
        statusText = findViewById(ViewIds.statusTextId);
        contentView = findViewById(ViewIds.contentViewId);
        billingHelper = new SubscriptionManager(this);
        billingHelper.connect(
                this,
                new BillingListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        statusText.setText("Billing setup finished");
                        // Setup completion is the first point where the manager's lists can be
                        // read, so the list is filled here.
                        refreshContent();
                    }

                    @Override
                    public void onBillingDisconnected() {
                        statusText.setText("Billing Service disconnected");
                    }

                    // A purchase update sets the plus flag, shows a toast and redraws the list.
                    @Override
                    public void onPurchaseUpdated(Purchase purchase) {
                        plusStatusText.setText("Plus version found");
                        plusVersionFound = true;
                        Toast.makeText(
                                InAppSubscriptionActivity.this,
                                getText(StringIds2.plusVersionFoundText),
                                Toast.LENGTH_LONG).show();
                        refreshContent();
                    }

                    @Override
                    public void onPurchasesCleared() {
                        plusStatusText.setText("No Plus version found");
                        plusVersionFound = false;
                    }

                    @Override
                    public void onPurchaseCancelled(Purchase purchase) {
                        refreshContent();
                        subscriptionStatusText.setText("Active subscription");
                        hasActiveSubscription = true;
                    }

                    @Override
                    public void onPurchasePending(Purchase purchase) {
                        plusStatusText.setText("Purchase acknowledged");
                        hasActiveSubscription = true;
                        refreshContent();
                    }

                    @Override
                    public void onPurchaseQueryDone() {
                        refreshContent();
                        subscriptionStatusText.setText("No active subscription");
                        hasActiveSubscription = false;
                    }

                    // Only the first product is inspected. The list is refreshed only when that
                    // product has offers; otherwise the product id is logged. An empty product
                    // list does nothing.
                    @Override
                    public void onPurchasesQueried(List<ProductDetails> products) {
                        if (!products.isEmpty()) {
                            ProductDetails terminal = products.get(0);
                            SubscriptionManager.logProductDetails(terminal);
                            terminal.getTitle();
                            List<ProductDetails.SubscriptionOfferDetails> offers =
                                    terminal.getSubscriptionOfferDetails();
                            if (offers != null && !offers.isEmpty()) {
                                ProductDetails.PricingPhases pricingPhases = offers.get(0).getPricingPhases();
                                if (pricingPhases != null && !pricingPhases.getPricingPhaseList().isEmpty()) {
                                    ProductDetails.PricingPhase base = pricingPhases.getPricingPhaseList().get(0);
                                }
                                contentView.invalidate();
                                refreshContent();
                                return;
                            }
                            LOGGER.log(Level.FINE, "No subscription offers on product: " + terminal.getProductId());
                        }
                    }

                    @Override
                    public void onBillingError(int billingResponseCode) {
                        // Only the status text changes; the list keeps its current content.
                        statusText.setText("Billing setup failed");
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(StringIds.stringIdThird, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Releases the billing connection opened in onCreate.
        super.onDestroy();
        if (billingHelper != null) {
            billingHelper.disconnect();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Help gets its purchase description from the BillingManager singleton, not from
        // billingHelper.
        if (item.getItemId() == ViewIds.helpItemId) {
            HelpActivity.launchHelp(
                    this,
                    BillingManager.getInstance(this).describePurchases(),
                    "",
                    new String[]{""});
        } else if (item.getItemId() == ViewIds.refreshItemId) {
            // Only asks the manager to reload; nothing is read back here.
            billingHelper.refreshPurchases();
        } else if (item.getItemId() == ViewIds.screenshotItemId) {
            BrowserUtils.shareScreenshot(
                    this, getWindow().getDecorView().getRootView(), "Screenshot", "");
        }
        // The superclass result is returned for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }
}
