/*
 * Chains into the existing handling of uncaught exceptions. The handler that was the default at
 * construction is kept. The error report is started first, and the kept handler always runs
 * afterwards, even when reporting throws.
 */
package app.crash;

import android.content.Context;

import app.billing2.SystemDiagnostics;

/**
 * On an uncaught exception, opens the error report screen, then lets the previous handler end the
 * process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private final Context context;
	/**
	 * Captured at construction, so a CrashHandler built after this one is installed would chain to
	 * this one.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	public CrashHandler(Context context) {
		// The application context, so the handler never holds an activity.
		this.context = context.getApplicationContext();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try {
			SystemDiagnostics.reportException(context, e);
		} finally {
			if (previous != null) {
				previous.uncaughtException(thread, e);
			}
		}
	}
}
