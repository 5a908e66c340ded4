/*
 * AndroidX list preference whose selection dialog can be turned off with setDialogEnabled; the
 * flag starts as true.
 */
package de.pelnevan.syvaro.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class CustomListPreferenceCompat extends ListPreference {


	public CustomListPreferenceCompat(Context context, AttributeSet attrs) {

		super(context, attrs);
	}


	private boolean dialogEnabled = true;
	
	public CustomListPreferenceCompat(Context context) {
		this(context, null);
	}

	// The click opens the dialog, so skipping it keeps the dialog closed
	@Override
	protected void onClick() {
		if(dialogEnabled) {
			super.onClick();
		}
	}

	/**
	 * Takes effect on the next tap; an already open dialog is not affected.
	 */
	public void setDialogEnabled(boolean dialogEnabled) {
		this.dialogEnabled = dialogEnabled;
	}


}
