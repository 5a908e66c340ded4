/*
 * Hosts the app's settings screen. onCreate puts a SettingsFragmentCompat into content_frame, and
 * every onResume rewrites that fragment's summaries, titles, categories, list entries and click
 * handlers from storage, device state and the entitlement checks. Preferences tied to paid
 * features get a "+" title prefix. When Entitlements.isEntitled is false, they also get a click
 * listener that opens SubscriptionActivity instead of their normal dialog. The options menu offers
 * reset, database backup and restore; restore starts a file picker under request code 567, and
 * onActivityResult copies the chosen file over snorecontrol.db and then restarts MainActivity.
 * Changes to snoreStop1 are previewed through the shared-preference listener registered in
 * onResume.
 */
package de.pelnevan.snorecontrol;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import de.pelnevan.billing.ui.SubscriptionActivity;
import de.pelnevan.syvaro.preferences.CustomListPreferenceCompat;
import de.pelnevan.syvaro.preferences.CustomPreferenceCompat;

import app.billing.Entitlements;
import app.billing2.DeviceIdUtils;
import app.billing2.FileUtils;
import app.billing2.StoragePaths;
import app.billing2.SoundPlayer;
import app.billing2.SystemDiagnostics;
import app.billing2.TextUtils2;
import app.billing2.Vibration;
import app.network.NetworkUtils;
import app.prefs.AppPreferences;
import app.prefs.PreferenceStore;
import app.settings.PreferenceUtils;
import app.sleep.xml.DatabaseHelper;
import app.sleep.xml.StatisticsDatabase;
import app.snore2.SnoreStopDetector;
import store.StatisticsStore;
import app.ui.lists.SettingsFragmentCompat;
import syvaro.EventSummary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Displays settings
 *
 */
public class SnoreControlPreferencesActivityCompat extends AppCompatActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener,
    PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

  private static final Logger LOG = Logger.getLogger(SnoreControlPreferencesActivityCompat.class.getName());

  /**
   * Root settings fragment created in onCreate. onResume and onPreferenceStartFragment both
   * dereference it, so they depend on onCreate having run first.
   */
  private SettingsFragmentCompat settingsFragment;

  private final String marker = "AAAAABBAA";

  /**
   * State for the triple-click check in onLockedPreferenceClicked: the count of clicks spaced
   * under 500 ms, plus the System.currentTimeMillis value of the previous click.
   */
  private int tripleClickCount = 0;
  private long lastClickTime = 0;

  /**
   * Opens a content picker for the database restore. The second setType replaces the first, so the
   * picker asks for application/octet-stream. The result comes back in onActivityResult under
   * request code 567, and the two codes must stay equal.
   */
  private void startFileSelection() {
    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType("file/*");
    intent.setType("application/octet-stream");
    startActivityForResult(intent, 567);
  }

  /**
   * Disables the list dialog so a tap reaches only onLockedPreferenceClicked; unlockListPreference
   * undoes each of these settings. A key missing from the fragment is skipped, and the cast
   * requires the preference to be a CustomListPreferenceCompat.
   */
  private void lockListPreference(final PreferenceFragmentCompat pg, final CharSequence prefName) {
    final CustomListPreferenceCompat preference = (CustomListPreferenceCompat) pg.findPreference(prefName);
    if (preference != null) {
      preference.setDialogEnabled(false);
      preference.setSingleLineTitle(false);
      preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference pref) {
          return onLockedPreferenceClicked(pref);
        }
      });
    }
  }

  /**
   * Counterpart of lockListPreference for plain CustomPreferenceCompat items such as
   * audioFileManager. The listener routes taps to onLockedPreferenceClicked until unlockPreference
   * clears it.
   */
  private void lockPreference(final PreferenceFragmentCompat pg, final CharSequence prefName) {
    final CustomPreferenceCompat preference = (CustomPreferenceCompat) pg.findPreference(prefName);
    if (preference != null) {
      preference.setClickBlocked(false);
      preference.setSingleLineTitle(false);
      preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(final Preference pref) {
          return onLockedPreferenceClicked(pref);
        }
      });
    }
  }

  /**
   * Previews the chosen snore-stop action when snoreStop1 changes and ignores every other key. The
   * stored string is parsed as an int and compared with SnoreStopDetector.SnoreStopAction
   * ordinals, so the list values must follow that enum's declaration order; for example, a stored
   * "0" matches only the constant with ordinal 0. VIBRATE vibrates for 1000 ms, and each sound
   * action plays its raw resource through the shared SoundPlayer at 60.0F. A number matching no
   * branch does nothing, and a non-numeric string makes Integer.valueOf throw
   * NumberFormatException.
   */
  private void playSnoreStopSound(final SharedPreferences preferences, final String key) {
    if (key.equals("snoreStop1")) {
      final int checkSound1 = (Integer.valueOf(preferences.getString(key, "0")));
      if (checkSound1 == SnoreStopDetector.SnoreStopAction.VIBRATE.ordinal()) {
        Vibration.vibrate2(this, 1000L);
      } else if (checkSound1 == SnoreStopDetector.SnoreStopAction.PLAY_SOUND.ordinal()) {
        SoundPlayer.getInstance().play(getApplicationContext(), R.raw.do_not_snore, 60.0F);
      } else if (checkSound1 == SnoreStopDetector.SnoreStopAction.ANDIS_GIRLFRIND.ordinal()) {
        SoundPlayer.getInstance().play(getApplicationContext(), R.raw.andis_girlfriend, 60.0F);

      } else if (checkSound1 == SnoreStopDetector.SnoreStopAction.BIRGITS_BOYFRIEND.ordinal()) {
        SoundPlayer.getInstance().play(getApplicationContext(), R.raw.birgits_boyfriend, 60.0F);
      } else if (checkSound1 == SnoreStopDetector.SnoreStopAction.RING.ordinal()) {
        SoundPlayer.getInstance().play(getApplicationContext(), R.raw.ring, 60.0F);
      } else if (checkSound1 == SnoreStopDetector.SnoreStopAction.PLOPP.ordinal()) {
        SoundPlayer.getInstance().play(getApplicationContext(), R.raw.plopp3, 60.0F);
      } else if (checkSound1 == SnoreStopDetector.SnoreStopAction.BANG.ordinal()) {
        SoundPlayer.getInstance().play(getApplicationContext(), R.raw.bang, 60.0F);
      }
    }
  }

  /**
   * Used by both the backup and the restore menu items when the user is not entitled.
   */
  private void openSubscription(final Context context) {
    SubscriptionActivity.start(context);
  }

  /**
   * Unless SystemDiagnostics.isCrashReportingEnabled returns true, removes the recordingFormat
   * entry whose value is "7". Entries and values are copied into parallel lists so they stay
   * aligned by index, and both arrays are then written back.
   */
  private void filterRecordingFormats(final Context context, PreferenceFragmentCompat pg) {
    if (!SystemDiagnostics.isCrashReportingEnabled()) {
      final Preference pref = pg.findPreference("recordingFormat");
      if (pref != null) {
        final ListPreference listPreference = (ListPreference) pref;
        final CharSequence[] entries = listPreference.getEntries();
        final CharSequence[] entryValues = listPreference.getEntryValues();
        final List<CharSequence> list1 = new ArrayList<CharSequence>(Arrays.asList(entries));
        final List<CharSequence> list2 = new ArrayList<CharSequence>(Arrays.asList(entryValues));
        removeEntriesByValue(list1, list2, "7");
        final CharSequence[] entries1 = list1.toArray(new CharSequence[list1.size()]);
        final CharSequence[] entryValues1 = list2.toArray(new CharSequence[list2.size()]);
        listPreference.setEntries(entries1);
        listPreference.setEntryValues(entryValues1);
      }
    }
  }

  /**
   * Narrows storageLocationType to the locations found on this device. In onResume's summary
   * mapping, value "3" is the SD card and "2" is public device memory.
   */
  private void filterStorageLocations(final Context context, PreferenceFragmentCompat pg) {
    final Preference pref = pg.findPreference("storageLocationType");
    if (pref != null) {
      final ListPreference listPreference = (ListPreference) pref;
      final CharSequence[] entries = listPreference.getEntries();
      final CharSequence[] entryValues = listPreference.getEntryValues();

      final List<CharSequence> list1 = new ArrayList<CharSequence>(Arrays.asList(entries));
      final List<CharSequence> list2 = new ArrayList<CharSequence>(Arrays.asList(entryValues));

      final File sdCardDir = StoragePaths.getSdCardDir(context);
      final boolean hasSd = StoragePaths.isEmulated(sdCardDir);
      // When the SD directory is reported as emulated, its free space is forced to 0f. The "3"
      // entry is then removed exactly as it would be for a real card reporting 0 MB free.
      float sdAvailable = hasSd ? 0f : StoragePaths.getFreeSpaceMb(sdCardDir);

      if (sdAvailable == 0f) {
        removeEntriesByValue(list1, list2, "3");

        final CharSequence[] entries1 = list1.toArray(new CharSequence[list1.size()]);
        final CharSequence[] entryValues1 = list2.toArray(new CharSequence[list2.size()]);

        listPreference.setEntries(entries1);
        listPreference.setEntryValues(entryValues1);
      }

      // Entry "2" is removed when there is no external files directory, or when that directory
      // matches the SD path while the SD directory is not emulated. list1 and list2 still carry
      // any earlier removal of "3", so writing them back here keeps both removals.
      File externalFilesDir = StoragePaths.getExternalFilesDir(context);
      if (externalFilesDir == null) {
        removeEntriesByValue(list1, list2, "2");

        final CharSequence[] entries1 = list1.toArray(new CharSequence[list1.size()]);
        final CharSequence[] entryValues1 = list2.toArray(new CharSequence[list2.size()]);

        listPreference.setEntries(entries1);
        listPreference.setEntryValues(entryValues1);
      } else {
        if (StoragePaths.isExternalSameAsSd(context) && (!hasSd)) {
          removeEntriesByValue(list1, list2, "2");

          final CharSequence[] entries1 = list1.toArray(new CharSequence[list1.size()]);
          final CharSequence[] entryValues1 = list2.toArray(new CharSequence[list2.size()]);

          listPreference.setEntries(entries1);
          listPreference.setEntryValues(entryValues1);
        }
      }
    }
  }

  /**
   * Decides on every resume whether to lock or unlock the three paid preferences, so a change in
   * Entitlements.isEntitled shows up the next time onResume runs.
   */
  private void setupLockedPreferences(PreferenceFragmentCompat pg) {
    if (Entitlements.isEntitled(SnoreControlPreferencesActivityCompat.this)) {
      unlockListPreference(pg, "snoreStop1");
      unlockListPreference(pg, "storageLocationType");
      unlockPreference(pg, "audioFileManager");
    } else {
      lockListPreference(pg, "snoreStop1");
      lockListPreference(pg, "storageLocationType");
      lockPreference(pg, "audioFileManager");
    }
  }

  /**
   * Click handler installed by the lock methods; returning true consumes the click. The three paid
   * keys open SubscriptionActivity. For totalPlayTimeMillies, a click less than 500 ms after the
   * previous one increments the count, and a slower click restarts it at 1. For example, clicks at
   * 0, 300 and 700 ms give counts 1, 2 and 3, which shows the toast and resets the count to 0. Any
   * other key returns false so default handling continues.
   */
  private boolean onLockedPreferenceClicked(final Preference preference) {
    if (preference.getKey().equals("snoreStop1")
        || preference.getKey().equals("storageLocationType")
        || preference.getKey().equals("audioFileManager")) {
      SubscriptionActivity.start(this);
    } else if (preference.getKey().equals("totalPlayTimeMillies")) {
      final long currentTime = System.currentTimeMillis();
      if (currentTime - lastClickTime < 500) {
        tripleClickCount++;
      } else {
        tripleClickCount = 1; // Reset counter
      }
      lastClickTime = currentTime;

      if (tripleClickCount == 3) {
        Toast.makeText(preference.getContext(), "Triple click detected!", Toast.LENGTH_SHORT).show();
        tripleClickCount = 0;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * Prepends "**" to the titles (not the summaries) of the diagnostic, event, detection, sensor
   * and promotion preferences. Keys absent from the current fragment are skipped by prefixSummary.
   */
  private void hideSummaryValues(PreferenceFragmentCompat pg) {

    prefixSummary(pg, "userSinceVersion", "**");
    prefixSummary(pg, "performanceValue", "**");
    prefixSummary(pg, "suggestProVersion", "**");
    prefixSummary(pg, "ipLocal", "**");
    prefixSummary(pg, "deviceId", "**");

    prefixSummary(pg, "diagramType", "**");
    prefixSummary(pg, "showEvents", "**");
    prefixSummary(pg, "saveEvents", "**");
    prefixSummary(pg, "saveSnoreStopEvents", "**");
    prefixSummary(pg, "saveSnoreEvents", "**");

    prefixSummary(pg, "timeSpanNoiseMeasurement", "**");
    prefixSummary(pg, "snoreDetectionPatternCount3", "**");
    prefixSummary(pg, "snoreDetectionPatternTime2", "**");
    prefixSummary(pg, "snoreDetectionMinNoiseLevel1", "**");
    prefixSummary(pg, "noiseDetectionMaxDynamic", "**");
    prefixSummary(pg, "snoreDetectionLongTimeNoise1", "**");
    prefixSummary(pg, "snoreDetectionSmoothFactor", "**");
    prefixSummary(pg, "snoreDetectionMethod", "**");

    prefixSummary(pg, "noRecording", "**");
    prefixSummary(pg, "recordGforce", "**");
    prefixSummary(pg, "gravitySensorDelay1", "**");
    prefixSummary(pg, "gravitySensorSensivity2", "**");

    prefixSummary(pg, "promotionCode", "**");
  }

  /**
   * The prefix is added only if the title does not already contain it anywhere. This keeps
   * repeated onResume calls from stacking prefixes.
   */
  private void prefixSummary(final PreferenceFragmentCompat pg, CharSequence key, String prefix) {
    // Changes the title despite the method name. The indexOf check looks anywhere in the title, so
    // a title "Storage" becomes "+Storage" once and later resumes leave it as it is.
    final Preference pref = pg.findPreference(key);
    if (pref != null) {
      final CharSequence summary = pref.getTitle();
      if (summary.toString().indexOf(prefix) == -1) {
        pref.setTitle(prefix + summary);
      }
    }
  }

  /**
   * Adds "+" to the three preferences that setupLockedPreferences locks, whatever the current
   * entitlement state is.
   */
  private void markPlusSummaries(PreferenceFragmentCompat pg) {
    prefixSummary(pg, "snoreStop1", "+");
    prefixSummary(pg, "storageLocationType", "+");
    prefixSummary(pg, "audioFileManager", "+");
  }

  /**
   * Runs only when Entitlements.isEntitledUnsupported is false. Each listed key is passed to
   * PreferenceUtils.setCategory with a category name, and updateCategory runs for presentation and
   * snoreDetection only after all assignments.
   */
  private void setCategories(PreferenceFragmentCompat pg) {

    PreferenceUtils.setCategory(pg, "userSinceVersion", "about");
    PreferenceUtils.setCategory(pg, "performanceValue", "about");
    PreferenceUtils.setCategory(pg, "suggestProVersion", "system");
    PreferenceUtils.setCategory(pg, "ipLocal", "system");
    PreferenceUtils.setCategory(pg, "deviceId", "system");
    PreferenceUtils.setCategory(pg, "showEvents", "snoreDetection");
    PreferenceUtils.setCategory(pg, "saveEvents", "snoreDetection");
    PreferenceUtils.setCategory(pg, "saveSnoreStopEvents", "snoreDetection");
    PreferenceUtils.setCategory(pg, "saveSnoreEvents", "snoreDetection");
    PreferenceUtils.setCategory(pg, "timeSpanNoiseMeasurement", "snoreDetection");
    PreferenceUtils.setCategory(pg, "snoreDetectionPatternCount3", "snoreDetection");
    PreferenceUtils.setCategory(pg, "snoreDetectionPatternTime2", "snoreDetection");
    PreferenceUtils.setCategory(pg, "snoreDetectionMinNoiseLevel1", "snoreDetection");
    PreferenceUtils.setCategory(pg, "noiseDetectionMaxDynamic", "snoreDetection");
    PreferenceUtils.setCategory(pg, "snoreDetectionLongTimeNoise1", "snoreDetection");
    PreferenceUtils.setCategory(pg, "snoreDetectionSmoothFactor", "snoreDetection");
    PreferenceUtils.setCategory(pg, "snoreDetectionMethod", "snoreDetection");
    PreferenceUtils.setCategory(pg, "snoreStopPatternCount1", "snoreDetection");
    PreferenceUtils.setCategory(pg, "snoreStopMinTime", "snoreDetection");
    PreferenceUtils.setCategory(pg, "noRecording", "control");
    PreferenceUtils.setCategory(pg, "recordGforce", "control");
    PreferenceUtils.setCategory(pg, "gravitySensorDelay1", "control");
    PreferenceUtils.setCategory(pg, "gravitySensorSensivity2", "control");
    PreferenceUtils.setCategory(pg, "diagramType", "presentation");
    PreferenceUtils.setCategory(pg, "promotionCode", "about");
    PreferenceUtils.setCategory(pg, "audioFileManager", "control");

    PreferenceUtils.updateCategory(pg, "presentation");
    PreferenceUtils.updateCategory(pg, "snoreDetection");
  }

  /**
   * Deletes, from both lists, each position whose value in list2 equals the given value, removing
   * the same index from each so entries and values stay paired. list1 bounds the loop, so the two
   * lists must have the same length.
   */
  private void removeEntriesByValue(final List<CharSequence> list1,
      final List<CharSequence> list2, final CharSequence value) {
    for (int i = 0; i < list1.size(); i++) {
      if (list2.get(i).equals(value)) {
        list1.remove(i);
        list2.remove(i);
      }
    }
  }

  /**
   * Reverses lockListPreference for entitled users: the dialog opens again and the lock listener
   * is replaced with null.
   */
  private void unlockListPreference(final PreferenceFragmentCompat pg, final CharSequence prefName) {
    final CustomListPreferenceCompat preference = (CustomListPreferenceCompat) pg.findPreference(prefName);
    if (preference != null) {
      preference.setDialogEnabled(true);
      preference.setSingleLineTitle(false);
      preference.setOnPreferenceClickListener(null);
    }
  }

  /**
   * Clears the lock listener from a plain CustomPreferenceCompat. Unlike the list variant, there
   * is no dialog flag to restore.
   */
  private void unlockPreference(final PreferenceFragmentCompat pg, final CharSequence prefName) {
    final CustomPreferenceCompat preference = (CustomPreferenceCompat) pg.findPreference(prefName);
    if (preference != null) {
      preference.setSingleLineTitle(false);
      preference.setOnPreferenceClickListener(null);
    }
  }

  private void placeholder(PreferenceFragmentCompat pg) {
  }

  /**
   * Opens a nested preference screen. The class named by pref.getFragment() is built through the
   * fragment factory, given the preference's extras as arguments and the caller as its target, and
   * then replaces content_frame. The back-stack entry is named after the root fragment's class,
   * and the home button later pops it.
   */
  @Override
  public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
    final String fragmentName = this.settingsFragment.getClass().getName();
    final Bundle args = pref.getExtras();
    final Fragment fragment = getSupportFragmentManager().getFragmentFactory()
        .instantiate(getClassLoader(), pref.getFragment());
    fragment.setArguments(args);
    fragment.setTargetFragment(caller, 0);
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, fragment)
        .addToBackStack(fragmentName).commit();
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Handles only the restore picker started by startFileSelection. Every result, handled or not,
    // is still passed to super at the end.
    if (requestCode == 567 && resultCode == RESULT_OK) {

      // close db
      StatisticsDatabase.open(this, "snorecontrol.db", 37).close();

      InputStream input = null;
      try {
        // The chosen content is copied first into restore.db in the cache directory and from there
        // over the database file, after the database was closed above.
        input = getContentResolver().openInputStream(data.getData());

        data.getData().getPath();

        File cacheDir = this.getCacheDir();

        File tempFile = new File(cacheDir, "restore.db");
        FileUtils.copyStreamToFile(input, tempFile);

        File actualFile = this.getDatabasePath("snorecontrol.db");

        FileUtils.copyFileChannel(tempFile, actualFile);

        Toast.makeText(this, R.string.hint_db_restored_successfully, Toast.LENGTH_LONG).show();
      } catch (final IOException e1) {
        Toast.makeText(this, R.string.error_file_does_not_exist, Toast.LENGTH_SHORT).show();
        LOG.log(Level.WARNING, SystemDiagnostics.getStackTraceString(e1));
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (final IOException e1) {
            LOG.log(Level.SEVERE, SystemDiagnostics.getStackTraceString(e1));
          }
        }
      }

      // Restarts into MainActivity after both the success path and the error path.
      SystemDiagnostics.restartActivity(this, MainActivity.class);

    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.preferences);

    // Creates the root fragment that onResume fills. settingsFragment must be assigned here before
    // the first resume.
    settingsFragment = new SettingsFragmentCompat();

    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, settingsFragment).commit();
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {

    final MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.preferences_menu, menu);

    // Passes the backup and cloud-restore items to SystemDiagnostics.prefixMenuItemPlus. Both
    // items are also gated by Entitlements.isEntitled in onOptionsItemSelected.
    SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemBackup);
    SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemRestoreDBFromCloud);

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    switch (item.getItemId()) {

      // The home button first pops a nested screen opened by onPreferenceStartFragment. With an
      // empty back stack it falls through to super.
      case android.R.id.home:
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
          getSupportFragmentManager().popBackStack();
          return true;
        }
        break;
      // Reset asks for confirmation first. On yes, PreferenceStore.saveAutoSaveEntries runs and
      // recreate() rebuilds the activity, so onResume fills every summary again.
      case R.id.itemReset:
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog.Builder alert = builder.setIcon(android.R.drawable.ic_dialog_info)

            .setTitle(R.string.reset_titel)
            .setMessage(TextUtils2.getStringReplacingAppName(this, R.string.reset_prefs_hint))
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                PreferenceStore.getInstance().saveAutoSaveEntries(
                    SnoreControlPreferencesActivityCompat.this);
                SnoreControlPreferencesActivityCompat.this.recreate();
              }
            })
            .setNegativeButton(R.string.no, null);

        alert.show();
        break;

      // Backup and restore open the subscription screen instead of running when
      // Entitlements.isEntitled is false.
      case R.id.itemBackup: {
        if (!Entitlements.isEntitled(this)) {
          openSubscription(this);
          break;
        }
        // Uses the same file name and version 37 that this class uses when opening the statistics
        // database.
        DatabaseHelper.backupDatabase(this, "snorecontrol.db", 37);
        break;
      }
      case R.id.itemRestoreDBFromCloud: {
        if (!Entitlements.isEntitled(this)) {
          openSubscription(this);
          break;
        }

        StatisticsStore statisticsStore = StatisticsDatabase.getInstance();

        // When statistics are stored, the user must confirm that restoring replaces them; with
        // none, the picker opens directly. On confirmation the picker is started and
        // deleteLostFiles then runs at once, before any file has been chosen.
        if (statisticsStore.getAllStatisticsList().size() > 0) {
          new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
              .setTitle(R.string.restore)
              .setMessage(
                  TextUtils2.getStringReplacingAppName(this, R.string.restore_will_delete_existing_data))
              .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  startFileSelection();
                  statisticsStore.deleteLostFiles(SnoreControlPreferencesActivityCompat.this);
                }
              }).setNegativeButton(R.string.no, null).show();
        } else {
          startFileSelection();
        }
      }
    }
    // Every case reaches super.onOptionsItemSelected, except home with a non-empty back stack,
    // which returns true earlier.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onResume() {

    // Read-only summaries are refreshed on each resume so free space, totals and version reflect
    // the current state.
    PreferenceUtils.setSummary(this.settingsFragment, "version",
        SystemDiagnostics.getVersionNameAndCode(this));

    PreferenceUtils.setSummary(this.settingsFragment, "memory",
        FileUtils.formatAvailableSpace(this.getFilesDir()));

    PreferenceUtils.setSummary(this.settingsFragment, "memoryExternal",
        StoragePaths.formatFreeSpaceMb(this));

    PreferenceUtils.setSummary(this.settingsFragment, "totalRecordingTimeMillies",
        AppPreferences.getTotalRecordingTimeFormatted(this));

    PreferenceUtils.setSummary(this.settingsFragment, "totalPlayTimeMillies",
        AppPreferences.getTotalPlayTimeFormatted(this));

    final File file = StoragePaths.getStorageDir(this);

    PreferenceUtils.setSummary(this.settingsFragment, "memoryAvailableOnStoragePath",
        FileUtils.formatAvailableSpace(file));

    PreferenceUtils.setCategory(this.settingsFragment, "useEqualizer", "control");

    PreferenceStore.getInstance().getBoolean("eeaMember", true);

    String installedFrom;
    if (SystemDiagnostics.isInstalledFromPlayStore(this)) {
      installedFrom = this.getString(R.string.google_play);
    } else {
      installedFrom = this.getString(R.string.unknown_source);
    }

    PreferenceUtils.setSummary(this.settingsFragment, "installedFrom", installedFrom);

    // In the entitled-unsupported case the diagnostic values are shown; otherwise setCategories
    // runs instead. Both paths then apply the same prefixes and locks.
    if (Entitlements.isEntitledUnsupported(this)) {

      final int version2 = SystemDiagnostics.getFirstInstallVersion(this);
      PreferenceUtils.setSummary(this.settingsFragment, "userSinceVersion", "Version " + version2);
      PreferenceUtils.setSummary(this.settingsFragment, "ipLocal", NetworkUtils.getLocalIpAddress());
      PreferenceUtils.setSummary(this.settingsFragment, "deviceId", DeviceIdUtils.getDeviceId(this));
      PreferenceUtils.setNumberSummary(this.settingsFragment, "performanceValue",
          PreferenceStore.getInstance().getLong("performanceValue", 0L));
    } else {
      setCategories(this.settingsFragment);
    }

    hideSummaryValues(this.settingsFragment);

    markPlusSummaries(this.settingsFragment);

    setupLockedPreferences(this.settingsFragment);

    // set db size
    PreferenceUtils.setSummary(this.settingsFragment, "usedSpaceForDatabase",
        FileUtils.formatDatabaseSize(this, "snorecontrol.db"));

    // Opens the statistics database with the same name and version as the backup and restore code.
    // Each record's note is resolved through StoragePaths.findExistingPath, and only non-null,
    // non-empty paths are kept and passed to formatTotalSize.
    EventSummary[] allStatistics = StatisticsDatabase.open(this, "snorecontrol.db", 37)
        .getAllStatistics();

    List<String> files = new ArrayList<String>();

    for (EventSummary statFile : allStatistics) {
      String existingFile = StoragePaths.findExistingPath(this, statFile.getNote());
      if (existingFile != null && existingFile.length() > 0) {
        files.add(existingFile);
      }
    }

    final String[] ff = files.toArray(new String[files.size()]);
    PreferenceUtils.setSummary(this.settingsFragment, "usedSpaceForRecords",
        FileUtils.formatTotalSize(ff));

    Preference ss = this.settingsFragment.findPreference("storageLocationType");

    if (ss != null) {
      ss.getTitle();

      // Maps the newly chosen value to a summary before it is stored: 0 automatic, 1 private, 2
      // public, 3 SD card. Any other number leaves the summary as it is, and returning true
      // accepts the change.
      ss.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {

          final String type = (String) newValue;
          final int t = Integer.valueOf(type);
          if (t == 0) {
            preference.setSummary(getString(R.string.device_memory_automatic));
          } else if (t == 1) {
            preference.setSummary(getString(R.string.device_memory_private));
          } else if (t == 2) {
            preference.setSummary(getString(R.string.device_memory_public));
          } else if (t == 3) {
            preference.setSummary(getString(R.string.sd_card));
          }
          return true;
        }
      });
    }
    PreferenceStore.getInstance().getString("storageLocationDir", "");
    if (ss != null) {
      // Applies the same mapping to the stored int, with 1 (private) as the default when nothing
      // is saved.
      final int t = PreferenceStore.getInstance().getInt("storageLocationType", 1);
      if (t == 0) {
        ss.setSummary(getString(R.string.device_memory_automatic));
      } else if (t == 1) {
        ss.setSummary(getString(R.string.device_memory_private));
      } else if (t == 2) {
        ss.setSummary(getString(R.string.device_memory_public));
      } else if (t == 3) {
        ss.setSummary(getString(R.string.sd_card));
      }
    }

    placeholder(this.settingsFragment);

    // Filtering runs on every resume against whatever entries the two lists hold at that moment.
    filterStorageLocations(this, this.settingsFragment);
    filterRecordingFormats(this, this.settingsFragment);

    // Registers this activity so onSharedPreferenceChanged can preview snoreStop1 changes.
    PreferenceManager.getDefaultSharedPreferences(this)
        .registerOnSharedPreferenceChangeListener(this);

    if (SystemDiagnostics.isBatteryOptimizationEnabled(this)) {
      PreferenceUtils.setSummary(settingsFragment, "batteryOptimization", this.getString(R.string.yes));
    } else {
      PreferenceUtils.setSummary(settingsFragment, "batteryOptimization", this.getString(R.string.no));
    }

    super.onResume();
  }

  @Override
  public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
    // Forwards every key; playSnoreStopSound acts only on snoreStop1.
    playSnoreStopSound(sharedPreferences, key);
  }
}
