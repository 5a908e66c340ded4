package res;

import de.pelnevan.snorecontrol.R;

/**
 * CircleDiagramView's styleable and its attribute indexes in R.
 */
public abstract class Styleable {
    public static final int[] CircleDiagramView = R.styleable.CircleDiagramView;
    public static final int CircleDiagramView_alarmColor = R.styleable.CircleDiagramView_alarmColor;
    public static final int CircleDiagramView_secondaryColor = R.styleable.CircleDiagramView_secondaryColor;
}
