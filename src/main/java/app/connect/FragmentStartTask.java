/*
 * Holds an intent and a LifecycleFragment so that a later call to zaa launches the intent for a
 * result through that fragment; a null intent makes the call do nothing.
 */
package app.connect;

import android.content.Intent;

import com.google.android.gms.common.api.internal.LifecycleFragment;
import com.google.android.gms.common.internal.zag;

/**
 * Starts an activity through an {@link LifecycleFragment}.
 *
 */
final class FragmentStartTask extends zag {
  final Intent intent;
  final LifecycleFragment host;

  FragmentStartTask(Intent intent, LifecycleFragment host, int requestCode) {
    this.intent = intent;
    this.host = host;
  }

  @Override
  public final void zaa() {
    if (this.intent != null) {
      this.host.startActivityForResult(this.intent, 2);
    }
	
  }
}
