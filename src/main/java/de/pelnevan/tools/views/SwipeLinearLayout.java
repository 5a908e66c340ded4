package de.pelnevan.tools.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Intercepts every touch from ACTION_DOWN on, so child views receive no touch events. All events
 * go to the gesture detector.
 */
public class SwipeLinearLayout extends LinearLayout {

	public static interface OnSwipeListener {

	}

	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return super.onDoubleTapEvent(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			// Leftward branch: the finger ended more than 120 px left of the down point at over
			// 1200 px/s.
			if (startX - e2.getX() > 120.0F
					&& Math.abs(velocityX) > 1200.0F) {
				// no action is bound to this swipe
			} else if (startX + e2.getX() > 120.0F
					&& Math.abs(velocityX) > 1200.0F) {
				// no action is bound to this swipe
			}

			// The fling is never reported as consumed.
			return false;
		}

	}

	private int startY;
	private int startX;
	private final GestureDetector gestureDetector;

	public SwipeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.gestureDetector = new GestureDetector(getContext(),
				new SwipeGestureListener());
	}
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down position is the reference for fling distance.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			startX = (int) ev.getX();
			startY = (int) ev.getY();
		}

		final int touchslop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();
		final int curX = (int) ev.getX();
		final int curY = (int) ev.getY();
		final int dx = Math.abs(curX - startX);
		final int dy = Math.abs(curY - startY);
		// every touch event is intercepted and handled by the gesture detector
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	/**
	 * The listener for swipe events; it is currently ignored.
	 * 
	 * @param listener
	 *            The listener
	 */
	public void setOnSwipeListener(
			final SwipeLinearLayout.OnSwipeListener listener) {
	}

}
