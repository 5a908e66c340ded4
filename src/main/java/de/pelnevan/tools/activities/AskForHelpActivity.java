package de.pelnevan.tools.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.billing2.BrowserUtils;
import app.billing2.LayoutIds;
import app.billing2.StringIds2;
import app.billing2.SystemDiagnostics;
import app.billing2.TextUtils2;
import app.billing2.ViewIds;

/**
 * The activity AskForHelp lets the user send an exception report to the developer or cancel.
 */
public class AskForHelpActivity extends Activity {

	/**
	 * Initializes the activity.
	 *
	 * @param savedInstanceState if the activity is being re-initialized after previously being shut down then this Bundle contains the data it most recently
	 * supplied in {@link #onSaveInstanceState(Bundle)}. Note: Otherwise it is null.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.askForHelp);

		// find interior elements
		TextView problemView = (TextView) findViewById(ViewIds.problemText);

        // build text of problem to resolve
        String dialog1 = TextUtils2.getStringReplacingAppName(this, StringIds2.askForHelpText);
        // The help text is an HTML resource and is shown with its formatting.
        Spanned message1 = Html.fromHtml(dialog1);
        problemView.setText(message1);

		// get information from intent
		Intent intent = getIntent();
		// Extra keys must match the sender's; a missing extra is null and shows as "null" in the
		// concatenated texts.
		String stacktrace = intent.getStringExtra("Stacktrace");
		String exceptionMessage = intent.getStringExtra("ExceptionMessage");
		final String systemInformation = intent.getStringExtra("SystemInformation");
		final String versionInformation = intent.getStringExtra("VersionInformation");
        final String preferredInformation = intent.getStringExtra("Preferences");
		final String purchaseInformation = intent.getStringExtra("PurchaseInformation");

		// init crash report button
		Button reportButton = (Button) findViewById(ViewIds.reportButton);
		reportButton.setOnClickListener(new View.OnClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
            @Override
			public void onClick(final View v) {
                String isPlus = "";
                // "Plus" is added only when purchase information is present and not empty.
                if ((purchaseInformation != null) && (purchaseInformation.length() > 0)) {
                    isPlus = "Plus";
                }

                // Short summary line with the exception message and device data.
                String nachricht = getString(StringIds2.appName) + ' ' + SystemDiagnostics.getVersionName(AskForHelpActivity.this) + ' ' + getString(StringIds2.reportLabel) + ": " + exceptionMessage + " (" + SystemDiagnostics.getDeviceModel() + ' ' + SystemDiagnostics.getAndroidVersion() + ' ' + SystemDiagnostics.getIsoCountryCode() + ' ' + isPlus + ")";
                // The full diagnostics are joined without separators in the order system,
                // purchase, preferences, stack trace.
                String betreff = systemInformation + purchaseInformation + preferredInformation + stacktrace;
                BrowserUtils.sendReport(AskForHelpActivity.this, getString(StringIds2.feedbackAddress), nachricht, betreff);

                // close this activity
				finish();
			}
		});

		// init cancel button
		Button cancelButton = (Button) findViewById(ViewIds.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see android.view.View.OnClickListener#onClick(android.view.View)
			 */
            @Override
			public void onClick(final View v) {
				// close this activity
				finish();
			}
		});
	}

}
