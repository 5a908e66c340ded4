/*
 * Single-method callback, run with no arguments.
 */
package de.pelnevan.tools.callback;

/**
 * Told when a purchase has been completed.
 */
public interface PurchaseCallback {
    void onPurchaseCompleted();
}
