/*
 * Callbacks for a DiagramViewEx: one when it is ready, then presses and releases with a duration
 * and a long-click flag.
 */
package app.views;

import de.pelnevan.tools.views.DiagramViewEx;

public interface DiagramEventListener {

    public void onDiagramReady(DiagramViewEx view);

    public void onItemPressed(DiagramViewEx view, long duration, boolean longclick);

    public void onItemReleased(DiagramViewEx view, long duration, boolean longclick);

}
