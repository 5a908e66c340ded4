/*
 * Holds the app's theme attribute id as a plain constant.
 */
package res;

import de.pelnevan.snorecontrol.R;

/**
 * Attribute ids that ThemeOverlayHelper reads through this holder.
 */
public abstract class AttrIds {
    public static final int theme = R.attr.theme;
}
