/*
 * Parses one product's details from a JSON string. A missing productId makes the constructor throw
 * JSONException, while a missing title, description or price becomes an empty string.
 */
package de.pelnevan.tools.iab.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the in-app billing service describes it in JSON.
 */
public class SkuDetails {

    private final String sku;
    private final String title;
    private final String description;
    private final String price;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        sku = o.getString("productId");
        title = o.optString("title");
        description = o.optString("description");
        // Kept as the text the service sends; it is never parsed as a number.
        price = o.optString("price");
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
