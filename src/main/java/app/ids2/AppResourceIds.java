/*
 * Holds one fixed integer resource identifier as a static constant.
 */
package app.ids2;

public abstract class AppResourceIds {
    public static final int resourceId;

    static {
        resourceId = 2130968770;
    }
}
