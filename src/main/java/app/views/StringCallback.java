/*
 * One-method callback that receives a single string result.
 */
package app.views;

/**
 * Hands on a string, such as the link the user clicked in a web view.
 */
public interface StringCallback {
    void onResult(String s);
}
