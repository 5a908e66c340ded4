/*
 * Settings screen on AndroidX PreferenceFragmentCompat that inflates
 * R.xml.preference_screen_compat and dispatches preference clicks by key. Clicks open browser
 * pages, show license and promotion-code dialogs, and start app activities and system settings
 * screens. Click counters on the version and memory entries gate an action on the memoryExternal
 * entry, and the database-size entry starts a backup on its fifth click. Keys without a branch,
 * like every handled key, end with the superclass handler, whose result is returned.
 */
package app.ui.lists;

import app.dialog.InputDialog;
import app.dialog.LicenseDialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.billing.Entitlements;
import app.billing2.BrowserUtils;
import app.billing2.SystemDiagnostics;
import app.billing2.TimeUtils;
import app.sleep.xml.DatabaseHelper;

import de.pelnevan.billing.ui.SubscriptionActivity;
import de.pelnevan.snorecontrol.R;
import de.pelnevan.snorecontrol.SoundSelectionActivity;
import de.pelnevan.snorecontrol.StorageManagerActivity;
import de.pelnevan.snorecontrol.TagManagerActivity;

import java.util.logging.Logger;

@SuppressWarnings("deprecation")
public class SettingsFragmentCompat extends PreferenceFragmentCompat {

    private static final Logger logger = Logger
            .getLogger(SettingsFragmentCompat.class.getName());

    private final String marker = "AAAAABBAA";
    private long versionClicks;
    private long memoryClicks;
    /**
     * The exact number of version clicks that the memoryExternal branch needs.
     */
    private final long clickThreshold = 5;
    /**
     * Added to the hourOfDay value to give the required memory click count.
     */
    private final long timeOffset = 2;
    /**
     * Counts database-size clicks; only a count of exactly 5 triggers the backup.
     */
    private long databaseClicks = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey selects a nested screen of the XML when one is requested; null shows the root
        // screen.
        setPreferencesFromResource(R.xml.preference_screen_compat, rootKey);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        final String key = preference.getKey();

        if (key.equals("privacyPolicy")) {
            BrowserUtils.openUrl(getActivity(), getString(R.string.preference_privacy_policy_url));
        } else if (key.equals("termsOfService")) {
            BrowserUtils.openUrl(getActivity(), getString(R.string.preference_terms_of_service_url));
        } else if (key.equals("healthDisclaimer")) {
            BrowserUtils.openUrl(getActivity(), getString(R.string.preference_health_disclaimer_url));
        } else if (key.equals("version")) {
            versionClicks++;
        } else if (key.equals("memory")) {
            memoryClicks++;
        } else if (key.equals("memoryExternal")) {
            // With an hourOfDay value of 9, for instance, the memory entry must have been clicked
            // exactly 11 times.
            long clicks = TimeUtils.hourOfDay(System.currentTimeMillis());
            // Both counts must match exactly. Neither counter is ever reset here, so overshooting
            // one blocks this path for the rest of the fragment's life.
            if (versionClicks == clickThreshold && memoryClicks == (clicks + timeOffset)) {
                // An even version code only finishes the activity; an odd one first calls
                // Entitlements.isEntitledUnsupported with the activity.
                if (SystemDiagnostics.getVersionCode(getActivity()) % 2 == 0) {
                    getActivity().finish();
                } else {
                    Entitlements.isEntitledUnsupported(getActivity());
                    getActivity().finish();
                }
            }
        } else if (key.equals("about")) {
            BrowserUtils.openUrl(getActivity(), "https://www.vendor.example/imprint");
        } else if (key.equals("openSourceLicenses")) {
            LicenseDialog.showLicense(getActivity(),
                    getString(R.string.preference_open_source_licenses_title));
        } else if (key.equals("promotionCode")) {
            final InputDialog input = new InputDialog(getActivity());
            input.setNegativeText(getString(R.string.ok));
            input.setPositiveText(getString(R.string.cancel));
            input.setTitle(getString(R.string.preference_promotion_code_title));
            input.setMessage(getString(R.string.enter_promotion_code));
            input.show();
        } else if (key.equals("addOnsApi3")) {
            // Starts the subscription screen and finishes the settings activity.
            SubscriptionActivity.start(getContext());
            getActivity().finish();
        } else if (key.equals("batteryUsage")) {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            // Checks whether any app handles the power-usage intent before starting it; when none
            // does, a long toast explains that the screen is unavailable.
            ResolveInfo info = getActivity().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                String msg = getString(R.string.battery_usage_intent_not_supported);
                Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
            } else {
                startActivity(intent);
            }
        } else if (key.equals("manageApp")) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI points the system details screen at this app.
            intent.setData(Uri.fromParts("package", SystemDiagnostics.getAppPackageName(getActivity()), null));
            // ActivityNotFoundException is caught and ignored, so devices without this settings
            // screen simply do nothing.
            try {
                startActivity(intent); // go to settings
            } catch (ActivityNotFoundException exception) {
                // ignore
            }
        } else if (key.equals("batteryOptimization")) {
            SystemDiagnostics.openBatterySettings(getActivity());
        } else if (key.equals("manageTags")) {
            TagManagerActivity.start(getActivity());
        } else if (key.equals("usedSpaceForDatabase")) {
            databaseClicks++;
            // The check uses ==, so only the fifth click runs the backup.
            if (databaseClicks == 5L) {
                DatabaseHelper.backupDatabase(getActivity(), "snorecontrol.db", 37);
            }
        } else if (key.equals("notifcationSounds")) {
            SoundSelectionActivity.start(getActivity());
        } else if (key.equals("audioFileManager")) {
            StorageManagerActivity.start(getActivity());
        }

        return super.onPreferenceTreeClick(preference);
    }
}
