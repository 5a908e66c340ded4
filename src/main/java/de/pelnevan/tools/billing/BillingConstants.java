/*
 * Holds the billing enum that maps the service's numeric purchase states to names.
 */
package de.pelnevan.tools.billing;

/**
 * Constants of the in-app billing.
 */
public final class BillingConstants {

    /**
     * State of a purchase as the in-app billing service reports it: 0, 1 or 2.
     */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        /**
         * Maps by position: 0 gives PURCHASED, 1 CANCELED, 2 REFUNDED. Any other value throws
         * ArrayIndexOutOfBoundsException.
         */
        public static PurchaseState fromValue(int value) {
            return values()[value];
        }
    }
}
