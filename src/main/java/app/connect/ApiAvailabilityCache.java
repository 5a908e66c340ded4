/*
 * Caches Google Play services availability codes keyed by each API's minimum APK version, so
 * GoogleApiAvailabilityLight is asked only on a cache miss. resolveErrorCode reads the cache
 * first. It then locks the shared SparseIntArray and either reuses a success stored for a higher
 * version or asks the availability service, and it stores the result either way.
 * getCachedErrorCode and clearCache lock the same array, and after clearCache the next lookup asks
 * the service again.
 */
package app.connect;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api.Client;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Implements methods definitions for AvailabilityCache.
 *
 */
public final class ApiAvailabilityCache {
  private GoogleApiAvailabilityLight apiAvailability;
  private final SparseIntArray errorCodes = new SparseIntArray();

  public ApiAvailabilityCache(GoogleApiAvailabilityLight apiAvailability) {
      Preconditions.checkNotNull(apiAvailability);
      this.apiAvailability = apiAvailability;
  }

  /**
   * APIs that do not need Play services short-circuit to 0 without touching the cache.
   */
  public final int resolveErrorCode(Context context, Client api) {
      Preconditions.checkNotNull(context);
      Preconditions.checkNotNull(api);
      if (!api.requiresGooglePlayServices()) {
          return 0;
      }
      // Despite its name, this holds the API's minimum APK version and is used as the cache key.
      int errorCode = api.getMinApkVersion();
      int cachedError = this.getCachedErrorCode(context, errorCode);
      if (cachedError != -1) {
          return cachedError;
      }
      SparseIntArray errorCodes = this.errorCodes;
      synchronized (errorCodes) {
          int actualError = 0;
          int index = 0;
          // a higher key already cached as 0 means this one is fine too
          do {
              // Keys are scanned in ascending order until one is greater than the requested
              // version and is stored as 0, which leaves actualError at 0. For example, with
              // {12000:0} cached and 11000 requested, the scan stops at 12000 and returns 0
              // without a service call. Running off the end sets -1, which forces a query.
              int currentSize = errorCodes.size();
              if (index >= currentSize) {
                  actualError = -1;
                  break;
              }
              int currentKey = errorCodes.keyAt(index);
              if (currentKey <= errorCode || errorCodes.get(currentKey) != 0) {
                  ++index;
                  continue;
              }
              break;
          } while (true);
          if (actualError == -1) {
              actualError = this.apiAvailability.isGooglePlayServicesAvailable(context, errorCode);
          }
          // The code is stored even when it was inferred from a higher key, so the next request
          // for this version is a direct cache hit.
          errorCodes.put(errorCode, actualError);
          return actualError;
      }
  }

  public final int getCachedErrorCode(Context context, int errorCode) {
      SparseIntArray errorCodes = this.errorCodes;
      synchronized (errorCodes) {
          // -1 marks a version that has not been resolved yet; the context argument plays no part
          // in the lookup.
          return this.errorCodes.get(errorCode, -1);
      }
  }

  public final void clearCache() {
      SparseIntArray errorCodes = this.errorCodes;
      synchronized (errorCodes) {
          this.errorCodes.clear();
      }
  }
}
