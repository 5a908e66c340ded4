/*
 * Parses one purchase from a JSON string into fields that cannot change afterwards. Only productId
 * is required. The other keys fall back to an empty string or 0 when they are absent.
 */
package de.pelnevan.tools.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the in-app billing service describes it in JSON.
 */
public class Purchase {

    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final long purchaseTime;
    private final String token;

    public Purchase(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        // getString throws JSONException when productId is missing, so no purchase is ever built
        // without a SKU.
        sku = o.getString("productId");
        purchaseState = o.optInt("purchaseState");
        purchaseTime = o.optLong("purchaseTime");
        token = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }
}
