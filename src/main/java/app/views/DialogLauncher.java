/*
 * Shows the head of the DialogQueue in a DialogActivity. The OK outcome is wired through static
 * callbacks on DialogActivity, and the text and button labels go in as intent extras.
 */
package app.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.dialog.ActionCallback;
import app.queue.DialogQueue;
import de.pelnevan.tools.activities.DialogActivity;

import java.util.logging.Logger;

public abstract class DialogLauncher {

    private static final Logger logger = Logger.getLogger(DialogLauncher.class.getName());

    /**
     * Shows the first queued message. OK takes it off the queue; the other button keeps it for the
     * next launch.
     */
    public static void launchDialogs(Context context, View anchor) {
        final DialogQueue dialogQueue = DialogQueue.getInstance(context);
        // A null or empty list returns before any callback is set or activity started.
        if (dialogQueue.getDialogs() == null || dialogQueue.getDialogs().size() <= 0) return;
        String text = dialogQueue.getDialogs().get(0);

        // The callbacks are static and are set before the activity starts, so each launch replaces
        // the ones from the previous launch. The OK callback removes whatever sits at index 0 when
        // pressed, not necessarily the text captured above.
        DialogActivity.setFirstCallback(new ActionCallback() {
            @Override
            public void onAction() {
                dialogQueue.getDialogs().remove(0);
            }
        });
        // The empty body leaves the queue as it is.
        DialogActivity.setSecondCallback(new ActionCallback() {
            @Override
            public void onAction() {
            }
        });

        Intent intent = new Intent(context, DialogActivity.class);
        // The message and both button labels are passed under these keys; the labels come from the
        // platform's own OK and cancel strings.
        intent.putExtra("text", text);
        intent.putExtra("button_text_1", context.getString(android.R.string.ok));
        intent.putExtra("button_text_2", context.getString(android.R.string.cancel));
        context.startActivity(intent);
    }
}
