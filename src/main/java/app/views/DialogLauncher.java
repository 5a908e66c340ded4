package app.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.s_2;

import app.dialog.ActionCallback;
import app.queue.DialogQueue;
import de.pelnevan.tools.activities.DialogActivity;

import java.util.logging.Logger;

public abstract class DialogLauncher {

    private static final Logger logger = Logger.getLogger(DialogLauncher.class.getName());

    public static void launchDialogs(Context context, View anchor) {
        DialogQueue dialogQueue = DialogQueue.getInstance(context);
        if (dialogQueue.getDialogs() == null || dialogQueue.getDialogs().size() <= 0) return;
        s_2.a(dialogQueue.getDialogs().get(0));

        DialogActivity.setFirstCallback(new ActionCallback() {
            @Override
            public void onAction() {
                throw null;
            }
        });
        DialogActivity.setSecondCallback(new ActionCallback() {
            @Override
            public void onAction() {
            }
        });

        new Intent(context, DialogActivity.class);
        throw null;
    }
}
