/*
 * Holds three fixed integer resource identifiers as static constants, assigned once when the class
 * is initialised.
 */
package app.viewids;

public abstract class ViewResourceIds {
    public static final int firstResourceId;
    public static final int secondResourceId;
    public static final int thirdResourceId;

    static {
        firstResourceId = 2131296549;
        secondResourceId = 2131296907;
        thirdResourceId = 2131297186;
    }
}
