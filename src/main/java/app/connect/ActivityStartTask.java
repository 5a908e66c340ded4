package app.connect;

import android.app.Activity;
import android.content.Intent;

/**
 * An Activity start task.
 *
 */
final class ActivityStartTask extends StartTask {
	final Intent intent;
	final Activity activity;
	final int requestCode;

	ActivityStartTask(Intent intent, Activity activity, int requestCode) {
		this.intent = intent;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	/**
	 * A null intent makes this a no-op; otherwise the result returns to activity under
	 * requestCode.
	 */
	@Override
	public final void launch() {
		if (this.intent != null) {
			this.activity.startActivityForResult(this.intent, this.requestCode);
		}

	}
}
