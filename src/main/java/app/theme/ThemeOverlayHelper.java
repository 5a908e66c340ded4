/*
 * Wraps a Context in a ContextThemeWrapper for a theme overlay named by styled attributes, so
 * views inflated from it pick up that overlay. wrapWithOverlays reads the overlay and returns the
 * context unchanged when there is none or it is already applied. Otherwise it wraps the context,
 * applies any extra styles named by additionalAttrs, and then applies the android:theme or
 * AttrIds.theme value, each later style overriding the earlier ones.
 */
package app.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import app.ids.StyleAttrIds;
import res.AttrIds;

public abstract class ThemeOverlayHelper {

    private static final int[] themeAttrs = new int[]{
            android.R.attr.theme,
            AttrIds.theme,
    };

    private static final int[] overlayAttrs = new int[]{
            StyleAttrIds.themeOverlay
    };

    private static int getOverlayThemeId(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, themeAttrs);
        // Index 0 is android:theme and index 1 is AttrIds.theme; android:theme wins when both are
        // set, and 0 means neither is set.
        int themeId = ta.getResourceId(0, 0);
        int specificOverlayId = ta.getResourceId(1, 0);
        ta.recycle();

        return themeId != 0 ? themeId : specificOverlayId;
    }

    private static int[] resolveResourceIds(Context context, AttributeSet attrs, int[] attr,
                                            int defStyleAttr, int defStyleRes) {
        int[] identifiers = new int[attr.length];
        // An empty attribute list skips obtainStyledAttributes and returns an empty array;
        // unresolved entries stay 0.
        if (attr.length > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, attr, defStyleAttr, defStyleRes);
            for (int i = 0; i < attr.length; i++) {
                identifiers[i] = a.getResourceId(i, 0);
            }
            a.recycle();
        }
        return identifiers;
    }

    private static int getFirstResourceId(Context context, AttributeSet attrs,
                                          int defStyleAttr, int defStyleRes) {
        int[] identifiers =
                resolveResourceIds(context, attrs, overlayAttrs, defStyleAttr, defStyleRes);
        // overlayAttrs holds one entry, so index 0 always exists.
        return identifiers[0];
    }

    public static Context wrapContext(Context context, AttributeSet attrs,
                                      int defStyleAttr, int defStyleRes) {
        return wrapWithOverlays(context, attrs, defStyleAttr, defStyleRes, new int[]{});
    }

    public static Context wrapWithOverlays(Context context, AttributeSet attrs,
                                           int defStyleAttr, int defStyleRes,
                                           int[] additionalAttrs) {
        final int overlay = getFirstResourceId(context, attrs, defStyleAttr, defStyleRes);
        final boolean inflateContextIsWrapper = context instanceof ContextThemeWrapper;
        // Skips wrapping when the context already carries this overlay, so repeated calls do not
        // stack identical wrappers.
        final boolean inflateContextIsTargetTheme =
                inflateContextIsWrapper && ((ContextThemeWrapper) context).getThemeResId() == overlay;
        if (overlay != 0 && !inflateContextIsTargetTheme) {
            Context wrappedContext = new ContextThemeWrapper(context, overlay);
            // Styles are resolved against the original context and applied to the wrapper
            for (int styleId : resolveResourceIds(context, attrs, additionalAttrs, defStyleAttr, defStyleRes)) {
                if (styleId != 0) {
                    wrappedContext.getTheme().applyStyle(styleId, true);
                }
            }
            // Applied last with force set, so an explicit theme in the attribute set overrides
            // both the overlay and the extra styles.
            int themeId = getOverlayThemeId(context, attrs);
            if (themeId != 0) {
                wrappedContext.getTheme().applyStyle(themeId, true);
            }
            return wrappedContext;
        }
        return context;
    }
}
