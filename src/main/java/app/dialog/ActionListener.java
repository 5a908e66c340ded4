/*
 * Has a single method, so a lambda taking key and value can implement it.
 */
package app.dialog;

/**
 * A callback for a banner's button, which hands on the key and value the banner was built with.
 */
public interface ActionListener {
    void onAction(String key, String value);
}
