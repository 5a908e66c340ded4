/*
 * Puts a one-line banner into a given layout and marks it with a fixed tag. dismiss can then find
 * and remove it by that tag.
 */
package app.upgrade;

import android.app.Activity;
import android.widget.LinearLayout;

import app.dialog.ActionCallback;
import app.ui.MessageBanner;

/**
 * The banner offering the Plus version at the top of a screen; its button runs the callback.
 */
public class UpgradePrompt extends MessageBanner {
    /**
     * The marker shared by setTag and dismiss. Every child carrying it is removed, including
     * banners added by earlier show calls.
     */
    private static final String TAG = "upgradePrompt";
    private final LinearLayout layout;

    public UpgradePrompt(Activity activity, final ActionCallback callback, LinearLayout layout, String text) {
        // The key and value from the banner's button are dropped; the click only runs the
        // callback.
        super(activity, (key, value) -> callback.onAction(), layout, new String[]{text}, null, null);
        this.layout = layout;
        setTag(TAG);
    }

    public void show() {
        attach();
    }

    public void dismiss() {
        removeChildrenWithTag(layout, TAG);
    }
}
