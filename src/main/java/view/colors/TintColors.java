package view.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

/**
 * Colour state helpers for tint lists.
 */
public abstract class TintColors {

    static final String TAG = TintColors.class.getSimpleName();

    private static final int[] STATE_PRESSED_SET = new int[]{android.R.attr.state_pressed};
    private static final int[] STATE_FOCUSED_SET = new int[]{android.R.attr.state_focused};
    private static final int[] STATE_ENABLED_PRESSED_SET = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED_PRESSED_SET = new int[]{android.R.attr.state_selected, android.R.attr.state_pressed};
    private static final int[] STATE_SELECTED_SET = new int[]{android.R.attr.state_selected};

    /**
     * Returns the colour with its alpha doubled, capped at 255.
     */
    private static int withDoubledAlpha(final int color) {
        // Example: alpha 96 becomes 192, while alpha 144 would give 288 and is capped at 255. RGB
        // is unchanged.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255));
    }

    /**
     * Builds a {@link ColorStateList} for the selected, focused and default states
     * from the source tint, with doubled alpha.
     *
     * @param source the source {@link ColorStateList}, or {@code null}
     *
     * @return a new {@link ColorStateList}
     */
    public static ColorStateList buildTintList(final ColorStateList source) {
        // ColorStateList uses the first state set that matches, so StateSet.NOTHING must stay last
        // because it matches every state.
        int[][] tintListStates = new int[][]{STATE_SELECTED_SET, STATE_FOCUSED_SET, StateSet.NOTHING};
        // Colours pair with states by index. Selected takes the source's selected+pressed colour,
        // focused takes its focused colour, and the default takes its pressed colour.
        int[] tintListColors = new int[]{colorForState(source, STATE_SELECTED_PRESSED_SET), colorForState(source, STATE_FOCUSED_SET),
                colorForState(source, STATE_PRESSED_SET)
        };
        return new ColorStateList(tintListStates, tintListColors);
    }

    /**
     * Returns the ColorStateList's color for the given state, with a doubled alpha value.
     * A {@code null} list yields 0.
     *
     * @param color a ColorStateList
     * @param state an integer array of drawable view state attributes
     * @return the color for that state
     * @see ColorStateList#getColorForState(int[], int)
     */
    private static int colorForState(final ColorStateList color, final int[] state) {
        // A state with no match falls back to the list's default colour. A null list gives 0, and
        // doubling keeps it 0, which is fully transparent.
        return withDoubledAlpha(color != null ? color.getColorForState(state, color.getDefaultColor()) : 0);
    }

    /**
     * Returns the given list, or a transparent one if it is {@code null}.
     *
     * @return a non-{@code null} {@link ColorStateList}
     */
    public static ColorStateList nonNullOrTransparent(final ColorStateList csl) {
        return csl != null ? csl : ColorStateList.valueOf(android.graphics.Color.TRANSPARENT);
    }

    /**
     * Return value is true if the color state array contains
     * {@code android.R.attr.state_enabled} and one of the following:
     * <p>
     * {@code android.R.attr.state_hovered},
     * {@code android.R.attr.state_focused}, or
     * {@code android.R.attr.state_pressed}
     * </p>
     */
    public static boolean hasEnabledInteractiveState(int[] colorStateArray) {
        // Order within the array does not matter, since both flags may be set by any element. An
        // empty array returns false, and a null array throws NullPointerException.
        boolean isEnabledState = false;
        boolean isInteractiveState = false;
        for (final int state : colorStateArray) {
            if (state == android.R.attr.state_enabled) {
                isEnabledState = true;
            } else if (state == android.R.attr.state_focused) {
                isInteractiveState = true;
            } else if (state == android.R.attr.state_hovered) {
                isInteractiveState = true;
            } else if (state == android.R.attr.state_pressed) {
                isInteractiveState = true;
            }
        }
        return isEnabledState && isInteractiveState;
    }
}
