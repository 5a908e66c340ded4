/*
 * Holds the browser menu resource id from R for the code that inflates that menu.
 */
package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * Resource ids that the code reads through this holder; each field names its resource in R.
 */
public abstract class MenuIds {
    public static final int browser = R.menu.browser;
}
