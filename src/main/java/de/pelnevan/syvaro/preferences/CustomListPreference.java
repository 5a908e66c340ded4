/*
 * Framework list preference whose selection dialog can be turned off, plus the same record of the
 * replaced click listener as the checkbox variant.
 */
package de.pelnevan.syvaro.preferences;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;

public class CustomListPreference extends ListPreference {
	
	private Preference.OnPreferenceClickListener clickListener;
	private boolean dialogEnabled = true;

	/**
	 * Defaults to true; while false, taps reach the preference but no dialog opens.
	 */
	public void setDialogEnabled(boolean dialogEnabled) {
		this.dialogEnabled = dialogEnabled;
	}
	
	public CustomListPreference(Context context, AttributeSet attrs) {

		super(context, attrs);
	}
	
	public CustomListPreference(Context context) {
		this(context, null);
	}
	
	// Remembers the listener that was set before it gets replaced
	@Override
	public void setOnPreferenceClickListener(OnPreferenceClickListener onPreferenceClickListener) {
		
		// A null listener over an existing one still stores the existing one; a null over none
		// leaves the stored value as it was.
		if(onPreferenceClickListener == null) {
			if(getOnPreferenceClickListener() != null) {
				clickListener = getOnPreferenceClickListener();
			}
		} else {
			clickListener = getOnPreferenceClickListener();
		}
		super.setOnPreferenceClickListener(onPreferenceClickListener);
	}

	@Override
	protected void showDialog(Bundle state) {
		// Only showing the dialog is gated, so the rest of the click handling still runs.
		if(dialogEnabled) {
			super.showDialog(state);
		}
	}



}
