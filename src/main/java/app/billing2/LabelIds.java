/*
 * Holds one fixed integer constant, exposed as a public static field.
 */
package app.billing2;

public abstract class LabelIds {
    public static final int labelId = 2131100593;
}
