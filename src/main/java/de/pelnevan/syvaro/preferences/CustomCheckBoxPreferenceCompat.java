/*
 * AndroidX checkbox preference that skips onClick, and so does not toggle, while clickBlocked is
 * true.
 */
package de.pelnevan.syvaro.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class CustomCheckBoxPreferenceCompat extends CheckBoxPreference {

	private boolean clickBlocked = false;


	public CustomCheckBoxPreferenceCompat(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	protected void onClick() {
		if(!clickBlocked)
			super.onClick();
	}


}
