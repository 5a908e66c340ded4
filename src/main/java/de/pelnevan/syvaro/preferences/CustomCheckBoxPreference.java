/*
 * Framework checkbox preference whose click, and with it the toggle, is skipped while clickBlocked
 * is true. Replacing its click listener keeps a copy of the one it replaces in clickListener.
 */
package de.pelnevan.syvaro.preferences;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class CustomCheckBoxPreference extends CheckBoxPreference {
	
	private Preference.OnPreferenceClickListener clickListener;
	private boolean clickBlocked = false;
	
	public CustomCheckBoxPreference(Context context) {
		this(context, null);
	}

	public CustomCheckBoxPreference(Context context, AttributeSet attrs) {

		super(context, attrs);
	}

	@Override
	protected void onClick() {
		if(!clickBlocked)
			super.onClick();
	}
	
	// Remembers the listener that was set before it gets replaced
	@Override
	public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
		
		// Setting L2 over L1 stores L1. Setting null over L1 also stores L1. Setting null when no
		// listener is set keeps the stored value unchanged.
		if(onPreferenceClickListener == null) {
			if(getOnPreferenceClickListener() != null) {
				clickListener = getOnPreferenceClickListener();
			}
		} else {
			clickListener = getOnPreferenceClickListener();
		}
		super.setOnPreferenceClickListener(onPreferenceClickListener);
	}
}
