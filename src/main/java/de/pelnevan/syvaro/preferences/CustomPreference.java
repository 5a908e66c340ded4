/*
 * Framework preference whose clicks can be switched off with setClickBlocked, and which keeps the
 * click listener it replaces.
 */
package de.pelnevan.syvaro.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class CustomPreference extends Preference {
	
	private Preference.OnPreferenceClickListener clickListener;
	private boolean clickBlocked = false;
	
	public CustomPreference(Context context) {
		this(context, null);
	}
	
	public CustomPreference(Context context, AttributeSet attrs) {

		super(context, attrs);
	}
	
	/**
	 * While true, onClick is skipped, so the default click handling of a plain preference does not
	 * run.
	 */
	public void setClickBlocked(boolean bloked) {
		this.clickBlocked = bloked;
	}

	@Override
	protected void onClick() {
		if(!clickBlocked)
			super.onClick();
	}
	
	// Remembers the listener that was set before it gets replaced
	@Override
	public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
		
		// Null over an existing listener stores that listener; null over none keeps the stored
		// value.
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
