/*
 * AndroidX switch preference that skips onClick, and so does not flip, while clickBlocked is true.
 */
package de.pelnevan.syvaro.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.SwitchPreference;

public class CustomSwitchPreferenceCompat extends SwitchPreference {
	private boolean clickBlocked = false;

	public CustomSwitchPreferenceCompat(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	public CustomSwitchPreferenceCompat(Context context) {
		this(context, null);
	}

	@Override
	protected void onClick() {
		if (!clickBlocked)
			super.onClick();
	}
}
