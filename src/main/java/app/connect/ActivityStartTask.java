/*
 * Wraps an intent, the activity that will launch it and a request code, so that a later call to
 * zaa starts that activity for a result; a null intent makes the call do nothing.
 */
package app.connect;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.internal.zag;

/**
 * An Activity start task.
 *
 */
final class ActivityStartTask extends zag {
	final Intent intent;
	final Activity activity;
	final int requestCode;

	ActivityStartTask(Intent intent, Activity activity, int requestCode) {
		this.intent = intent;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public final void zaa() {
		if (this.intent != null) {
			this.activity.startActivityForResult(this.intent, this.requestCode);
		}

	}
}
