/*
 * Turns the start and stop recording broadcasts into launches of the main activity. onReceive
 * reads the intent action, and for each of the two known action strings calls a helper that starts
 * the main activity with a matching string extra set to "true". Any other action, or none, is
 * ignored. An exception from a launch is logged rather than rethrown, so a failed launch does not
 * escape the receiver.
 */
package de.pelnevan.snorecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.pelnevan.snorecontrol.MainActivity;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A receiver for the start and stop recording broadcasts that forwards them to the main activity.
 *
 */
public class StartRecordingReceiver extends BroadcastReceiver {

	/** The logger. */
	private static final Logger logger = Logger.getLogger(StartRecordingReceiver.class.getName());

	/**
	 * Constructor
	 */
	public StartRecordingReceiver() {
		super();
	}

	/**
	 * A broadcast context is not an activity, so the new-task flag is needed to start one from
	 * here. Reorder-to-front brings a running instance forward instead of stacking another copy.
	 */
	private void startRecording(final Context context) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | 
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | 
		    		Intent.FLAG_FROM_BACKGROUND);
		// The value is the string "true", not a boolean, so the activity has to read it with
		// getStringExtra.
		i.putExtra("de.example.snorecontrol.START_RECORDING", "true");
        context.startActivity(i);
    }

	/**
	 * Same launch as startRecording, differing only in the name of the extra the activity
	 * receives.
	 */
	private void stopRecording(final Context context) {
		Intent i = new Intent(context, MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
		    		Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | 
		    		Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | 
		    		Intent.FLAG_FROM_BACKGROUND);
		i.putExtra("de.example.snorecontrol.STOP_RECORDING", "true");
        context.startActivity(i);
    }
	
	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		intent.getStringExtra("start_recording");
		// A broadcast with no action skips both branches, so nothing is launched.
		if (action != null) {
			if (action.equals("de.example.snorecontrol.START_RECORDING")) {
				try {
					// Each launch is logged at INFO before it is attempted, so the log shows
					// requests even when startActivity then throws.
					logger.log(Level.INFO, "de.example.snorecontrol.START_RECORDING");
					startRecording(context);
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.toString());
				}
			} else if (action.equals("de.example.snorecontrol.STOP_RECORDING")) {
				try {
					logger.log(Level.INFO, "de.example.snorecontrol.STOP_RECORDING");
					stopRecording(context);
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.toString());
				}
			}
		}
    }
	
}
