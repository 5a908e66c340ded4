/*
 * Lists in-app products and lets the user buy them through a PurchaseManager. onCreate reads the
 * SKU list and the other values from the intent. Each top-resumed change calls loadProducts, which
 * creates the manager once and registers a listener that refreshes the list through a Handler.
 * Tapping a row's button starts a purchase for the product at that row, and the purchase result
 * refreshes the list as well. Leaving through back or up starts the activity named in the
 * parentActivity extra, and onDestroy ends the billing connection.
 */
package de.pelnevan.tools.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsResult;

import app.billing.BillingManager;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import app.billing2.BrowserUtils;
import app.billing2.DeviceIdUtils;
import app.billing2.LayoutIds;
import app.billing2.PurchaseManager;
import app.billing2.StringIds;
import app.billing2.ViewIds;

import app.ui.ProductPurchaseAdapter;
import app.ui.PurchaseAdapter;

public class InAppPurchaseActivityEx extends AppCompatActivity implements View.OnClickListener {
    private List skus;

    private ListView listView;
    private PurchaseManager billingHelper;

    private PurchaseAdapter skuAdapter;
    private ProductPurchaseAdapter purchasedAdapter;

    private String payload = "";

    private String parentActivity = "";
    private String[] testDevices;
    private String adId;

    private static final Logger logger = Logger.getLogger(InAppPurchaseActivityEx.class.getName());

    /**
     * With product details available, the list shows ProductPurchaseAdapter rows that accept
     * purchase clicks. Otherwise it falls back to a PurchaseAdapter of current purchases without a
     * click listener. Does nothing before the manager exists.
     */
    private void updateAdapter() {
        if (billingHelper != null) {
            if (billingHelper.getProductDetails() != null && billingHelper.getProductDetails().size() != 0) {
                purchasedAdapter = new ProductPurchaseAdapter(this, LayoutIds.purchaseItemLayout, billingHelper.getPurchases(), billingHelper.getProductDetails());
                purchasedAdapter.setClickListener(this);
                listView.setAdapter(purchasedAdapter);
            } else {
                skuAdapter = new PurchaseAdapter(this, LayoutIds.purchaseItemLayout, billingHelper.getPurchases());
                listView.setAdapter(skuAdapter);
            }
        }
    }

    private void loadProducts() {
        // The Handler binds to the looper of the thread calling loadProducts, so updateAdapter
        // runs there whatever thread delivers the billing callback.
        final Handler handler = new Handler();

        // The manager is created once and reused on later calls; only the listener is replaced
        // each time.
        if (billingHelper == null)
            billingHelper = new PurchaseManager(this, skus);
        billingHelper.setProductListener(new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult skuDetailsList) {
                handler.post(new Runnable() {
                    public void run() {
                        updateAdapter();
                    }
                });
            }
        });

    }

    /**
     * Returns null when no class of that name exists, which openParentActivity treats as having no
     * parent.
     */
    private Class findActivityClass(String name) {
        try {
            Class clazz = Class.forName(name);
            return clazz;
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    private void openParentActivity() {
        Class parentClass = findActivityClass(this.parentActivity);
        if (parentClass != null) {
            Intent mainIntent = new Intent(this, parentClass);
            startActivity(mainIntent);
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the parent is then started on top,
        // or finish is called again when no parent exists.
        super.onBackPressed();
        openParentActivity();
    }

    public void onClick(View view) {
        final Handler handler = new Handler();

        // The clicked view sits inside a row, so its parent gives the list position. That position
        // indexes getProductDetails, and the two match because only the adapter built from that
        // same list gets this click listener.
        int position = listView.getPositionForView((View) view.getParent());
        ProductDetails skuDetails = (ProductDetails) billingHelper.getProductDetails().get(position);
        DeviceIdUtils.getDeviceId(this);

        billingHelper.purchase(skuDetails, new PurchasesUpdatedListener() {
            public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
                handler.post(new Runnable() {
                    public void run() {
                        updateAdapter();
                    }
                });

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.inAppPurchaseLayout);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // The skus extra must be a Bundle holding a string array under the key skus; without it
        // this line throws.
        skus = Arrays.asList(intent.getBundleExtra("skus").getStringArray("skus"));
        payload = intent.getStringExtra("payload");
        testDevices = intent.getStringArrayExtra("testDevices");
        adId = intent.getStringExtra("adid");
        parentActivity = intent.getStringExtra("parentActivity");
        listView = (ListView) findViewById(ViewIds.listView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(StringIds.stringIdSecond, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Ends the billing connection and drops the manager, so a later loadProducts would create
        // a new one.
        if (billingHelper != null) {
            billingHelper.endConnection();
            billingHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menuHelp) {
            HelpActivity.launchHelp(this, BillingManager.getInstance(this).describePurchases(), adId, testDevices);
        } else if (item.getItemId() == ViewIds.menuScreenshot) {
            BrowserUtils.shareScreenshot(this, getWindow().getDecorView().getRootView(), "Screenshot", "");
        } else if (item.getItemId() == android.R.id.home) {
            openParentActivity();
        }
        // The help and screenshot items are handled here and still fall through to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTopResumedActivityChanged(boolean inTopResumedState) {
        super.onTopResumedActivityChanged(inTopResumedState);
        // Runs both when the activity gains and when it loses the top-resumed position, so
        // loadProducts runs on each change.
        loadProducts();
    }
}
