/*
 * Copies the DiagramView styleable array and its attribute indexes into constants of this class.
 * Code can then call obtainStyledAttributes with DiagramView and read each value, such as
 * textColor or lineWidth, through these names.
 */
package common;

/**
 * DiagramViewEx's styleable and its attribute indexes in R.
 */
public abstract class DiagramStyleable {
    public static final int[] DiagramView = R.styleable.DiagramView;
    public static final int textColor = R.styleable.DiagramView_textColor;
    public static final int lineColor = R.styleable.DiagramView_lineColor;
    public static final int textSize = R.styleable.DiagramView_textSize;
    public static final int axisWidth = R.styleable.DiagramView_axisWidth;
    public static final int highlightWidth = R.styleable.DiagramView_highlightWidth;
    public static final int gridWidth = R.styleable.DiagramView_gridWidth;
    public static final int lineWidth = R.styleable.DiagramView_lineWidth;
    public static final int playPositionWidth = R.styleable.DiagramView_playPositionWidth;
}
