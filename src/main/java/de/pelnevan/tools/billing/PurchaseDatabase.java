/*
 * Keeps purchase lines in memory for the whole process through one shared instance. addPurchase
 * appends a formatted line, clear empties the list, and getSummary joins the lines. Every method
 * locks the instance, so billing callbacks and the UI can use it from different threads.
 */
package de.pelnevan.tools.billing;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Local record of the purchases that the billing reported, one line each, for the help screen.
 */
public class PurchaseDatabase {

    /**
     * Created on the first getInstance call. That method is synchronized on the class, so only one
     * instance is ever made.
     */
    private static PurchaseDatabase instance;

    private final List<String> purchases = new ArrayList<>();

    public static synchronized PurchaseDatabase getInstance() {
        if (instance == null) {
            instance = new PurchaseDatabase();
        }
        return instance;
    }

    public synchronized void clear() {
        purchases.clear();
    }

    public synchronized void addPurchase(String orderId, String sku, BillingConstants.PurchaseState state, long purchaseTime, String token) {
        // The time is formatted in UTC with a literal Z, so purchaseTime 0 becomes
        // "1970-01-01T00:00:00Z".
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Nothing is de-duplicated: reporting the same purchase twice adds two lines.
        purchases.add("INAPP: " + sku + "  state=" + state + "  token=" + token + "  order=" + orderId + "  time=" + df.format(new Date(purchaseTime)));
    }

    /**
     * The recorded purchases, one per line; empty when there are none.
     */
    public synchronized String getSummary() {
        StringBuilder sb = new StringBuilder();
        for (String purchase : purchases) {
            // Every line ends in CRLF, including the last.
            sb.append(purchase).append("\r\n");
        }
        return sb.toString();
    }
}
