/*
 * Sets the root logger's level and swaps any file handler for a new one on log.txt. Calling
 * configure again, e.g. after a level change, therefore does not open a second file on the same
 * path.
 */
package app.logging;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Sets the app's log level and writes the log to a file in the app's files directory, which the
 * help mails attach.
 */
public abstract class LogConfigurator {

	/**
	 * 512 KiB with a single file: once the limit is reached, the same file is started over.
	 */
	private static final int LOG_FILE_LIMIT = 512 * 1024;

	public static File getLogFile(Context context) {
		return new File(context.getFilesDir(), "log.txt");
	}

	public static void configure(Context context, Level level) {
		Logger root = Logger.getLogger("");
		root.setLevel(level);
		for (Handler handler : root.getHandlers()) {
			if (handler instanceof FileHandler) {
				root.removeHandler(handler);
				handler.close();
			}
		}
		try {
			// Append mode keeps earlier sessions' lines until the limit is hit.
			FileHandler handler = new FileHandler(getLogFile(context).getAbsolutePath(), LOG_FILE_LIMIT, 1, true);
			handler.setFormatter(new SimpleFormatter());
			handler.setLevel(level);
			root.addHandler(handler);
		} catch (IOException e) {
			// Without a file, logging goes on through the remaining handlers.
			root.log(Level.WARNING, "no log file: " + e);
		}
	}
}
