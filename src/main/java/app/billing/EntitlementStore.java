/*
 * Saves the two entitlement flags and a save timestamp in private SharedPreferences. load returns
 * not entitled with updatedAt 0 when nothing has been stored.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

final class EntitlementStore  {
  private final SharedPreferences prefs;

  EntitlementStore(Context context) {
    prefs = context.getSharedPreferences("entitlement_store_v1", Context.MODE_PRIVATE);
  }

  EntitlementState load() {
    boolean lifetime = prefs.getBoolean("lifetime", false);
    boolean subscriber = prefs.getBoolean("subscriber", false);
    long updatedAt = prefs.getLong("updatedAt", 0);
    return new EntitlementState(lifetime, subscriber, updatedAt);
  }

  /**
   * apply writes asynchronously; updatedAt is always the time of this call, not the caller's
   * timestamp.
   */
  void save(boolean lifetime, boolean subscriber) {
    prefs.edit()
         .putBoolean("lifetime", lifetime)
         .putBoolean("subscriber", subscriber)
         .putLong("updatedAt", System.currentTimeMillis())
         .apply();
  } 
}
