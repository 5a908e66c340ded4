/*
 * Shows the application's license text in a themed dialog with an icon. loadLicenseText reads a
 * text asset and, when that text mentions a second asset file name, swaps in that file's text;
 * showLicense passes the result and a title to the setters and calls display, which inflates the
 * layout, fills its TextView and shows the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.billing2.FileUtils;
import app.billing2.LayoutIds;
import app.billing2.StringIds2;
import app.billing2.ViewIds;
import app.billing2.ViewIds2;

/**
 * Displays the license text in a dialog
 */
public class LicenseDialog {

    private final Activity activity;
    private View view;
    private String content;
    private String title;
    private String footer;

    public LicenseDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads the license text.
     *
     * @param context the android context
     * @return the license text
     */
    public static String loadLicenseText(Context context) {
        String text = FileUtils.readAssetText(context, "usefiles.txt");
        // The second asset is read only when its name appears; replace then substitutes every
        // occurrence, so a list naming it twice gets the full text twice.
        int offset = text.indexOf("apache_20.txt");
        if (offset > -1) {
            String newText = FileUtils.readAssetText(context, "apache_20.txt");
            text = text.replace("apache_20.txt", newText);
        }
        return text;
    }

    public static void showLicense(Activity activity, String title) {
        LicenseDialog dialog = new LicenseDialog(activity);
        dialog.setTitle(title);
        dialog.setContent(loadLicenseText(activity));
        dialog.setFooter(activity.getResources().getString(StringIds2.positiveButtonText));
        dialog.display();
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void display() {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A new view and a new dialog are created on each call.
        view = inflater.inflate(LayoutIds.licenseDialog, null);
        TextView textView = view.findViewById(ViewIds.licenseText);
        textView.setText(content);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);

        dialog.setTitle(title);
        // Window features must be requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);

        dialog.setContentView(view);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, ViewIds2.dialogIcon);
        dialog.show();
    }
}
