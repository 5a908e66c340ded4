/*
 * Immutable entitlement snapshot: lifetime from a one-time purchase, subscriber from a
 * subscription, and updatedAt in epoch milliseconds; either flag makes it active.
 */
package app.billing;

public final class EntitlementState {
  public final boolean lifetime;
  public final boolean subscriber;
  public final long updatedAt;

  public EntitlementState(boolean lifetime, boolean subscriber, long updatedAt) {
    this.lifetime = lifetime;
    this.subscriber = subscriber;
    this.updatedAt = updatedAt;
  }

  public boolean isActive() {
    return lifetime || subscriber;
  }
}
