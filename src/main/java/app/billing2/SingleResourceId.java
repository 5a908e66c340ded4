/*
 * Holds one int value under two names.
 */
package app.billing2;

public abstract class SingleResourceId {

    public static final int singleId;
    public static final int snoreStopSound;
    static {
        singleId = 0x7f110009;
        // Aliases singleId, so both fields always hold the same value.
        snoreStopSound = singleId;
    }
}
