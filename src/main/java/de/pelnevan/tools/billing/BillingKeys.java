/*
 * Gives out the licence key through a static method, so no instance is ever needed.
 */
package de.pelnevan.tools.billing;

/**
 * The app's public licence key, against which BillingHelper checks the signature of every purchase.
 * The key is not part of this tree and none is made here: with no key, every signature check fails.
 */
public final class BillingKeys {

    public static String getPublicKey() {
        return "";
    }
}
