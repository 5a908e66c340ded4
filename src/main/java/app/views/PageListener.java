/*
 * Callback with no arguments, run once a page has loaded.
 */
package app.views;

/**
 * Reports that a web view has finished loading its page.
 */
public interface PageListener {
    void onPageLoaded();
}
