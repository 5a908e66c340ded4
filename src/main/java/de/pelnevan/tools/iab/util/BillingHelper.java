/*
 * Call order matters: startSetup creates the connection and sets setupDone, and the query and
 * purchase calls depend on that connection. launchPurchaseFlow stores a request code and listener.
 * The activity's result must then be passed to handleActivityResult, which matches it, verifies it
 * and clears the stored listener. The busy flag stays true from the start of an inventory query or
 * purchase until its listener is called.
 */
package de.pelnevan.tools.iab.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the in-app billing service (API 3): setup, the inventory of products and purchases, and
 * the purchase flow. Every purchase must carry a signature that the app's public key verifies.
 */
public class BillingHelper {

    static final int RESULT_OK = 0;
    /**
     * Used for failures found on this side: bad signatures, unparsable data, or a purchase not
     * completed.
     */
    private static final int RESULT_ERROR = 6;
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    public interface IabSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryFinishedListener {
        void onInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase info);
    }

    private final Context context;
    private final String publicKey;
    private BillingConnection connection;
    private boolean setupDone;
    private boolean busy;
    private int purchaseRequestCode;
    private OnPurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context.getApplicationContext();
        this.publicKey = publicKey;
    }

    /**
     * Runs synchronously, so the listener is called before this returns. On failure the message
     * carries the code; a response of 3, for example, gives "Billing unavailable (3)".
     */
    public void startSetup(IabSetupFinishedListener listener) {
        connection = new BillingConnection();
        int response = connection.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
        setupDone = response == RESULT_OK;
        listener.onSetupFinished(new BillingResult(response, setupDone ? "" : "Billing unavailable (" + response + ")"));
    }

    public boolean needsSetup() {
        return !setupDone;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * needsSetup becomes true again, and startSetup must run before any further queries or
     * purchases.
     */
    public void dispose() {
        connection = null;
        setupDone = false;
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus, final OnInventoryFinishedListener listener) {
        busy = true;
        // The Handler belongs to the calling thread, so the listener runs there. This call
        // therefore needs a thread with a Looper, such as the main thread; without one, new
        // Handler() throws.
        final Handler handler = new Handler();
        new Thread(() -> {
            Inventory inv = new Inventory();
            BillingResult result = queryInventory(inv, querySkuDetails, skus);
            handler.post(() -> {
                busy = false;
                listener.onInventoryFinished(result, inv);
            });
        }).start();
    }

    private BillingResult queryInventory(Inventory inv, boolean querySkuDetails, List<String> skus) {
        try {
            // A null continuation token asks for the first page, and only that one page is read.
            Bundle owned = connection.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            if (owned.getInt(RESPONSE_CODE) != RESULT_OK) {
                return new BillingResult(owned.getInt(RESPONSE_CODE), "Purchases unavailable");
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are parallel by index. The first bad signature ends the whole query
            // with RESULT_ERROR, and purchases added before it stay in the inventory.
            for (int i = 0; i < data.size(); i++) {
                if (!verify(data.get(i), signatures.get(i))) {
                    return new BillingResult(RESULT_ERROR, "Signature verification failed");
                }
                inv.addPurchase(new Purchase(data.get(i)));
            }
            if (querySkuDetails) {
                Bundle query = new Bundle();
                // The SKUs are copied because putStringArrayList takes an ArrayList.
                query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                Bundle details = connection.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
                if (details.getInt(RESPONSE_CODE) != RESULT_OK) {
                    return new BillingResult(details.getInt(RESPONSE_CODE), "Products unavailable");
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inv.addSkuDetails(new SkuDetails(json));
                }
            }
            return new BillingResult(RESULT_OK, "");
        } catch (JSONException e) {
            return new BillingResult(RESULT_ERROR, "Bad response: " + e.getMessage());
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener, String extraData) {
        Bundle buy = connection.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
        int response = buy.getInt(RESPONSE_CODE);
        // When the service refuses, the listener is called at once with no purchase. No request
        // code is stored and busy stays unchanged.
        if (response != RESULT_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku), null);
            return;
        }
        PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
        // These are stored before the flow starts so that handleActivityResult can recognise the
        // result when it returns.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        busy = true;
        try {
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            busy = false;
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Unable to start the purchase"), null);
        }
    }

    /**
     * Handles the result of the purchase flow; false if the request code is not that of a running purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller pass the result on to its own handling.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called. A second result with the same code is then
        // no longer consumed here.
        purchaseListener = null;
        busy = false;
        String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        // A missing RESPONSE_CODE extra counts as success, while missing data counts as
        // RESULT_ERROR.
        int response = data == null ? RESULT_ERROR : data.getIntExtra(RESPONSE_CODE, RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != RESULT_OK || json == null) {
            // When the flow failed but the code says OK (for example, a cancelled screen), the
            // code is changed to RESULT_ERROR. The listener therefore never receives OK without a
            // purchase.
            listener.onPurchaseFinished(new BillingResult(response == RESULT_OK ? RESULT_ERROR : response, "Purchase not completed"), null);
        } else if (!verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
            listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Signature verification failed"), null);
        } else {
            try {
                listener.onPurchaseFinished(new BillingResult(RESULT_OK, ""), new Purchase(json));
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Bad purchase data"), null);
            }
        }
        return true;
    }

    /**
     * Checks the signature of purchase data with the public key; false without a key.
     */
    private boolean verify(String data, String signature) {
        try {
            // Verifies SHA1withRSA over the JSON's bytes in the platform charset. The key is
            // decoded from Base64 as an X.509 public key. Any exception, such as bad Base64, a bad
            // key or a null signature, counts as failure.
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(data.getBytes());
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
