/*
 * Holds one fixed integer constant, exposed as a public static field.
 */
package app.billing2;

public abstract class LayoutIds2 {
    public static final int layoutId = 2130903058;
}
