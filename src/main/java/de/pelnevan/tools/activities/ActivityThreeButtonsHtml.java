/*
 * Shows an HTML page from the app's assets in a WebView above up to three buttons whose actions
 * are static callbacks. Callers first set callbacks through the static setters, then start the
 * activity with the file name and button texts as intent extras. onCreate loads the page, and
 * onResume wires the buttons: button one always shows, while buttons two and three appear only
 * when their callback is set. A click on a button whose callback is set runs it and finishes the
 * activity; back runs the back callback and finishes. Callbacks persist across instances until
 * replaced or cleared.
 */
package de.pelnevan.tools.activities;

import app.dialog.ActionCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import app.views.BasicWebViewClient;

import app.billing2.FileUtils;
import app.billing2.LayoutIds;
import app.billing2.ViewIds;

/**
 * Shows an HTML page from the assets with up to three buttons.
 */
public class ActivityThreeButtonsHtml extends Activity {

    /** String for button 1 text. */
    private String buttonText1;

    /** String for button 2 text. */
    private String buttonText2;

    /** String for button 3 text. */
    private String buttonText3;

    /** The html file. */
    private String htmlFile;

    /** The first button. */
    private Button firstButton;

    /** The second button. */
    private Button secondButton;

    /** The third button. */
    private Button thirdButton;

    /** The first callback. */
    private static ActionCallback firstCallback;

    /** The second callback. */
    private static ActionCallback secondCallback;

    /** The third callback. */
    private static ActionCallback thirdCallback;

    /** The back/cancel callback. */
    private static ActionCallback backCallback;

    /** A no-operation action callback. */
    public static final ActionCallback NO_OP = new ActionCallback() {
        // Empty action for a caller that wants a button to close the screen without doing anything
        // else.
        @Override
        public void onAction() {
        }
    };

    /**
     * Instantiates a new activity three buttons html.
     */
    public ActivityThreeButtonsHtml() {
        super();
    }

    /**
     * Clear all callbacks.
     */
    public static void clearCallbacks() {
        // Sets all four callbacks to null. On the next resume, button one is shown but inert, and
        // buttons two and three are hidden.
        firstCallback = null;
        secondCallback = null;
        thirdCallback = null;
        backCallback = null;
    }

    /**
     * Sets the first callback.
     * 
     * @param firstCallback the new first callback
     */
    public static void setFirstCallback(final ActionCallback firstCallback) {
        // Static, so the callback applies to the next instance launched and to every later one
        // until it is replaced or cleared.
        ActivityThreeButtonsHtml.firstCallback = firstCallback;
    }

    /**
     * Sets the second callback.
     * 
     * @param secondCallback the new second callback
     */
    public static void setSecondCallback(final ActionCallback secondCallback) {
        ActivityThreeButtonsHtml.secondCallback = secondCallback;
    }

    /**
     * A non-null value set before the activity resumes is what makes button three visible.
     */
    public static void setThirdCallback(ActionCallback thirdCallback) {
        ActivityThreeButtonsHtml.thirdCallback = thirdCallback;
    }

    /**
     * Runs on the back key just before finish. With null, back only closes the screen.
     */
    public static void setBackCallback(ActionCallback backCallback) {
        ActivityThreeButtonsHtml.backCallback = backCallback;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activityThreeButtonsHtml);

        Intent i = getIntent();
        // The asset path is passed to FileUtils.readAssetText below.
        htmlFile = i.getStringExtra("html_file");
        buttonText1 = i.getStringExtra("button_text_1");
        buttonText2 = i.getStringExtra("button_text_2");
        buttonText3 = i.getStringExtra("button_text_3");

        WebView webView = (WebView) findViewById(ViewIds.webView);
        // set up the webview
        BasicWebViewClient client = new BasicWebViewClient();
        webView.setWebViewClient(client);
        // JavaScript is enabled for the packaged page.
        webView.getSettings().setJavaScriptEnabled(true);

        String html = FileUtils.readAssetText(this, htmlFile);
        // The base URL is the assets root, so relative links and images in the page resolve
        // against the packaged assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Returns true for every key, so keys other than back are consumed without any effect.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backCallback != null) {
                backCallback.onAction();
            }
            finish();
        }
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause closes the screen whenever it leaves the foreground. A dialog left in
        // the background therefore does not come back.
        finish();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        // Button one always shows its text. A click does nothing unless a first callback is set.
        firstButton = (Button) findViewById(ViewIds.button1);
        firstButton.setText(buttonText1);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The callback is read at click time, so one cleared after onResume leaves the
                // button inert.
                if (firstCallback != null) {
                    firstCallback.onAction();
                    finish();
                }
            }
        });

        secondButton = (Button) findViewById(ViewIds.button2);
        // Whether button two shows is decided on each resume, from the callback value at that
        // moment.
        if (secondCallback != null) {
            secondButton.setText(buttonText2);
            secondButton.setVisibility(View.VISIBLE);
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (secondCallback != null) {
                        secondCallback.onAction();
                        finish();
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the button's layout space, so the other buttons
            // keep their positions.
            secondButton.setVisibility(View.INVISIBLE);
            secondButton.setOnClickListener(null);
        }

        thirdButton = (Button) findViewById(ViewIds.button3);
        if (thirdCallback != null) {
            thirdButton.setText(buttonText3);
            thirdButton.setVisibility(View.VISIBLE);
            thirdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (thirdCallback != null) {
                        thirdCallback.onAction();
                        finish();
                    }
                }
            });
        } else {
            // The listener is removed as well, so a hidden button cannot run an action.
            thirdButton.setVisibility(View.INVISIBLE);
            thirdButton.setOnClickListener(null);
        }

        super.onResume();
    }
}
