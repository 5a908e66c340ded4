/*
 * Callbacks for pressing, releasing and moving a View, each with a duration and a long-click or
 * fling flag.
 */
package app.views;

import android.view.View;

public interface ViewGestureListener {

    public void onViewPressed(View view, long duration, boolean longclick);

    public void onViewReleased(View view, long duration, boolean longclick);

    public void onViewMoved(View view, long duration, boolean flingEvent);
}
