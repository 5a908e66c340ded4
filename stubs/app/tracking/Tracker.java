/*
 * Every method ignores its arguments and only logs at FINE level.
 */
package app.tracking;

import android.content.Context;

import app.prefs.PreferenceStore;

import java.util.logging.Logger;

/**
 * Stand-in for the app's hook into an analytics service that is not here: it only logs that the
 * app would start tracking.
 */
public abstract class Tracker {

	private static final Logger LOG = Logger.getLogger(Tracker.class.getName());

	public static void init(Context context) {
		LOG.fine("tracking: init");
	}

	public static void setup(Context context, PreferenceStore preferences) {
		LOG.fine("tracking: setup");
	}

	public static void start(Context context, PreferenceStore preferences) {
		LOG.fine("tracking: start");
	}
}
