/*
 * Exception carrying a ConnectionResult that has a resolution. The constructor rejects any result
 * without one with an IllegalArgumentException, so code reading connectionResult can rely on a
 * resolution being present.
 */
package app.connect;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Wraps a connection result that carries a resolution.
 *
 */
public final class ResolvableConnectionException extends Exception {
  public final ConnectionResult connectionResult;

  public ResolvableConnectionException(ConnectionResult connectionResult) {
      Preconditions.checkArgument(connectionResult.hasResolution(),
              "ResolvableConnectionException can only be created with a connection result containing a resolution.");
      this.connectionResult = connectionResult;
  }
}
