/*
 * Holds int constants; three are set in the static initializer, while errorPrefix takes its value
 * from the generated R class.
 */
package app.billing2;

import de.pelnevan.snorecontrol.R;

public abstract class StringIds {

    public static final int stringIdFirst;
    public static final int stringIdSecond;
    public static final int stringIdThird;
    public static final int errorPrefix = R.string.error;

    static {
        stringIdFirst = 0x7f0e0000;
        stringIdSecond = 0x7f0e0008;
        stringIdThird = 0x7f0e000d;
    }
}
