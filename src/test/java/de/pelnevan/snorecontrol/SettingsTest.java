/*
 * Robolectric tests of the settings screen. Each test seeds stored values, database rows or the
 * entitlement flag, then calls open(), which builds the activity and keeps it and its fragment in
 * fields. The test then drives preferences, menu items, dialogs and activity results. It checks
 * summaries, stored values, started intents and files. The billing manager singleton is cleared
 * before and after every test, and the statistics database is closed after each one, so a cached
 * object from one test does not reach the next. The process restart that follows a restore is
 * replaced by ShadowRestart, which only records the class it was asked to start.
 */
package de.pelnevan.snorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import app.billing.BillingManager;
import app.billing2.SoundPlayer;
import app.billing2.SystemDiagnostics;
import app.billing2.ViewIds;
import app.prefs.AppPreferences;
import app.prefs.PreferenceStore;
import app.sleep.xml.StatisticsDatabase;
import app.ui.lists.SettingsFragmentCompat;
import de.pelnevan.billing.ui.SubscriptionActivity;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import syvaro.EventSummary;

/**
 * Registering ShadowRestart and instrumenting app.billing2 lets the shadow replace the static
 * restart method of SystemDiagnostics, which lives in that package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.ShadowRestart.class, instrumentedPackages = "app.billing2")
public class SettingsTest {

    /** The restart after a restore ends the process; here it only records its target. */
    @Implements(SystemDiagnostics.class)
    public static class ShadowRestart {
        /**
         * Stays null until a restart is asked for. The restore test checks that it is still null
         * after a cancel, and sets it back to null at its end.
         */
        static Class<?> restarted;

        /**
         * Stands in for SystemDiagnostics.restartActivity: instead of restarting, it keeps the
         * requested activity class, so a test can assert where the restart would have gone.
         */
        @Implementation
        public static void restartActivity(Context context, Class<?> klass) {
            restarted = klass;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private SnoreControlPreferencesActivityCompat activity;
    private SettingsFragmentCompat fragment;

    /**
     * Runs both before and after each test, setting the private static field to null so that no
     * manager left by another test is reused.
     */
    @Before
    @After
    public void newBillingManager() throws Exception {
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Closes the shared statistics database after every test, because saveNight and the backup and
     * restore tests write to it.
     */
    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    /**
     * Writes the lifetime flag with commit, which returns only after the write is done. It must
     * run before open() for the screen to treat the user as paid; the other tests stay unpaid.
     */
    private void entitled() {
        context.getSharedPreferences("entitlement_store_v1", Context.MODE_PRIVATE).edit().putBoolean("lifetime", true).commit();
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so the fragment in
     * content_frame exists once this returns. The cast holds only while that frame holds a
     * SettingsFragmentCompat.
     */
    private void open() {
        activity = Robolectric.buildActivity(SnoreControlPreferencesActivityCompat.class).setup().get();
        fragment = (SettingsFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Returns null for a key that is not in the fragment's hierarchy, which the hidden-key
     * assertions rely on.
     */
    private Preference pref(String key) {
        return fragment.findPreference(key);
    }

    /**
     * Takes the next started intent off the shadow's queue, so each call yields a later one, and
     * it returns null when none is left.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Stores a one-second night beginning at start and returns the id read back after saving. The
     * backup and restore tests need at least one row so that the database file has content.
     */
    private long saveNight(long start) {
        EventSummary night = new EventSummary();
        night.setStartMillis(start);
        night.setStopMillis(start + 1000);
        StatisticsDatabase.getInstance().saveStatistics(night);
        return night.getEventId();
    }

    @Test
    public void summariesShowTheStoredValues() {
        // These values are written before open() so that the summaries are built from them: one
        // hour of recording time, storage location type 2 and anti-snore action 3.
        AppPreferences.addTotalRecordingTime(context, 3600000L);
        PreferenceStore.getInstance().put(context, "storageLocationType", 2);
        PreferenceStore.getInstance().put(context, "snoreStop1", 3);
        open();

        assertEquals(AppPreferences.getTotalRecordingTimeFormatted(context), pref("totalRecordingTimeMillies").getSummary().toString());
        // Location type 2 is expected to show the public device memory text, and action 3 the
        // girlfriend sound.
        assertEquals(context.getString(R.string.device_memory_public), pref("storageLocationType").getSummary().toString());
        assertEquals("Sound: girlfriend", pref("snoreStop1").getSummary().toString());
        // Only the unit is checked, since the database size depends on the run.
        assertTrue(pref("usedSpaceForDatabase").getSummary().toString().endsWith(" MB"));
        assertEquals("+Action against snoring", pref("snoreStop1").getTitle().toString());
        // the tester keys and the emptied category are hidden
        assertNull(pref("deviceId"));
        assertNull(pref("presentation"));
    }

    @Test
    public void changedListValueIsWhatTheRecorderReads() {
        // The recording service is set up first. Then the list value is set as a string and read
        // back as an int; the fallback 9 would show if the change had not reached the store.
        Robolectric.setupService(SnoreClockAndroidService.class);
        open();
        ((ListPreference) pref("recordingFormat")).setValue("3");
        assertEquals(3, PreferenceStore.getInstance().getInt("recordingFormat", 9));
    }

    @Test
    public void resetRestoresTheDefaults() {
        // A non-default value is stored first so that the reset has something to change.
        PreferenceStore.getInstance().put(context, "snoreStop1", 5);
        open();
        shadowOf(activity).clickMenuItem(R.id.itemReset);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click before the stores are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // The default is checked in both stores: as the string "0" in the framework preferences
        // and as the int 0 in PreferenceStore.
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context).getString("snoreStop1", null));
        assertEquals(0, PreferenceStore.getInstance().getInt("snoreStop1", -1));
    }

    @Test
    public void paidKeysWhileUnpaidOpenTheSubscriptionScreen() {
        // Without entitled() the user is unpaid, so every paid preference and the backup menu item
        // must start SubscriptionActivity instead of their own action.
        open();
        for (String key : new String[]{"snoreStop1", "storageLocationType", "audioFileManager"}) {
            pref(key).performClick();
            // The key is the assertion message, so a failure names the preference. started()
            // consumes each intent, so the next click's intent is read fresh.
            assertEquals(key, SubscriptionActivity.class.getName(), started().getComponent().getClassName());
        }
        shadowOf(activity).clickMenuItem(R.id.itemBackup);
        assertEquals(SubscriptionActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void backupSharesACopyOfTheDatabase() throws Exception {
        entitled();
        // One saved night makes sure the database file exists with content before the backup
        // copies it.
        saveNight(1000L);
        open();
        shadowOf(activity).clickMenuItem(R.id.itemBackup);

        // The chooser wraps the real send intent, which must carry the file as EXTRA_STREAM.
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.toString(), send.getExtras().containsKey(Intent.EXTRA_STREAM));
        // Exactly one cache file with the database name as prefix, equal in length to the
        // database, shows that a copy is shared rather than the live file.
        File[] copies = context.getCacheDir().listFiles((dir, name) -> name.startsWith("snorecontrol.db_"));
        assertEquals(1, copies.length);
        assertEquals(context.getDatabasePath("snorecontrol.db").length(), copies[0].length());
    }

    @Test
    public void restoreReplacesTheDatabaseWithTheChosenFileAndCancellingChangesNothing() throws Exception {
        entitled();
        // The chosen file is copied while the database holds one night, and the second night is
        // saved afterwards. A successful restore therefore shows as going from two rows back to
        // one.
        saveNight(1000L);
        File chosen = new File(context.getCacheDir(), "chosen.db");
        Files.copy(context.getDatabasePath("snorecontrol.db").toPath(), chosen.toPath());
        saveNight(5000L);
        open();

        shadowOf(activity).clickMenuItem(R.id.itemRestoreDBFromCloud);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The work posted by the confirmation must run before the file-picker intent is queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = started();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A cancelled pick must leave both rows in place and ask for no restart.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(2, StatisticsDatabase.getInstance().getAllStatistics().length);
        assertNull(ShadowRestart.restarted);

        Uri uri = Uri.fromFile(chosen);
        // Robolectric's content resolver serves only registered streams, so the file URI gets one
        // opened on the chosen copy before the OK result delivers it.
        shadowOf(context.getContentResolver()).registerInputStream(uri, new FileInputStream(chosen));
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(uri));
        // the restart opens the database again, as the application's start does
        assertEquals(1, StatisticsDatabase.open(context, "snorecontrol.db", 37).getAllStatistics().length);
        // A successful restore asks to restart into MainActivity.
        assertEquals(MainActivity.class, ShadowRestart.restarted);
        ShadowRestart.restarted = null;
    }

    @Test
    public void storageManagerShowsSpacePerLocationAndMovesRecordings() throws Exception {
        // Entitled, so the storage manager opens instead of the subscription screen. A 4096-byte
        // file in the private files directory is the recording to move.
        entitled();
        File recording = new File(context.getFilesDir(), "night.3gp");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[4096]);
        }
        open();
        pref("audioFileManager").performClick();
        // The manager is built from the intent that the preference click started, as Android would
        // launch it.
        StorageManagerActivity manager = Robolectric.buildActivity(StorageManagerActivity.class, started()).setup().get();
        assertTrue(((TextView) manager.findViewById(R.id.textViewFreeDevicePrivate)).getText().toString().endsWith(" MB"));
        assertEquals(context.getExternalFilesDir(null).getAbsolutePath(),
                ((TextView) manager.findViewById(R.id.textViewPathDevicePublic)).getText().toString());

        // Running AsyncTask work inline on the calling thread makes the move finish inside
        // performClick. The looper idle then delivers its main-thread results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        manager.findViewById(R.id.buttonMoveFromDevicePrivateToDevicePublic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the move the private file is gone, the public copy keeps all 4096 bytes and the
        // move button is disabled.
        assertFalse(recording.exists());
        assertEquals(4096, new File(context.getExternalFilesDir(null), "night.3gp").length());
        assertFalse(manager.findViewById(R.id.buttonMoveFromDevicePrivateToDevicePublic).isEnabled());
    }

    /** The media store with two internal notification sounds. */
    public static class Sounds extends ContentProvider {
        /**
         * Answers only the internal audio URI, with two rows whose uri column is that URI. Any
         * other URI gets an empty cursor with the same columns, so the sound list ends up with
         * exactly two entries.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor sounds = new MatrixCursor(new String[]{"_id", "title", "uri", "title_key"});
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                sounds.addRow(new Object[]{1, "Chime", uri.toString(), "chime"});
                sounds.addRow(new Object[]{2, "Ding", uri.toString(), "ding"});
            }
            return sounds;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void tapsOpenTheNotificationSoundsTheTagsAndTheLicences() {
        // The provider is registered under the media authority so that MediaStore queries from the
        // sound list reach Sounds.
        Robolectric.setupContentProvider(Sounds.class, "media");
        open();

        pref("notifcationSounds").performClick();
        SoundSelectionActivity list = Robolectric.buildActivity(SoundSelectionActivity.class, started()).setup().get();
        ListView view = list.findViewById(R.id.listViewSound);
        // Two rows means only the internal sounds are listed; row 1 is Ding, following the
        // cursor's order.
        assertEquals(2, view.getAdapter().getCount());
        assertEquals("Ding", ((TextView) view.getAdapter().getView(1, null, view).findViewById(R.id.checkBoxSoundUsed)).getText().toString());

        pref("manageTags").performClick();
        assertEquals(TagManagerActivity.class.getName(), started().getComponent().getClassName());

        pref("openSourceLicenses").performClick();
        // The licences open in a dialog, whose text view is found by ViewIds.licenseText.
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(ViewIds.licenseText)).getText().toString();
        assertTrue(text.contains("Apache License, Version 2.0"));
    }

    @Test
    public void changedAntiSnoreSoundPlaysItsPreview() throws Exception {
        // Nulling the player's pool first means the pool read after setValue was made during this
        // test, so its shadow records only this test's loads and plays.
        Field pool = SoundPlayer.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        pool.set(SoundPlayer.getInstance(), null);
        open();

        ((ListPreference) pref("snoreStop1")).setValue("7");
        SoundPool sounds = (SoundPool) pool.get(SoundPlayer.getInstance());
        // The shadow pool is told that R.raw.bang finished loading. After that the sound is
        // expected to have been played, so list value 7 must select it.
        shadowOf(sounds).notifyResourceLoaded(R.raw.bang, true);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.bang));
    }
}
