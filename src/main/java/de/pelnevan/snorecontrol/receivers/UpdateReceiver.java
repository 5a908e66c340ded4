/*
 * After the app package is replaced, checks whether the newest stored statistics record still
 * describes a running recording and, if so, closes it as failed. It opens the statistics database,
 * reads the latest summary and tests its time window against the clock. For a running record it
 * then posts a notification, records an "#E8" error event, relabels the summary, moves its stop
 * time into the past and saves it. Any exception along the way is caught and logged.
 */
package de.pelnevan.snorecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.billing2.SystemDiagnostics;
import app.notify.NotificationHelper;
import app.sleep.xml.StatisticsDatabase;
import store.StatisticsStore;

import de.pelnevan.snorecontrol.R;

import syvaro.EventSummary;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A receiver for ACTION_MY_PACKAGE_REPLACED that cancels a recording interrupted by an app update.
 *
 */
public class UpdateReceiver extends BroadcastReceiver {

	/** The logger. */
	private static final Logger logger = Logger.getLogger(UpdateReceiver.class.getName());

	/**
	 * Constructor
	 */
	public UpdateReceiver() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if (action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			try {
				logger.log(Level.INFO, Intent.ACTION_MY_PACKAGE_REPLACED);
				// Same database name and version as the recording service opens, so both work on
				// the same store.
				StatisticsStore store = StatisticsDatabase.open(context, "snorecontrol.db", 37);
				EventSummary summary = store.getLatestStatistics();
				// With no stored statistics there is nothing to close, and the receiver does
				// nothing.
				if (summary != null) {
					long now = System.currentTimeMillis();
					// The record counts as running only if it started at most 12 hours (43200000
					// ms) ago and now lies between its start and stop. For example, a start 2
					// hours ago with a stop still in the future passes, while a start 13 hours ago
					// does not.
					if ((now - summary.getStartMillis()) <= 43200000L && summary.getStartMillis() < now && summary.getStopMillis() > now) {
						// recording
						// abort current recording
						String msgTitle = context.getResources().getString(R.string.error_update_while_recording_title);
						String msgText = context.getResources().getString(R.string.error_update_while_recording);
                        NotificationHelper.notifyWithLaunch(context, context.getPackageName(), context.getResources().getString(R.string.error_update_while_recording_title), context.getResources().getString(R.string.error_update_while_recording), (int) System.currentTimeMillis(), "ERROR " , context.getResources().getString(R.string.error));
						// The error event is written under the summary's event id before the
						// summary itself is changed and saved.
						SystemDiagnostics.recordErrorEvent(store, summary.getEventId(), "#E8");
	                    summary.setLabel("#E8");
	                    // Moving the stop one second before now ends the record, so the window
	                    // test above fails for it on any later check.
	                    summary.setStopMillis(now - 1000L);
	        			store.saveStatistics(summary);
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.toString());
			}
		}
	}
	
}
