/*
 * Feedback screen with four buttons. Rate opens the app's market page and closes the screen. Share
 * passes the app name to BrowserUtils.share and is enabled only when BrowserUtils.isSupported
 * reports true. The two mail buttons send a message built from the app name, version, a label,
 * device model, Android version and country code; they differ only in the label. Only the rate
 * button finishes the activity.
 */
package de.pelnevan.tools.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.billing2.BrowserUtils;
import app.billing2.LayoutIds;
import app.billing2.StringIds2;
import app.billing2.SystemDiagnostics;
import app.billing2.ViewIds;
import app.billing2.ViewIds2;

/**
 * AskForFeedbackActivity.
 * 
 */
public class AskForFeedbackActivity extends Activity {

    /**
     * Initializes the activity.
     * 
     * @param savedInstanceState if the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently supplied
     *            in {@link #onSaveInstanceState(Bundle)}. Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.askForFeedback);
        Button rateButton = (Button) findViewById(ViewIds.rateButton);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The market page is looked up by this app's own package name.
                SystemDiagnostics.openMarketPage(AskForFeedbackActivity.this, SystemDiagnostics.getAppPackageName(AskForFeedbackActivity.this));
                finish();
            }
        });

        Button shareButton = (Button) findViewById(ViewIds.shareButton);
        // Disabled rather than hidden when sharing is unsupported, so the layout stays the same.
        shareButton.setEnabled(BrowserUtils.isSupported(this));
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // ViewIds2.firstId is passed through to share along with the app name.
                BrowserUtils.share(AskForFeedbackActivity.this, ViewIds2.firstId, getString(StringIds2.appName));
            }
        });

        Button reportMailButton = (Button) findViewById(ViewIds.reportMailButton);
        reportMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Builds text such as "AppName 1.2 Report (Model 13 DE)": the parts are separated
                // by spaces and the device details are wrapped in parentheses.
                StringBuilder nachricht = new StringBuilder();
                nachricht.append(getString(StringIds2.appName));
                nachricht.append(" ");
                nachricht.append(SystemDiagnostics.getVersionName(AskForFeedbackActivity.this));
                nachricht.append(" ");
                nachricht.append(getString(StringIds2.reportLabel));
                nachricht.append(" (");
                nachricht.append(SystemDiagnostics.getDeviceModel());
                nachricht.append(" ");
                nachricht.append(SystemDiagnostics.getAndroidVersion());
                nachricht.append(" ");
                nachricht.append(SystemDiagnostics.getIsoCountryCode());
                nachricht.append(")");
                // The string read from feedbackAddress is passed to sendFeedback as its second
                // argument, before the message text.
                String subject = getString(StringIds2.feedbackAddress);
                BrowserUtils.sendFeedback(AskForFeedbackActivity.this, subject, nachricht.toString());
            }
        });

        Button feedbackMailButton = (Button) findViewById(ViewIds.feedbackMailButton);
        feedbackMailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Same layout as the report mail; only the label string differs.
                StringBuilder nachricht = new StringBuilder();
                nachricht.append(getString(StringIds2.appName));
                nachricht.append(" ");
                nachricht.append(SystemDiagnostics.getVersionName(AskForFeedbackActivity.this));
                nachricht.append(" ");
                nachricht.append(getString(StringIds2.feedbackLabel));
                nachricht.append(" (");
                nachricht.append(SystemDiagnostics.getDeviceModel());
                nachricht.append(" ");
                nachricht.append(SystemDiagnostics.getAndroidVersion());
                nachricht.append(" ");
                nachricht.append(SystemDiagnostics.getIsoCountryCode());
                nachricht.append(")");
                String subject = getString(StringIds2.feedbackAddress);
                BrowserUtils.sendFeedback(AskForFeedbackActivity.this, subject, nachricht.toString());
            }
        });
    }
}
