/*
 * Arguments are ignored; bundles hold only RESPONSE_CODE, with no purchase lists, details or buy
 * intent.
 */
package de.pelnevan.tools.iab.util;

import android.os.Bundle;

/**
 * Stand-in for BillingHelper's connection to the in-app billing service (API 3). That service is
 * not here, so every request answers "billing unavailable" (response code 3).
 */
class BillingConnection {

    private static final int BILLING_UNAVAILABLE = 3;

    int isBillingSupported(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        return unavailable();
    }

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
        return unavailable();
    }

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return unavailable();
    }

    private static Bundle unavailable() {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
        return bundle;
    }
}
