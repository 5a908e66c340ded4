/*
 * Holds two fixed integer constants, exposed as public static fields.
 */
package app.billing2;

public abstract class ColorIds {
    public static final int firstId = 2131034121;
    public static final int secondId = 2131034122;
}
