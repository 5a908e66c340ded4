/*
 * Builds endlessly repeating view animations: a linear blink that fades from opaque to transparent
 * and back, and a steady full-turn spin about a caller-given pivot. Each call returns a new
 * object, so callers can start or cancel them independently.
 */
package app.billing2;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public abstract class AnimationFactory {
	public static AlphaAnimation createFadeAnimation() {
		AlphaAnimation blinkAnimation = new AlphaAnimation(1, 0);
		blinkAnimation.setDuration(800); // duration - 800 ms
		blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
		blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
		// REVERSE plays each second cycle from 0 back to 1, so the view fades out over 800 ms and
		// back in over the next 800 ms.
		blinkAnimation.setRepeatMode(Animation.REVERSE);
		return blinkAnimation;
	}

	/**
	 * pivotX and pivotY are pixel offsets from the view's left and top edges.
	 */
	public static RotateAnimation createRotateAnimation(float pivotX, float pivotY) {
		// Rotating in an endless loop
		RotateAnimation rotate = new RotateAnimation(0.0f, 360.0f, pivotX, pivotY);
		rotate.setDuration(800);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		// RESTART jumps from 360 back to 0 degrees, which looks the same, so the spin shows no
		// seam.
		rotate.setRepeatMode(Animation.RESTART);
		return rotate;
	}
}
