package app.dialog;

import android.os.Handler;

/**
 * Callback will be executed with a delay
 */
public class DelayedCallback implements ActionCallback {

    Handler handler = new Handler();
    private int delayMillis;
    /**
     * The actual callback, that will be executed.
     */
    private ActionCallback callback;

    /**
     * The Handler binds to the looper of the thread that constructs this object, which must
     * therefore have one.
     */
    public DelayedCallback(ActionCallback callback, int delayMillis) {
        this.delayMillis = delayMillis;
        this.callback = callback;
    }

    @Override
    public void onAction() {
        // Each call posts its own delayed run; earlier posts are neither replaced nor cancelled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onAction();
            }
        }, delayMillis);
    }
}
