package app.connect;

import android.content.Intent;

import app.lifecycle.ActivityHost;

/**
 * Starts an activity through an {@link ActivityHost}.
 *
 */
final class FragmentStartTask extends StartTask {
  final Intent intent;
  final ActivityHost host;

  FragmentStartTask(Intent intent, ActivityHost host, int requestCode) {
    this.intent = intent;
    this.host = host;
  }

  /**
   * Does nothing when intent is null; otherwise starts it through host with request code 2.
   */
  @Override
  public final void launch() {
    if (this.intent != null) {
      this.host.startActivityForResult(this.intent, 2);
    }
	
  }
}
