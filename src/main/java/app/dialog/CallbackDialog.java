/*
 * Dialog that ignores outside touches and Back presses for closing, and reports only the first
 * Back press to its cancel callback.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public class CallbackDialog extends Dialog {

    private ActionCallback cancelCallback;

    public CallbackDialog(Context context, int theme, ActionCallback cancelCallback) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        this.cancelCallback = cancelCallback;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelCallback != null) {
                cancelCallback.onAction();
                cancelCallback = null; // prevent multiple calls of the same callback
            }
        }
        // Returning true for every key, Back included, stops the default handling that would
        // dismiss the dialog.
        return true;
    }
}
