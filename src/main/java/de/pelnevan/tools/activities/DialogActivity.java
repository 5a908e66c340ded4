package de.pelnevan.tools.activities;

import app.dialog.ActionCallback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.billing2.LayoutIds;
import app.billing2.ViewIds;

/**
 * Shows a dialog activity with a message and up to three buttons.
 */
public class DialogActivity extends Activity {

    /** The message text view. */
    private TextView messageView;

    /** The dialog message. */
    private String message;

    /** String for button 1 text. */
    private String buttonText1;

    /** String for button 2 text. */
    private String buttonText2;

    /** String for button 3 text. */
    private String buttonText3;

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
        @Override
        public void onAction() {
        }
    };

    /**
     * Clear all callbacks; the first one is reset to the no-operation callback.
     */
    private void clearCallbacks() {
        // The first callback resets to NO_OP, not null, so the first button still closes the next
        // dialog even if no callback was set.
        firstCallback = NO_OP;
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
        DialogActivity.firstCallback = firstCallback;
    }

    /**
     * Sets the second callback.
     * 
     * @param secondCallback the new second callback
     */
    public static void setSecondCallback(final ActionCallback secondCallback) {
        DialogActivity.secondCallback = secondCallback;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dims the screen behind the dialog by half; dimAmount applies only with FLAG_DIM_BEHIND.
        getWindow().getAttributes().dimAmount = 0.5F;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        setContentView(LayoutIds.dialog);

        
        Intent i = getIntent();
        buttonText1 = i.getStringExtra("button_text_1");
        buttonText2 = i.getStringExtra("button_text_2");
        buttonText3 = i.getStringExtra("button_text_3");
        message = i.getStringExtra("text");
        
        messageView = (TextView) findViewById(ViewIds.dialogText);
        // The message view is optional in the layout.
        if (messageView != null) {
            messageView.setText(message);
        }

        firstButton = (Button) findViewById(ViewIds.button1);
        firstButton.setText(buttonText1);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Callbacks are cleared before the action runs, so callbacks it sets for a
                // following dialog are kept.
                if (firstCallback != null) {
                    final ActionCallback callback = firstCallback;
                    clearCallbacks();
                    callback.onAction();
                    finish();
                }
            }
        });

        secondButton = (Button) findViewById(ViewIds.button2);
        // The second and third buttons are shown only if their callbacks were set before the
        // activity was created; otherwise they stay INVISIBLE and keep their space.
        if (secondCallback != null) {
            secondButton.setText(buttonText2);
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Checked again because the shared static callback may have been cleared by
                    // another dialog.
                    if (secondCallback != null) {
                        final ActionCallback callback = secondCallback;
                        clearCallbacks();
                        callback.onAction();
                        finish();
                    }
                }
            });
        } else {
            secondButton.setVisibility(View.INVISIBLE);
        }

        thirdButton = (Button) findViewById(ViewIds.button3);
        if (thirdCallback != null) {
            thirdButton.setText(buttonText3);
            thirdButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (thirdCallback != null) {
                        final ActionCallback callback = thirdCallback;
                        clearCallbacks();
                        callback.onAction();
                        finish();
                    }
                }
            });
        } else {
            thirdButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back runs the back callback if set, clears all callbacks and closes. True is returned
        // for every key, so all keys are consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backCallback != null) {
                backCallback.onAction();
            }
            clearCallbacks();
            finish();
        }
        return true;
    }
}
