/*
 * Asks the user for text in an AlertDialog with an EditText, using the title, message, button
 * labels and callbacks stored by the setters. show() copies the texts into a new dialog each time
 * it is called, while the callbacks are read from their fields only when a button is clicked. The
 * positive button stores the entered text in input before calling its callback, so getInput()
 * already returns it inside that callback.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

/**
 * Dialog with an input field
 */
public class InputDialog {

    private final Activity activity;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private ActionCallback positiveCallback;
    private ActionCallback negativeCallback;
    private Editable input;

    public InputDialog(Activity activity) {
        this.activity = activity;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveCallback(ActionCallback positiveCallback) {
        this.positiveCallback = positiveCallback;
    }

    public void setNegativeCallback(ActionCallback negativeCallback) {
        this.negativeCallback = negativeCallback;
    }

    /**
     * The text entered when the positive button was last pressed, or null before.
     */
    public Editable getInput() {
        return input;
    }

    public void show() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        alert.setTitle(title);
        alert.setMessage(message);

// Set an EditText view to get user input
        final EditText editText = new EditText(activity);
        alert.setView(editText);

        alert.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                input = editText.getText();
                dialog.dismiss();

                // Either callback may be left unset; the button then only closes the dialog.
                if (positiveCallback != null) {
                    positiveCallback.onAction();
                }
            }
        });

        // The negative button leaves input unchanged, so it still holds an earlier positive entry
        // or null.
        alert.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.dismiss();
                if (negativeCallback != null) {
                    negativeCallback.onAction();
                }
            }
        });
        alert.show();
    }

}
