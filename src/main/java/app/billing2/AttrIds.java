/*
 * Holds two fixed integer constants, exposed as public static fields.
 */
package app.billing2;

public abstract class AttrIds {
    public static final int firstId = 2130772000;
    public static final int secondId = 2130772001;
}
