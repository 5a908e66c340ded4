/*
 * Allows the purchase screen only while Entitlements reports no entitlement for the given context.
 */
package app.premium;

import android.content.Context;

import app.billing.Entitlements;

/**
 * Whether the purchase screen may open.
 */
public abstract class PremiumCheck {

    /** A purchase is offered only while the Plus version is not owned yet. */
    public static boolean isPurchaseAllowed(Context context) {
        return !Entitlements.isEntitled(context);
    }
}
