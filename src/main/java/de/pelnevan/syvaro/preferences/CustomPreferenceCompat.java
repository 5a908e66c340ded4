/*
 * AndroidX preference whose onClick is skipped while setClickBlocked(true) is in effect. The flag
 * starts as false.
 */
package de.pelnevan.syvaro.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class CustomPreferenceCompat extends Preference {
	private boolean clickBlocked = false;
	
	public CustomPreferenceCompat(Context context) {
		this(context, null);
	}
	
	public CustomPreferenceCompat(Context context, AttributeSet attrs) {

		super(context, attrs);
	}
	
	/**
	 * Takes effect on the next click and stays until it is set again.
	 */
	public void setClickBlocked(boolean b) {
		this.clickBlocked = b;
	}

	@Override
	protected void onClick() {
		if(!clickBlocked)
			super.onClick();
	}
}
