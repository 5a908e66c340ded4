/*
 * Handles process-wide startup and diagnostics. onCreate runs in a fixed order: it registers each
 * preference key with its types and default, loads stored values, sets the log level by whether
 * crash reporting is on, logs recent exit records and a start line, opens the statistics database
 * and seeds default tags, then sets up tracking and billing. buildDiagnosticsReport assembles a
 * CRLF-separated text of database size, found audio files and counts of tagged events. The
 * lifecycle callbacks log activity transitions at FINE.
 */
package de.pelnevan.snorecontrol;

import android.app.Activity;
import android.app.ApplicationExitInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import app.billing.BillingManager;
import app.billing2.ExitInfoReader;
import app.billing2.FileUtils;
import app.billing2.StoragePaths;
import app.billing2.SystemDiagnostics;
import app.billing2.TimeUtils;
import app.logging.LogConfigurator;
import app.prefs.PreferenceEntry;
import app.prefs.PreferenceStore;
import app.sleep.xml.StatisticsDatabase;
import store.Event;
import store.StatisticsStore;
import app.tracking.Tracker;
import syvaro.EventSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Application extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    public static boolean debugEnabled = false;
    private static final Logger LOG = Logger.getLogger(Application.class.getName());
    StatisticsStore database;

    @Override
    public void onCreate() {

        try {
            // Loads AsyncTask's class first thing, on the main thread where Application.onCreate
            // runs; any Throwable, including a missing class, is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignored) {
        }

        super.onCreate();
        registerActivityLifecycleCallbacks(this);

        Tracker.init(this);

        // Registration runs first, so every entry exists by the time loadFromPreferences runs.
        registerPreferences();
        PreferenceStore.getInstance().loadFromPreferences(this);

        /* Install crash handler if crash reporting is enabled */
        if (SystemDiagnostics.isCrashReportingEnabled()) {
            // FINE when crash reporting is on and INFO otherwise; the lifecycle callbacks log at
            // FINE.
            LogConfigurator.configure(this, Level.FINE);
            SystemDiagnostics.installCrashHandler(this);
        } else {
            LogConfigurator.configure(this, Level.INFO);
        }

        LOG.log(Level.INFO, "---------------------------------------------------------------------------------------------------------------------------------------");
        // The 1 is passed through to ExitInfoReader, and whatever list it returns is logged entry
        // by entry, indexed from 0.
        final List<ApplicationExitInfo> appExitInfoList = ExitInfoReader.readExitInfos(this, 1);
        for (int i = 0; i < appExitInfoList.size(); i++) {
            final ApplicationExitInfo sEI = appExitInfoList.get(i);
            LOG.log(Level.INFO, "ExitInfo #" + i + " " + ExitInfoReader.describe(sEI));
        }

        LOG.log(Level.INFO, getResources().getString(R.string.app_name) + " started " + SystemDiagnostics.getVersionCodeString(this)
                + " uptime " + TimeUtils.formatSignedDuration(SystemClock.uptimeMillis())
                + " " + System.getProperty("os.version")
                + " security patch level " + Build.VERSION.SECURITY_PATCH);

        /*
         * Open statistics database and import the default tags if it has none.
         */
        database = StatisticsDatabase.open(this, "snorecontrol.db", 37);
        // Seeding happens only when the database has no tags, so later starts do not import the
        // defaults again.
        if (database.getAllTags().isEmpty()) {
            database.importTags(this, R.array.tags);
        }

        Tracker.setup(this, PreferenceStore.getInstance());
        Tracker.start(this, PreferenceStore.getInstance());

        BillingManager.getInstance(this).onClose();
    }

    /**
     * Registers each key the code reads: key, type it is read as, type its widget stores (lists
     * and text fields String, switches Boolean), default.
     */
    private static void registerPreferences() {
        // Each default literal carries its read type (3L for Long, 5.0 for Double), so the boxed
        // default matches column two. autostopDurationNew is 540L × 60 × 1000 = 32,400,000,
        // computed as a long because of the L. _delayStartRecording is the one numeric key stored
        // as a Long rather than a String.
        final Object[][] entries = {
                {"snoreStop1", Integer.class, String.class, 0}, {"storageLocationType", Integer.class, String.class, 1},
                {"recordingFormat", Integer.class, String.class, 9}, {"audioSource", Integer.class, String.class, 1},
                {"diagramType", Integer.class, String.class, 1}, {"targetGain", Integer.class, String.class, 600},
                {"snoreDetectionMethod", Long.class, String.class, 3L}, {"timeSpanNoiseMeasurement", Long.class, String.class, 5000L},
                {"snoreDetectionPatternCount3", Long.class, String.class, 2L}, {"snoreDetectionPatternTime2", Long.class, String.class, 60000L},
                {"snoreStopPatternCount1", Long.class, String.class, 2L}, {"snoreStopMinTime", Long.class, String.class, 60000L},
                {"minSnorePhaseDuration", Long.class, String.class, 60000L}, {"autostopDurationNew", Long.class, String.class, 540L * 60 * 1000},
                {"autostopBattery", Long.class, String.class, 40L}, {"autostopBatteryCritical", Long.class, String.class, 15L},
                {"autostopSpace", Long.class, String.class, 100L}, {"autostopSpaceCritical", Long.class, String.class, 10L},
                {"minStartBatteryLevel", Long.class, String.class, 60L}, {"performanceValue", Long.class, String.class, 0L},
                {"_delayStartRecording", Long.class, Long.class, 0L},
                {"snoreDetectionMinNoiseLevel1", Double.class, String.class, 5.0}, {"noiseDetectionMaxDynamic", Double.class, String.class, 5.0},
                {"snoreDetectionSmoothFactor", Double.class, String.class, 4.0}, {"gravityThreshold", Double.class, String.class, 1000.0},
                {"motionCalcFactor", Double.class, String.class, 2.5}, {"calibrationValue", Double.class, String.class, 0.0},
                {"saveEvents", Boolean.class, Boolean.class, false}, {"saveSnoreStopEvents", Boolean.class, Boolean.class, false},
                {"saveSnoreEvents", Boolean.class, Boolean.class, false}, {"saveSnoreAnalyseEvents", Boolean.class, Boolean.class, false},
                {"noRecording", Boolean.class, Boolean.class, false}, {"recordGforce", Boolean.class, Boolean.class, false},
                {"autoCalibration", Boolean.class, Boolean.class, false}, {"wakeUp", Boolean.class, Boolean.class, false},
                {"useEqualizer", Boolean.class, Boolean.class, true}, {"ignoreBatteryLevel", Boolean.class, Boolean.class, true},
                {"eeaMember", Boolean.class, Boolean.class, true}, {"storagePath", String.class, String.class, ""}};
        for (Object[] e : entries) {
            // Each row's four cells are cast back to key, read class, stored class and default. A
            // row with fewer cells or other types would throw at this index or cast.
            PreferenceStore.getInstance().register(new PreferenceEntry((String) e[0], (Class) e[1], (Class) e[2], e[3]));
        }
    }

    public String buildDiagnosticsReport() {
        final StringBuilder sb = new StringBuilder();
        try {
            sb.append("Database = ").append(FileUtils.formatDatabaseSize(this, "snorecontrol.db"));
            sb.append("\r\n");

            final EventSummary[] list = StatisticsDatabase.getInstance().getAllStatistics();
            List<String> fileList = new ArrayList<>();

            String internalPath = StoragePaths.getInternalFilesPath(this);
            String externalPath = StoragePaths.getExternalFilesPath(this);
            String sdPath = StoragePaths.getSdCardPath(this);

            for (EventSummary summary : list) {
                // find path of this audio file
                String path = StoragePaths.findExistingPathIn(this, summary.getNote(), internalPath, externalPath, sdPath);

                // An empty path means the note's file exists in none of the three locations; such
                // entries are left out of the list and the sizes.
                if (!path.isEmpty()) {
                    fileList.add(path);
                }

            }

            String[] audioFiles = fileList.toArray(new String[]{});
            sb.append("Audio files = ").append(FileUtils.formatTotalSize(audioFiles));
            sb.append("\r\n");

            for (String path : audioFiles) {
                double audioFilesSize = FileUtils.getFileSizeMbByPath(path);
                // Sizes are rounded to whole MB by %.0f and formatted with the default locale.
                sb.append(path).append(" (").append(String.format("%.0f MB", audioFilesSize)).append(")");
                sb.append("\r\n");
            }

            // general
            sb.append("\r\n");

            List<Event> s1Events = StatisticsDatabase.getInstance().findEventsByComment("#S1");
            List<Event> s3Events = StatisticsDatabase.getInstance().findEventsByComment("#S3");
            List<Event> s4Events = StatisticsDatabase.getInstance().findEventsByComment("#S4");

            sb.append("S1 = ").append(s1Events.size()).append("\r\n");
            sb.append("S3 = ").append(s3Events.size()).append("\r\n");
            sb.append("S4 = ").append(s4Events.size()).append("\r\n");

            if (!s4Events.isEmpty()) {
                // Computed only when S4 has events: with S3 = 8 and S4 = 2, Q = 2 / 8 × 100 = 25.
                // The division is in double, so S3 = 0 yields Infinity rather than an exception.
                double q = (double) s4Events.size() / s3Events.size() * 100;

                sb.append("Q = ").append(String.format("%.0f", q)).append("\r\n");
            }

        } catch (final Exception e) {
            // Any exception ends the report early, with the exception's text appended after
            // whatever was already written.
            sb.append(e);
        }
        return sb.toString();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        LOG.log(Level.FINE, activity.getLocalClassName() + " created");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LOG.log(Level.FINE, activity.getLocalClassName() + " destroyed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LOG.log(Level.FINE, activity.getLocalClassName() + " paused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LOG.log(Level.FINE, activity.getLocalClassName() + " resumed");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        LOG.log(Level.FINE, activity.getLocalClassName() + " saveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LOG.log(Level.FINE, activity.getLocalClassName() + " started");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LOG.log(Level.FINE, activity.getLocalClassName() + " stopped");
    }
}
