package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * An extension of the SeekBar class that behaves vertically.
 */

public class VerticalSeekBar extends SeekBar {

	protected int savedWidth;
	protected int savedHeight;
	protected int savedOldWidth;
	protected int savedOldHeight;

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas c) {
		// first rotate the canvas
		c.rotate(-90); // -90 as the rotation direction needs to rotate in the
						// anti-clockwise direction
		c.translate(-getHeight(), 0); // move the rotated content back into view
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setSelected(true);
			setPressed(true);
			if (seekBarListener != null) {
				seekBarListener.onStartTrackingTouch(this);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Top of the bar maps to max and bottom to 0. Example: max 100, height 400, y 100
			// gives 100 - 25 = 75. Below the view the result is negative and setProgress stores 0.
			int newProgress = getMax()
					- ((int) (getMax() * event.getY() / getHeight()));
			setProgress(newProgress);
			onSizeChanged(getWidth(), getHeight(), 0, 0);// let the SeekBar
															// update itself
			if (seekBarListener != null) {
				// The listener is called twice per move: once with fromUser false from
				// setProgress, then here with true.
				seekBarListener.onProgressChanged(this, newProgress, true);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setSelected(false);
			setPressed(false);
			if (seekBarListener != null) {
				seekBarListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	/**
	 * Kept here because setOnSeekBarChangeListener never passes the listener to the base class.
	 */
	protected OnSeekBarChangeListener seekBarListener;

	@Override
	public synchronized void setOnSeekBarChangeListener(
			OnSeekBarChangeListener l) {
		seekBarListener = l;
	}

	/**
	 * Prevents a progress value below 0 and re-positions the thumb.
	 * 
	 * @param progress
	 *            the new progress
	 */
	@Override
	public synchronized void setProgress(int progress) {
		if (progress >= 0) {
			super.setProgress(progress);
		} else {
			super.setProgress(0);
		}
		// re-position thumb
		onSizeChanged(savedWidth, savedHeight, savedOldWidth, savedOldHeight);
		if (seekBarListener != null) {
			// The listener gets the argument as passed, e.g. -5, even though 0 was stored.
			seekBarListener.onProgressChanged(this, progress, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The specs are swapped for measuring and the result swapped back, so the bar's length
		// follows the height the parent allows.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

	}

	@Override
	protected synchronized void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class lays out the track along the swapped sizes. The saved values keep the
		// unswapped order because setProgress passes them back through this method, which swaps
		// them again.
		super.onSizeChanged(h, w, oldh, oldw);
		// keep the values for re-positioning
		savedWidth = w;
		savedHeight = h;
		savedOldWidth = oldw;
		savedOldHeight = oldh;

	}

}
