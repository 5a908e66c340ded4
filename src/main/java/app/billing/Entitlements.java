/*
 * Static entitlement checks; isEntitled reads the current state of the BillingManager singleton,
 * creating it on first use.
 */
package app.billing;

import android.content.Context;

public abstract class  Entitlements {

  public static boolean isEntitled(Context context) {
    return BillingManager.getInstance(context).getState().isActive();
  }

  public static boolean isEntitledUnsupported(Context context) {
    return false;
  }
}
