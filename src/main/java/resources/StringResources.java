/*
 * Holds the app's ok and cancel string resource ids as plain constants.
 */
package resources;

import de.pelnevan.snorecontrol.R;

/**
 * String ids that SpinnerMultiSelection reads through this holder.
 */
public abstract class StringResources {
    public static final int ok = R.string.ok;
    public static final int cancel = R.string.cancel;
}
