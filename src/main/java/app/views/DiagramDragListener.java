/*
 * Callback for a drag on a DiagramViewEx, reporting start and end times and a fling flag.
 */
package app.views;

import de.pelnevan.tools.views.DiagramViewEx;

public interface DiagramDragListener {
    public void onItemDragged(DiagramViewEx view, long startTime, long endTime, boolean flingEvent);
}
