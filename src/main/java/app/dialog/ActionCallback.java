/*
 * Has a single no-argument method, so a lambda can implement it.
 */
package app.dialog;

/**
 * A callback that runs an action, for a button, a dialog or a gesture.
 */
public interface ActionCallback {
    void onAction();
}
