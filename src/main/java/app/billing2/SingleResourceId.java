package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * Single fixed resource identifier, assigned once in the static block.
 */
public abstract class SingleResourceId {

    public static final int singleId;
    public static final int snoreStopSound = R.raw.do_not_snore;
    static {
        singleId = 0x7f110009;
    }
}
