/*
 * Keeps one process-wide list of message strings. getInstance creates it lazily under the class
 * lock and ignores the context.
 */
package app.queue;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages waiting to be shown one after another by DialogLauncher.
 */
public class DialogQueue {

    private static DialogQueue instance;
    private final List<String> dialogs = new ArrayList<>();

    public static synchronized DialogQueue getInstance(Context context) {
        if (instance == null) instance = new DialogQueue();
        return instance;
    }

    /**
     * Returns the live list, not a copy, so callers change it in place, and the ArrayList has no
     * locking of its own.
     */
    public List<String> getDialogs() {
        return dialogs;
    }
}
