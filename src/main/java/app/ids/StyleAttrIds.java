/*
 * Holds the materialThemeOverlay attribute id from R under the name themeOverlay.
 */
package app.ids;

import de.pelnevan.snorecontrol.R;

/**
 * Attribute ids that ThemeOverlayHelper reads through this holder.
 */
public abstract class StyleAttrIds {
    public static final int themeOverlay = R.attr.materialThemeOverlay;
}
