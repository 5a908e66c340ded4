/*
 * Exposes the ClockView styleable array and its handColor and accentColor indexes, for reading
 * those attributes from a TypedArray.
 */
package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * ClockView's styleable and its attribute indexes in R.
 */
public abstract class ClockAttrs {
    public static final int[] styleable = R.styleable.ClockView;
    public static final int handColor = R.styleable.ClockView_handColor;
    public static final int accentColor = R.styleable.ClockView_accentColor;
}
