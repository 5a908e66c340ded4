package app.billing2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.dialog.ActionCallback;
import app.dialog.WebContentDialog;
import de.pelnevan.tools.activities.ActivityThreeButtonsHtml;

/**
 * Single shared instance whose methods all use the most recently attached activity. Calling them
 * before attachActivity throws NullPointerException. Settings such as minVersion, active and
 * useDialog persist across activities.
 */
public class AgreementDialogManager {

	private final static AgreementDialogManager INSTANCE = new AgreementDialogManager();
	private Activity activity;
	private int minVersion = 0;
	private ActionCallback pendingCallback;
	private boolean useDialog = true;
	private boolean active = false;
	private int version;

	/**
	 * This callback saves the required agreement version as accepted
	 */
	ActionCallback saveVersionCallback = new ActionCallback() {
		@Override
		public void onAction() {
			// minVersion is read when the callback runs, not when it was created.
			saveAcceptedVersion(minVersion);
		}
	};

	/**
	 * This callback shows the message dialog if useDialog is true
	 * or opens the info page if useDialog is false
	 */
	ActionCallback continueCallback = new ActionCallback() {
		@Override
		public void onAction() {
			// useDialog is read when the callback runs.
			if (useDialog) {
				showMessageDialog();
			} else {
				openInfoPage();
			}
		}
	};

	/**
	 * This will set up the single instance of the dialog manager
	 */
	private AgreementDialogManager() {
	}

	/**
	 * Attaches an activity to the shared instance
	 *
	 * @param activity - the new activity
	 * @return the shared instance
	 */
	public static AgreementDialogManager attachActivity(final Activity activity) {
		// Replaces any earlier activity. The instance holds this one until the next attach.
		INSTANCE.activity = activity;
		return INSTANCE;
	}

	/**
	 * Prompts for the agreement on first run
	 */
	private void promptAgreement() {
		// pendingCallback goes to the first or positive button, and saveVersionCallback to the
		// second or negative one. When inactive, the required version is saved as accepted at once
		// with no prompt.
		if (active) {
			if (useDialog) {
				showAgreementDialog(pendingCallback, saveVersionCallback);
			} else {
				openAgreementPageForResult(pendingCallback, saveVersionCallback);
			}
		} else {
			if (saveVersionCallback != null) {
				saveVersionCallback.onAction();
			}
		}
	}

	/**
	 * Prompts again for an agreement that was not yet accepted
	 */
	private void promptAgreementRetry() {
		if (active) {
			if (useDialog) {
				showAgreementDialog(pendingCallback, saveVersionCallback);
			} else {
				openAgreementPageForResult(pendingCallback, saveVersionCallback);
			}
		} else {
			if (saveVersionCallback != null) {
				saveVersionCallback.onAction();
			}
		}
	}

	/**
	 * Prompts for the agreement if the accepted version is below the required one
	 */
	private void promptIfVersionBelow(final int nOldVer, final int nMinVer) {
		// The version check applies only when active. When inactive, the required version is saved
		// whatever the versions are.
		if (active) {
			if (nOldVer < nMinVer) {
				if (useDialog) {
					showAgreementDialog(pendingCallback, saveVersionCallback);
				} else {
					openAgreementPageForResult(pendingCallback, saveVersionCallback);
				}
			}
		} else {
			if (saveVersionCallback != null) {
				saveVersionCallback.onAction();
			}
		}
	}

	/**
	 * This will open the "three buttons with html file" page
	 *
	 * @param acceptCallback is the callback to execute for the first button
	 * @param declineCallback is the callback to execute for the second button
	 * @param defaultCallback is the callback to execute for the third button
	 */
	public void openThreeButtonPage(ActionCallback acceptCallback, ActionCallback declineCallback, ActionCallback defaultCallback) {

		final SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

		// Callbacks are set through static methods and so are shared, so they are cleared first to
		// drop any left from an earlier page.
		ActivityThreeButtonsHtml.clearCallbacks();
		ActivityThreeButtonsHtml.setFirstCallback(acceptCallback);
		ActivityThreeButtonsHtml.setSecondCallback(declineCallback);
		ActivityThreeButtonsHtml.setThirdCallback(defaultCallback);

		Intent a3BtnActIntent = new Intent(activity, ActivityThreeButtonsHtml.class);
		a3BtnActIntent.putExtra("html_file", activity.getResources().getString(StringResIds.threeButtonHtml));
		a3BtnActIntent.putExtra("button_text_1", activity.getResources().getString(StringResIds.threeButtonFirstText));
		a3BtnActIntent.putExtra("button_text_2", activity.getResources().getString(StringResIds.threeButtonSecondText));
		a3BtnActIntent.putExtra("button_text_3", activity.getResources().getString(StringResIds.threeButtonThirdText));
		activity.startActivity(a3BtnActIntent);
	}

	/**
	 * Compares the stored and current app versions and prompts
	 * for the agreement where needed
	 */
	public void checkAgreement() {
		// app version
		final SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		final int currentVersion = getCurrentVersion();
		final int oldVersion = getOldVersion(sPreferences);
		// Despite its name, minVer holds the stored accepted version, not the required one.
		final int minVer = getAcceptedVersion(sPreferences);

		// A missing "oldVersion" entry reads as 0, which marks the first run.
		if (oldVersion == 0) {
			// first run
			promptAgreement();
			// The current version is saved right after prompting, not after acceptance. A declined
			// first-run prompt is retried only by the same-version branch on later runs.
			saveOldVersion(sPreferences, currentVersion);
			if (AgreementListener.class.isInstance(activity)) {
				((AgreementListener) activity).onFirstRun();
			}
		} else if (oldVersion < currentVersion) {
			// updated
			if (AgreementListener.class.isInstance(activity)) {
				((AgreementListener) activity).onVersionUpgraded(oldVersion, currentVersion);
			}
			// Prompts when the accepted version is below the required minVersion. Example:
			// accepted 2 and required 3 prompts, while accepted 3 does not.
			promptIfVersionBelow(minVer, minVersion);
			saveOldVersion(sPreferences, currentVersion);

		} else if (oldVersion >= currentVersion && active) {
			// same version
			if (minVer < minVersion) {
				promptAgreementRetry();
			}
		}
	}


	/**
	 * Gets the accepted agreement version from shared preferences
	 *
	 * @param sPreferences - the shared pref to read from
	 * @return the accepted version, 0 if none
	 */
	public int getAcceptedVersion(final SharedPreferences sPreferences) {
		// Versions are stored as strings. A non-numeric stored value throws NumberFormatException.
		return Integer.valueOf(sPreferences.getString("acceptedAgreementsVersion", "0"));
	}


	/**
	 * Gets the current version of the app
	 *
	 * @return nVersion - Version Code
	 */
	public int getCurrentVersion() {
		return Integer.valueOf(SystemDiagnostics.getVersionCodeString(activity));
	}

	/**
	 * Gets the old version from shared preferences
	 *
	 * @param sPreferences - the shared pref to read from
	 * @return nOldVersion - Version Code
	 */
	public int getOldVersion(final SharedPreferences sPreferences) {
		return Integer.valueOf(sPreferences.getString("oldVersion", "0"));
	}

	/**
	 * checks if the agreement was satisfied
	 */
	public boolean isAgreementSatisfied() {
		// When inactive the agreement always counts as satisfied.
		if (active) {
			final SharedPreferences sPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
			final int nOldVer = getAcceptedVersion(sPreferences);
			return nOldVer >= minVersion;
		}
		return true;
	}

	/**
	 * Saves the state after the user declined rating
	 *
	 * @param sPreferences - the shared pref to write to
	 */
	public void markRateDeclined(final SharedPreferences sPreferences) {
		// RATE_SHOWN is true in all three outcomes. RATE and RATE_SHOW_AGAIN are false/false on
		// decline, false/true on later and true/false on accept. commit() writes synchronously.
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putBoolean("RATE", false);
		editor.putBoolean("RATE_SHOW_AGAIN", false);
		editor.putBoolean("RATE_SHOWN", true);
		editor.commit();
	}

	/**
	 * Saves the state after the user selected the later button
	 *
	 * @param sPreferences - the shared pref to write to
	 */
	public void markRateLater(final SharedPreferences sPreferences) {
		SharedPreferences.Editor editor = sPreferences.edit();
		editor.putBoolean("RATE", false);
		editor.putBoolean("RATE_SHOW_AGAIN", true);
		editor.putBoolean("RATE_SHOWN", true);
		editor.commit();
	}

	/**
	 * Saves the state after the user accepted rating
	 *
	 * @param sPreferences - the shared pref to write to
	 */
	public void markRateAccepted(final SharedPreferences sPreferences) {
		final SharedPreferences.Editor editor = sPreferences.edit();
		editor.putBoolean("RATE", true);
		editor.putBoolean("RATE_SHOW_AGAIN", false);
		editor.putBoolean("RATE_SHOWN", true);
		editor.commit();
	}

	/**
	 * Saves the given version as accepted in the shared preferences
	 *
	 * @param version
	 */
	public void saveAcceptedVersion(final int version) {
		// Writes to the package's default preferences, the same file checkAgreement reads through
		// the application context.
		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		editor.putString("acceptedAgreementsVersion", Integer.toString(version));
		editor.commit();
	}

	/**
	 * Saves the old version in the shared preferences
	 *
	 * @param sPreferences
	 * @param version
	 */
	public void saveOldVersion(final SharedPreferences sPreferences, final int version) {
		final SharedPreferences.Editor editor = sPreferences.edit();
		// Must stay a string, because getOldVersion reads it with getString and a stored int would
		// make that throw ClassCastException.
		editor.putString("oldVersion", String.valueOf(version));
		editor.commit();
	}

	/**
	 * Set the version to be agreed upon
	 *
	 * @param minVersion
	 */
	public void setMinVersion(final int minVersion) {
		// Set this before checkAgreement. With the default 0, a stored accepted value of "0"
		// already satisfies it.
		this.minVersion = minVersion;
	}

	/**
	 * Set the callback passed to the first button of the agreement prompt
	 *
	 * @param pendingCallback
	 */
	public void setPendingCallback(ActionCallback pendingCallback) {
		this.pendingCallback = pendingCallback;
	}

	/**
	 * Set if the agreement has to be prompted at all.
	 *
	 * @param active
	 */
	public void setActive(final boolean active) {
		this.active = active;
	}

	/**
	 * Set if the agreement - prompt should use a dialog, or go to a three button page.
	 *
	 * @param useDialog
	 */
	public void setUseDialog(final boolean useDialog) {
		this.useDialog = useDialog;
	}

	/**
	 * Set the version
	 *
	 * @param version
	 */
	public void setVersion(final int version) {
		this.version = version;
	}

	/**
	 * This will open the "three buttons with html file" page with two buttons,
	 * started for result with request code 111
	 *
	 * @param acceptCallback is the callback to execute for the first button and on back
	 * @param declineCallback is the callback to execute for the second button
	 */
	public void openAgreementPageForResult(ActionCallback acceptCallback, ActionCallback declineCallback) {

		// No third-button callback is set, and the back key runs the same callback as the first
		// button.
		ActivityThreeButtonsHtml.clearCallbacks();
		ActivityThreeButtonsHtml.setFirstCallback(acceptCallback);
		ActivityThreeButtonsHtml.setSecondCallback(declineCallback);
		ActivityThreeButtonsHtml.setThirdCallback(null);
		ActivityThreeButtonsHtml.setBackCallback(acceptCallback);

		Intent a2BtnActIntent = new Intent(activity, ActivityThreeButtonsHtml.class);
		a2BtnActIntent.putExtra("html_file", activity.getResources().getString(StringResIds.agreementHtml));
		a2BtnActIntent.putExtra("button_text_1", activity.getResources().getString(StringResIds.agreementFirstButtonText));
		a2BtnActIntent.putExtra("button_text_2", activity.getResources().getString(StringResIds.agreementSecondButtonText));

		// The caller's onActivityResult sees request code 111.
		activity.startActivityForResult(a2BtnActIntent, 111);
	}

	/**
	 * This will show the agreement dialog.
	 *
	 * @param refreshCallback is the callback to execute for the positive button and on cancel
	 * @param cancelCallback is the callback to execute for the negative button
	 *
	 */
	public void showAgreementDialog(ActionCallback refreshCallback, ActionCallback cancelCallback) {

        final WebContentDialog dialog = new WebContentDialog(activity);
        dialog.setTitle(activity.getResources().getString(StringResIds.agreementTitle));
        dialog.setAssetName(activity.getResources().getString(StringResIds.agreementHtml));

        dialog.setPositiveText(activity.getResources().getString(StringResIds.agreementFirstButtonText));
        dialog.setPositiveCallback(refreshCallback);
        dialog.setNegativeText(activity.getResources().getString(StringResIds.agreementSecondButtonText));
        dialog.setNegativeCallback(cancelCallback);
        // Cancelling the dialog runs the same callback as the positive button.
        dialog.setCancelCallback(refreshCallback);
        dialog.loadContent();
	}

	/**
	 * This will open the "three buttons with html file" page
	 *
	 * @param acceptCallback is the callback to execute for the first button
	 * @param declineCallback is the callback to execute for the second button
	 * @param alternateCallback is the callback to execute for the third button
	 */
	public void openAlternateThreeButtonPage(ActionCallback acceptCallback, ActionCallback declineCallback, ActionCallback alternateCallback) {

		ActivityThreeButtonsHtml.clearCallbacks();
		ActivityThreeButtonsHtml.setFirstCallback(acceptCallback);
		ActivityThreeButtonsHtml.setSecondCallback(declineCallback);
		ActivityThreeButtonsHtml.setThirdCallback(alternateCallback);

		Intent a3BtnActIntent = new Intent(activity, ActivityThreeButtonsHtml.class);
		a3BtnActIntent.putExtra("html_file", activity.getResources().getString(StringResIds.alternateHtml));
		a3BtnActIntent.putExtra("button_text_1", activity.getResources().getString(StringResIds.alternateFirstText));
		a3BtnActIntent.putExtra("button_text_2", activity.getResources().getString(StringResIds.alternateSecondText));
		a3BtnActIntent.putExtra("button_text_3", activity.getResources().getString(StringResIds.alternateThirdText));
		activity.startActivity(a3BtnActIntent);
	}

	/**
	 * This will open the info page with a single button
	 */
	public void openInfoPage() {

		ActivityThreeButtonsHtml.clearCallbacks();
		ActivityThreeButtonsHtml.setFirstCallback(ActivityThreeButtonsHtml.NO_OP);
		Intent a3BtnActIntent = new Intent(activity, ActivityThreeButtonsHtml.class);
		a3BtnActIntent.putExtra("html_file", activity.getResources().getString(StringResIds.infoHtml));
		// INSTANCE.activity is the same field as activity, since the private constructor leaves
		// INSTANCE as the only instance.
		a3BtnActIntent.putExtra("button_text_1", INSTANCE.activity.getResources().getString(StringResIds.infoButtonText));
		activity.startActivity(a3BtnActIntent);
	}

	/**
	 * This will show the info content in a message dialog
	 */
	public void showMessageDialog() {
		WebContentDialog.showWebDialog(activity, activity.getString(StringResIds.infoTitle), StringResIds.infoHtml);
	}

	/**
	 * An attached activity that implements this is notified by checkAgreement. onVersionUpgraded
	 * runs before the prompt, and onFirstRun runs after the prompt and the version save.
	 */
	public interface AgreementListener {
		void onVersionUpgraded(int oldVersion, int newVersion);
		void onFirstRun();
	}

}
