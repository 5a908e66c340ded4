package de.pelnevan.tools.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.billing2.BrowserUtils;
import app.billing2.DeviceIdUtils;
import de.pelnevan.tools.R;
import de.pelnevan.tools.billing.BillingConstants;
import de.pelnevan.tools.billing.BillingKeys;
import de.pelnevan.tools.billing.PurchaseDatabase;
import de.pelnevan.tools.callback.PurchaseCallback;
import de.pelnevan.tools.iab.util.BillingHelper;
import de.pelnevan.tools.iab.util.BillingResult;
import de.pelnevan.tools.iab.util.Inventory;
import de.pelnevan.tools.iab.util.Purchase;
import de.pelnevan.tools.iab.util.SkuDetails;

import java.util.Arrays;
import java.util.List;

/**
 * This class performs purchases
 */
public class InAppPurchaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Purchase listener
     */
    private static PurchaseCallback purchaseListener;
    /**
     * Purchase in progress?
     */
    private static boolean purchaseInProgress = false;
    /**
     * Instance of helper class for billing
     */
    private BillingHelper billingHelper = null;
    /**
     * SKUs to load from Google Play
     */
    private List<String> skus;
    /**
     * Payload to add to transactions
     */
    private String payload = "";
    /**
     * Ids of test device for ads
     */
    private String[] testDevices;
    /**
     * Advertising id of this device
     */
    private String advertisingId;
    /**
     * Inventory
     */
    private Inventory inventory;
    /**
     * Adapter for populating ListView
     */
    private PurchaseItemsAdapter itemsAdapter;
    /**
     * ListView
     */
    private ListView itemsList;
    /**
     * OnInventoryFinishedListener for the purchaser helper
     */
    BillingHelper.OnInventoryFinishedListener inventoryListener = new BillingHelper.OnInventoryFinishedListener() {

        /**
         * Handle inventory
         *
         * @param result BillingResult
         * @param inv Inventory
         */
        @Override
        public void onInventoryFinished(BillingResult result,
                                        Inventory inv) {
            if (result.isFailure()) {
                // Handle failure to query inventory
                Toast.makeText(InAppPurchaseActivity.this, getResources().getText(R.string.purchase_dialog_inventory_error), Toast.LENGTH_LONG).show();
            } else {
                inventory = inv;
                // The local database is rebuilt from scratch. After clear it holds exactly the
                // purchases in this inventory, so any the store no longer returns are dropped.
                final List<Purchase> purchaseList = inventory.getAllPurchases();

                // Refresh purchase state in local database
                PurchaseDatabase.getInstance().clear();
                for (Purchase purchase : purchaseList) {
                    PurchaseDatabase.getInstance().addPurchase(purchase.getOrderId(), purchase.getSku(), BillingConstants.PurchaseState.fromValue(purchase.getPurchaseState()), purchase.getPurchaseTime(), purchase.getToken());
                }
                showInventory(inv);
            }
        }
    };

    /**
     * OnPurchaseFinishedListener for the purchaser helper
     */
    BillingHelper.OnPurchaseFinishedListener purchaseFinishedListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult result,
                                       Purchase info) {
            // This is reset first, so both the failure and success paths end the in-progress state
            // set in onClick.
            purchaseInProgress = false;

            // On failure the error is shown and the activity closes.
            if (result.isFailure()) {
                showPurchaseError(result.getMessage());
                finish();
            } else {

                Toast.makeText(InAppPurchaseActivity.this, getResources().getText(R.string.purchase_dialog_success), Toast.LENGTH_LONG).show();

                // This adds to the cached inventory, so the list shows the purchase without
                // another query. inventory comes from an earlier query, which onClick also needs.
                inventory.addPurchase(info);

                // The purchase is also persisted, which keeps the local database in step with the
                // inventory.
                PurchaseDatabase.getInstance().addPurchase(info.getOrderId(), info.getSku(), BillingConstants.PurchaseState.fromValue(info.getPurchaseState()), info.getPurchaseTime(), info.getToken());

                showInventory(inventory);

                // The listener is static and may never have been set.
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseCompleted();
                }
            }
        }
    };

    /**
     * Construct
     */
    public InAppPurchaseActivity() {
        super();
    }

    /**
     * Executes the purchase in two steps to handle cases where purchaser helper has not been initialized
     *
     * @param activity
     * @param sku
     * @param requestCode
     * @param listener
     * @param extraData
     */
    private void startPurchase(final Activity activity,
                               final String sku,
                               final int requestCode,
                               final BillingHelper.OnPurchaseFinishedListener listener,
                               final String extraData) {
        // Setup is asynchronous, and the purchase flow is launched only from the callback after a
        // successful setup.
        billingHelper.startSetup(new BillingHelper.IabSetupFinishedListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                // Handle if setup fails
                if (!result.isSuccess()) {
                    // On setup failure no purchase is started and the activity closes.
                    finish();
                    Toast.makeText(InAppPurchaseActivity.this, getResources().getText(R.string.purchase_dialog_initialisation_error), Toast.LENGTH_LONG).show();
                }
                // Do the purchase
                else {
                    billingHelper.launchPurchaseFlow(activity, sku, 10001, purchaseFinishedListener, extraData);
                }
            }
        });
    }

    /**
     * Launches the purchaser activity
     *
     * @param ctx           Context to use for instantiating an intent
     * @param skus          SKUs to load from Google play
     * @param devicePayload Payload to add to transactions
     * @param advertisingId Advertising id
     * @param testDevices   Ids of test device for ads
     */
    public static void launch(final Context ctx,
                              final String[] skus,
                              final String devicePayload,
                              final String advertisingId,
                              final String[] testDevices) {
        // The SKU array is wrapped in a Bundle under "skus". onCreate unwraps it with the same
        // keys, so both must change together.
        final Intent intent = new Intent(ctx, InAppPurchaseActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putStringArray("skus", skus);
        intent.putExtra("skus", bundle);
        intent.putExtra("payload", devicePayload);
        intent.putExtra("adid", advertisingId);
        intent.putExtra("testDevices", testDevices);
        ctx.startActivity(intent);
    }

    /**
     * Set a purchase listener
     *
     * @param listener PurchaseCallback
     */
    public static void setPurchaseListener(PurchaseCallback listener) {
        purchaseListener = listener;
    }

    /**
     * Shows the product information in the ListView
     *
     * @param inv Inventory
     */
    private void showInventory(Inventory inv) {
        // Each call builds a fresh adapter, and this activity handles its buy buttons in onClick.
        itemsAdapter = new PurchaseItemsAdapter(getApplicationContext(), R.layout.purchase_items_list, inv);
        itemsAdapter.setOnBuyClickListener(this);
        itemsList.setAdapter(itemsAdapter);
    }

    /**
     * Displays an error for an unsuccessful in-app or a service unavailable error
     *
     * @param error
     */
    private void showPurchaseError(final String error) {
        Toast.makeText(this, getResources().getText(R.string.purchase_dialog_failed) + " " + error, Toast.LENGTH_LONG).show();
    }

    /**
     * Setups the in-app purchaser helper and queries the product information
     */
    private void setupAndQueryInventory() {
        // Setup runs asynchronously, and the inventory is queried only after it succeeds. On
        // failure only a toast is shown and the list is not filled.
        billingHelper.startSetup(new BillingHelper.IabSetupFinishedListener() {

            @Override
            public void onSetupFinished(BillingResult result) {
                // Handle failure
                if (!result.isSuccess()) {
                    Toast.makeText(InAppPurchaseActivity.this, getResources().getText(R.string.purchase_dialog_initialisation_error), Toast.LENGTH_LONG).show();

                }
                // Load data about possible purchases
                else {
                    queryInventory();
                }
            }
        });
    }

    /**
     * Performs the in-app purchase
     *
     * @param activity
     * @param sku
     * @param requestCode
     * @param listener
     * @param extraData
     */
    private void purchase(final Activity activity,
                          final String sku,
                          final int requestCode,
                          final BillingHelper.OnPurchaseFinishedListener listener,
                          final String extraData) {
        // Create in-app purchaser
        if (billingHelper == null) {
            // A new helper always needs setup, so the purchase goes through startPurchase.
            billingHelper = new BillingHelper(this, BillingKeys.getPublicKey());
            startPurchase(activity, sku, requestCode, listener, extraData);
        }
        else {
            // In-app purchase helper needs to be initialized first
            if (billingHelper.needsSetup()) {
                startPurchase(activity, sku, requestCode, listener, extraData);
            }
            // Do the purchase
            else {
                billingHelper.launchPurchaseFlow(this, sku, 10001, purchaseFinishedListener, extraData);
            }
        }
    }

    /**
     * Reloads the product information as part of the creation when the app become visible
     */
    private void refreshBilling() {
        // Create purchaser
        if (billingHelper == null) {
            // onPause disposes an idle helper, so it is usually null here and each resume creates
            // and sets up a new one. A busy helper is left alone and is not queried again.
            billingHelper = new BillingHelper(this, BillingKeys.getPublicKey());
            setupAndQueryInventory();
        }
        // Load product data
        else if (billingHelper.needsSetup()) {
            setupAndQueryInventory();
        } else if (!billingHelper.isBusy()) {
            queryInventory();
        }
    }

    /**
     * Loads the product information
     */
    private void queryInventory() {
        // The result is delivered to inventoryListener.
        billingHelper.queryInventoryAsync(true, skus, inventoryListener);
    }

    /**
     * Passes the result back to the purchaser helper
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
        // Pass on the activity result to the helper for handling
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // Not handled, so pass it on to the superclass
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Handles buy button
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored while the helper is busy, so a click during a running operation
        // starts nothing.
        if (!billingHelper.isBusy()) {
            // The button's parent is the list row. Its position indexes getAllSkuDetails, so the
            // adapter must list items in that order.
            int pos = itemsList.getPositionForView((View) v.getParent());
            final SkuDetails skuDetails = (SkuDetails) inventory.getAllSkuDetails().get(pos);
            // The transaction payload is the device id followed by the payload passed to launch.
            final String devicePayload = DeviceIdUtils.getDeviceId(InAppPurchaseActivity.this) + payload;
            // This is cleared again in purchaseFinishedListener.
            purchaseInProgress = true;
            purchase(this, skuDetails.getSku(), 10001, purchaseFinishedListener, devicePayload);
        }
    }

    /**
     * Handle creation
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.in_app_purchase);

        // Set up home button for navigation back to previous activities
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Load data from intent
        final Intent intent = getIntent();
        // These keys must match those written in launch, and the SKUs arrive wrapped in a Bundle.
        skus = Arrays.asList(intent.getBundleExtra("skus").getStringArray("skus"));
        payload = intent.getStringExtra("payload");
        testDevices = intent.getStringArrayExtra("testDevices");
        advertisingId = intent.getStringExtra("adid");

        // Configure the ListView
        itemsList = (ListView) findViewById(R.id.listViewPurchaseItems);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.purchase_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Make sure to release all claimed resources.
        if (billingHelper != null && !billingHelper.isBusy()) {
            // A busy helper is not disposed and stays in place for the running operation.
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onDestroy();
    }

    /**
     * Handle menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.itemHelp) {
            // The help screen gets the local purchase summary plus the ad id and test devices.
            HelpActivity.launchHelp(this, PurchaseDatabase.getInstance().getSummary(), advertisingId, testDevices);
        } else if (item.getItemId() == R.id.itemScreenshot) {
            BrowserUtils.shareScreenshot(this, getWindow().getDecorView().getRootView(), "Screenshot", "");
        }
        // Respond to the action bar's Up/Home button
        else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item, including Up/Home after finish, still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Destroys the purchaser helper
     */
    @Override
    protected void onPause() {
        // Don't close the helper while it is busy
        if (billingHelper != null && !billingHelper.isBusy()) {
            // Disposing here and recreating in onResume means the inventory is queried again on
            // every return to the activity, unless the helper was busy.
            billingHelper.dispose();
            billingHelper = null;
        }
        super.onPause();
    }

    /**
     * Reloads the product information as part of the creation when the app become visible
     */
    @Override
    protected void onResume() {
        super.onResume();
        // This runs after super.onResume, so billing is restored each time the activity becomes
        // visible.
        refreshBilling();
    }
}
