/*
 * Runs a noise-recording session for an Android Service through one shared instance, and between
 * sessions browses, plays back and prunes stored sessions. startRecording prepares an
 * EventSummary, starts the meter either writing a file or only listening, and launches a
 * maximum-priority poll thread. That thread samples, calibrates, stores and broadcasts each
 * reading, and pauses itself on low space, low battery or an overlong run. Every exit from the
 * loop ends in stopRecording, which saves the session or, with stopPending set, deletes it.
 * Callers, the poll thread, recorder callbacks and the local receiver share plain flag fields, and
 * setStorage and setListener must run before a session starts.
 */
package syvaro;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.analysis.NoiseAnalyzer;
import app.billing2.AppStandbyInspector;
import app.billing2.BatteryInfo;
import app.billing2.ExceptionUtils;
import app.billing2.FileUtils;
import app.billing2.StoragePaths;
import app.billing2.StringIds2;
import app.billing2.SystemDiagnostics;
import app.billing2.TimeUtils;
import app.billing2.WakeLocks;
import app.billing2.WakeUpNotifier;
import app.chart.DataSeries;
import app.chart.IntervalRecorder;
import app.chart.MemorySeries;
import app.chart.SampleAggregator;
import app.errors.AppException;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.notify.NotificationHelper;
import app.prefs.AppPreferences;
import app.prefs.PreferenceStore;
import app.scheduler.WakeUpScheduler;
import store.Event;
import store.StatisticsStore;
import store.Tag;
import audio.AudioRecorder;
import audio.PlaybackController;

/**
 * As a SharedPreferences listener it reloads the whole PreferenceStore and reapplies player
 * settings on any changed key.
 */
public class SyvaRoService2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Action names for intents sent through LocalBroadcastManager, so only receivers registered in
     * this process see them; the receiver here listens for the stop and save commands among them.
     */
    public static String ACTION_RECORDING_STARTED = "de.exampleworks.syvaro.SyvaRoService.RECORDING_STARTED";
    public static String ACTION_RECORDING_STOPPED = "de.exampleworks.syvaro.SyvaRoService.RECORDING_STOPPED";
    public static String ACTION_COMMAND_STOP_RECORDING = "de.exampleworks.syvaro.SyvaRoService.COMMAND_STOP_RECORDING";
    public static String ACTION_CALIBRATING_STARTED = "de.exampleworks.syvaro.SyvaRoService.CALIBRATING_STARTED";
    public static String ACTION_CALIBRATING_STOPPED = "de.exampleworks.syvaro.SyvaRoService.CALIBRATING_STOPPED";
    public static String ACTION_CALIBRATING_RUNNING = "de.exampleworks.syvaro.SyvaRoService.CALIBRATING_RUNNING";
    public static String ACTION_ERROR_ENOUGH_VALUES = "de.exampleworks.syvaro.SyvaRoService.ERROR_ENOUGH_VALUES_FROM_AUDIO_HARDWARE";
    public static String ACTION_ERROR_NO_VALUES = "de.exampleworks.syvaro.SyvaRoService.ERROR_NO_VALUES_FROM_AUDIO_HARDWARE";
    public static String ACTION_PERFORMANCE_MEASUREMENT_STARTED = "de.exampleworks.syvaro.SyvaRoService.PERFORMANCE_MEASUREMENT_STARTED";
    public static String ACTION_PERFORMANCE_MEASUREMENT_STOPPED = "de.exampleworks.syvaro.SyvaRoService.PERFORMANCE_MEASUREMENT_STOPPED";
    public static String ACTION_PERFORMANCE_MEASUREMENT_RUNNING = "de.exampleworks.syvaro.SyvaRoService.PERFORMANCE_MEASUREMENT_RUNNING";
    public static String ACTION_DELAYED_RECORDING_STARTED = "de.exampleworks.syvaro.SyvaRoService.DELAYED_RECORDING_STARTED";
    public static String ACTION_DELAYED_RECORDING_STOPPED = "de.exampleworks.syvaro.SyvaRoService.DELAYED_RECORDING_STOPPED";
    public static String ACTION_DELAYED_RECORDING_CANCELLED = "de.exampleworks.syvaro.SyvaRoService.DELAYED_RECORDING_CANCELLED";
    public static String ACTION_DELAYED_RECORDING_RUNNING = "de.exampleworks.syvaro.SyvaRoService.DELAYED_RECORDING_RUNNING";
    public static String ACTION_START_RECORDING = "de.exampleworks.syvaro.SyvaRoService.START_RECORDING";
    public static String ACTION_CHECK_FILE_STARTED = "de.exampleworks.syvaro.SyvaRoService.CHECK_FILE_STARTED";
    public static String ACTION_CHECK_FILE_FINISHED = "de.exampleworks.syvaro.SyvaRoService.CHECK_FILE_FINISHED";
    public static String ACTION_COMMAND_SAVE_SLEEPSESSION = "de.exampleworks.syvaro.SyvaRoService.COMMAND_SAVE_SLEEPSESSION";
    public static String ACTION_BACKGROUND_RECORDING_NOT_SUPPORTED = "de.exampleworks.syvaro.SyvaRoService.BACKGROUND_RECORDING_NOT_SUPPORTED";
    public static String ACTION_APP_MUST_BE_IN_FOREGROUND = "de.exampleworks.syvaro.SyvaRoService.APP_MUST_BE_IN_FOREGROUND";
    public static String ACTION_INTERNET_CONNECTION_AVAILABLE = "de.exampleworks.syvaro.SyvaRoService.INTERNET CONNECTION_AVAILABLE";
    /**
     * Prefix put before the poll-task and delayed-start log messages.
     */
    protected static final String LOG_TAG = "j3.d";
    private final static Logger LOGGER = Logger.getLogger(SyvaRoService2.class.getName());
    /**
     * Holds the one instance that getInstance creates on its first call and reuses afterwards.
     */
    private static SyvaRoService2 instance = null;

    /**
     * Result of computeDeletionPlanBeforeStart, passed to performDeletion. count and plannedBytes
     * cover the files taken from the end of the note-bearing summaries, totalCount and totalBytes
     * cover all of them, and limitBytes repeats the limit asked for.
     */
    public static final class DeletionPlan {
        public final int count;       // how many items will be deleted
        public final long plannedBytes; // sum of sizes of those items
        public final int totalCount;
        public final long totalBytes;
        public final long limitBytes;
        public DeletionPlan(int count, long plannedBytes, int totalCount, long totalBytes, long limitBytes) {
            this.count = count; this.plannedBytes = plannedBytes;
            this.totalCount = totalCount; this.totalBytes = totalBytes; this.limitBytes = limitBytes;
        }
    }

    private final boolean disabled = false;
    /**
     * Meter whose amplitude the poll loop reads each iteration; startRecordingFile makes it write
     * a file, startPausedRecording makes it only listen, and the loop pauses and resumes it around
     * a delayed start.
     */
    private final AudioRecorder meter = new AudioRecorder();
    /**
     * Set through setListener; the poll loop calls it without a null check, so it must be present
     * before startRecording launches the thread.
     */
    private LevelRecorder listener;
    /**
     * Wall-clock start of the session; the poll task overwrites it when it begins, and the
     * maximum-duration check measures from that value.
     */
    private long recordStartMillis = 0;
    private Service service;
    private StatisticsStore storage;
    private List tagList = null;
    private String name;
    private String tag;
    /**
     * Plain value stored by setOffset and returned by getPatternsOffset; nothing else here reads
     * it.
     */
    long offset = 0L;
    /**
     * Current session; replaced by setCurrentStats and startRecording, and set to null when a
     * pending stop or a cancelled delay discards a session.
     */
    private EventSummary stats = new EventSummary();
    /**
     * In-memory series built with the arguments shown; the poll loop adds each calibrated value to
     * it once the start time is reached.
     */
    private final MemorySeries noiseLevelStats = new MemorySeries("Noise Data Short Time", 600L);
    /**
     * Created anew for each session with window length calibrationDelay, writing into the series
     * handed to it by the setters in startRecording.
     */
    private SampleAggregator calibrator;
    /**
     * Minimum gap beyond nextPollTime before the loop offers a sample to the listener again.
     */
    private long pollDelayMillis = 5000L;
    /**
     * Target length of one poll iteration in milliseconds; the sleep is shortened by the time the
     * iteration body took.
     */
    private long loopIntervalMillis = 100L;
    /**
     * While true, the poll loop keeps the meter paused and drops samples until the start time
     * passes, and the delayed-start task keeps waiting; isBusy and isActive count it as busy.
     */
    private boolean stopRequested = false;
    private boolean noRecording = false;
    private boolean calibrationFailed = false;
    /**
     * Set by the recorder callbacks when not active and by the stop command; the poll loop leaves
     * at its next top check and logs #S4.
     */
    private boolean recordingPending = false;
    /**
     * Set by the automatic checks for memory, battery and duration; the loop then leaves, and its
     * finally block may show the wake-up alert.
     */
    private boolean paused;
    /**
     * Set by requestStop, setStopRequested and a repeated startDelayedRecording; it ends the poll
     * loop and sends stopRecording down the path that deletes the session instead of saving it.
     */
    private boolean stopPending = false;
    private final WakeUpScheduler wakeUpScheduler;
    /**
     * Absolute time for the wake-up scheduler, set by scheduleSnooze and returned unchanged by
     * getStartDelay.
     */
    private long snoozeUntil;
    private PowerManager.WakeLock wakeLock = null;
    private long calibrationDelay = 5000L;
    /**
     * recordStartMillis plus the start-delay preference; countdown intents report it as StartTime.
     */
    private long scheduledStart = 0L;
    /**
     * Reference point for pattern offers: the loop offers a sample once the current time exceeds
     * it by more than pollDelayMillis.
     */
    private long nextPollTime;
    /**
     * recording means the meter writes a file, starting means it only listens, and active is true
     * only while startRecording sets a session up; isBusy, isActive and the start guard read these
     * three.
     */
    private boolean recording = false;
    private boolean starting = false;
    private boolean active = false;
    /**
     * Playback position in milliseconds used when there is no player; setPatternOffset clamps and
     * stores it, and reloadCurrentStats and resetState zero it.
     */
    private int pollCount;
    /**
     * Position where playback last started; accumulatePauseTime books the span from it to the
     * pause position as play time.
     */
    private long pauseStart = 0;
    private long pauseEnd = 0;
    /**
     * Longest single iteration so far, broadcast as CalcTimeMax; calcTime holds the latest one.
     */
    private long maxCalcTime;
    private long calcTime;
    private long lastStatusLog;
    /**
     * Sum of the segment lengths kept by onPatternEnd, stored into the session through
     * setRingIndex.
     */
    private long snoreDuration = 0L;
    /**
     * True between markRecordingPatternStart and onPatternEnd, so a second start is ignored until
     * the open segment closes.
     */
    private boolean inSnorePhase = false;
    /**
     * Segment being recorded during a session, or the one a seek method selected while browsing;
     * the pattern-start and stop intents read its indexes.
     */
    private Segment currentPattern;
    private final DelayedStartTask delayedStart;
    /**
     * Segments loaded for the current session in the order storage returns them; the seek methods
     * scan this list.
     */
    private final List<Segment> patterns = new ArrayList<>();
    private long patternIndex = -1;
    private DataSeries minSeries = null;
    private DataSeries maxSeries = null;
    private DataSeries gforceSeries = null;
    /**
     * True when the current session's file resolves to an existing file; positions and lengths
     * then come from PlaybackController instead of pollCount and the stored times.
     */
    private boolean usingPlayer = false;
    /**
     * Passed to wakeUpScheduler.setMode when wake-up mode starts.
     */
    private int wakeUpOffset = 0;
    private long lastDurationCheck;
    private double lastDb;
    private long lastBatteryCheck;
    private long lastMemoryCheck;
    /**
     * When the memory or battery flag is false the loop uses the critical variant of that check,
     * and a false duration flag skips that check; wake-up mode clears all three, and
     * startRecording sets batteryCheckEnabled from the ignoreBatteryLevel preference.
     */
    private boolean memoryCheckEnabled = true;
    private boolean batteryCheckEnabled = true;
    private boolean maxDurationCheckEnabled = true;
    private boolean delayCheckEnabled = true;
    /**
     * Readings above this value count as sound; readings at or below it feed the silent-audio
     * counter.
     */
    private final double baseline = 0D;
    private final Runnable pollTask;
    private long startTimeMillis;
    /**
     * Gates threshold estimation and segment detection for the gforce series in saveStats.
     */
    private boolean gforceEnabled = false;
    /**
     * Class name of the package's launch activity, resolved in the constructor and started by the
     * ring-time broadcast.
     */
    private String wakeUpActivityClass;
    private final BroadcastReceiver receiver;
    private final NoiseAnalyzer noiseAnalyzer;

    /**
     * Turns the recorder error codes listed here into MEDIA_RECORDER_ERROR broadcasts naming the
     * case, then calls markRecordingPending so the poll loop ends; any other code returns before
     * that call, so the session keeps running.
     */
    private final MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {

        @Override
        public void onError(MediaRecorder mediaRecorder, int what, int extra) {
            switch (what) {
                case MediaRecorder.MEDIA_ERROR_SERVER_DIED:
                    broadcast(createMediaRecorderErrorIntent("MEDIA_ERROR_SERVER_DIED"));
                    break;
                case MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN:
                    broadcast(createMediaRecorderErrorIntent("MEDIA_RECORDER_INFO_UNKNOWN"));
                    break;
                case 1234567:
                    // I/O failure reported by the recorder
                    broadcast(createMediaRecorderErrorIntent("IO_EXCEPTION"));
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    broadcast(createMediaRecorderErrorIntent("MEDIA_RECORDER_INFO_MAX_DURATION_REACHED"));
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                    broadcast(createMediaRecorderErrorIntent("MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED"));
                    break;
                default:
                    return;
            }
            markRecordingPending();
        }
    };
    /**
     * Same handling for recorder info codes: the unknown, max-duration and max-filesize cases are
     * broadcast and end the session, and other info codes are ignored.
     */
    private final MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {

        @Override
        public void onInfo(MediaRecorder mediaRecorder, int what, int extra) {
            switch (what) {
                case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                    broadcast(createMediaRecorderErrorIntent("MEDIA_RECORDER_INFO_UNKNOWN"));
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                    broadcast(createMediaRecorderErrorIntent("MEDIA_RECORDER_INFO_MAX_DURATION_REACHED"));
                    break;
                case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                    broadcast(createMediaRecorderErrorIntent("MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED"));
                    break;
                default:
                    return;
            }
            markRecordingPending();
        }
    };

    /**
     * Private so instances come only from getInstance; builds the poll task and receiver, resolves
     * the launch activity, and gives the analyzer a retention of 2 × 60 × 60 × 1000 = 7,200,000
     * ms.
     */
    private SyvaRoService2(Service context) {
        super();
        this.pollTask = new Runnable() {

            // Body of the poll thread: sets up intervals and calibration, loops until a flag tells
            // it to stop, and always finishes with stopRecording.
            @Override
            public void run() {
                boolean errorShown;
                boolean startReached;
                String statusMessage;
                double db, dbValue;
                long timeStamp;
                long interval;
                long nextCheckDelay;
                long statusLogInterval;
                long memoryCheckInterval;
                long batteryCheckInterval;
                long startedAt;
                long batteryLevel;
                final boolean autoCalibration;
                double calibrationValue;
                long lowCount;

                LOGGER.log(Level.INFO, LOG_TAG + " start poll task");
                NotificationHelper.resetNotifyCount();
                // The receiver is registered for the length of the session here and unregistered
                // in stopRecording.
                registerReceiver();
                // With autoCalibration on, the offset starts at 100 regardless of the stored value
                // and then drifts down as readings fall below it.
                autoCalibration = PreferenceStore.getInstance().getBoolean("autoCalibration", false);
                calibrationValue = PreferenceStore.getInstance().getDouble("calibrationValue", 0.0D);
                if (autoCalibration == true) {
                    calibrationValue = 100d;
                }
                // Crash reporting shortens every interval: first pattern offer after 20 s instead
                // of 120 s, memory checks every 30 s instead of 15 min, battery every 30 s instead
                // of 10 min, status log every 1 min instead of 10 min.
                if (SystemDiagnostics.isCrashReportingEnabled()) {
                    nextPollTime = System.currentTimeMillis() + 20000L;
                } else {
                    nextPollTime = System.currentTimeMillis() + 120000L;
                }
                recordStartMillis = System.currentTimeMillis();
                if (SystemDiagnostics.isCrashReportingEnabled()) {
                    memoryCheckInterval = 30000L;
                } else {
                    memoryCheckInterval = 900000L;
                }
                if (SystemDiagnostics.isCrashReportingEnabled()) {
                    batteryCheckInterval = 30000L;
                } else {
                    batteryCheckInterval = 600000L;
                }
                if (SystemDiagnostics.isCrashReportingEnabled()) {
                    statusLogInterval = 60000L;
                } else {
                    statusLogInterval = 600000L;
                }
                // A session whose start lies more than a minute in the past when the task begins
                // gets the #E11 log entry.
                if (System.currentTimeMillis() - stats.getStartMillis() > 60000L) {
                    SystemDiagnostics.recordLogEvent(storage, stats.getEventId(), "#E11");
                }
                lastStatusLog = System.currentTimeMillis();
                // startedAt is the session's start time, which includes any start delay set in
                // startRecording.
                startedAt = stats.getStartMillis();
                if (System.currentTimeMillis() - startedAt < 0L) {
                    // the start time lies in the future: wait for it
                    stopRequested = true;
                    SystemDiagnostics.recordLogEvent(storage, stats.getEventId(), "#S31");
                } else {
                    stopRequested = false;
                }
                try {
                    // lowCount counts consecutive readings at or below the baseline; errorShown
                    // keeps the #E5 entry to one per run of the loop.
                    lowCount = 0;
                    nextCheckDelay = 0;
                    startReached = false;
                    errorShown = false;
                    while (true) {
                        // Exit conditions: neither listening nor recording, an automatic stop, a
                        // recorder error or stop command, or a pending discard. Only the last
                        // skips the #S4 entry; either way the finally block calls stopRecording.
                        if ((!starting && !recording) || paused || recordingPending || stopPending) {
                            if (stopPending) {
                                LOGGER.log(Level.INFO, LOG_TAG + " stop delay without recording");
                                break;
                            }
                            SystemDiagnostics.recordLogEvent(storage, stats.getEventId(), "#S4");
                            break;
                        }
                        timeStamp = System.currentTimeMillis();
                        // db is the meter's raw amplitude and dbValue its decibel form,
                        // 20·log10(db); an amplitude of 1000 gives 60, and 0 maps to 1.
                        db = readMeterValue();
                        dbValue = dbToAmplitude(db);
                        // startReached latches true once the start time is reached and is never
                        // cleared inside the loop.
                        if (timeStamp - startedAt >= 0) {
                            startReached = true;
                        }
                        // On the first iteration at or past the start time during a wait, the
                        // meter resumes and the wait ends; if resume throws IllegalStateException,
                        // stopRequested stays true and the next iteration tries again.
                        if (stopRequested && startReached == true) {
                            try {
                                meter.resume();
                                stopRequested = false;
                                broadcast(createRecordingStartedIntent(stats.getEventId()));
                                SystemDiagnostics.recordLogEvent(storage, stats.getEventId(), "#S32");
                            } catch (final IllegalStateException e) {
                                LOGGER.log(Level.SEVERE, e.getMessage() + " Mediaplayer could not be resumed when delayed recording is reached!", e);
                            }
                        } else {
                            // Before the start time the meter is paused on every iteration and a
                            // countdown intent is sent.
                            if (stopRequested == true) {
                                try {
                                    meter.pause();
                                    broadcast(createDelayedRecordingRunningIntent());
                                } catch (final IllegalStateException e) {
                                    LOGGER.log(Level.SEVERE, e.getMessage() + " Could not pause delayed recording!", e);
                                }
                            }
                        }
                        // The calibration offset is subtracted from each audible reading; a result
                        // at or below 0 clamps to 0 and lowers the offset by 1. Example: offset
                        // 100 and 60 dB give −40, so the value becomes 0 and the offset 99;
                        // without autoCalibration the stored calibrationValue preference is also
                        // reset to 0.
                        if (db > baseline) {
                            dbValue = dbValue - calibrationValue;
                            if (dbValue <= 0) {
                                calibrationValue--;
                                if (!autoCalibration) {
                                    PreferenceStore.getInstance().put(service, "calibrationValue", 0.0D);
                                }
                                dbValue = 0;
                            }
                            // Samples are collected only after the wait ends, so the countdown
                            // period leaves no data in the series.
                            if (!stopRequested) {
                                calibrator.add(dbValue, timeStamp);
                                noiseLevelStats.add(dbValue, timeStamp);
                                stats.addSample(dbValue);
                            }
                            // Only file recording feeds the open segment; listen-only sessions
                            // leave segment samples untouched.
                            if (recording) {
                                if (currentPattern != null) {
                                    currentPattern.addSample(dbValue);
                                }
                            }
                            lowCount = 0;
                        } else {
                            // Silent readings are still broadcast, with 0 as the calibrated value
                            // and the raw reading as amplitude.
                            broadcast(createNoiseReceivedIntent(0.0D, db));
                            lowCount++;
                            // Only with crash reporting on: after 101 silent readings in a row,
                            // about 10 s at a 100 ms loop, an audio error notification is shown
                            // and calibrationFailed set. The counter then restarts, so the
                            // notification repeats every 101 silent readings while #E5 is logged
                            // once.
                            if (SystemDiagnostics.isCrashReportingEnabled() && lowCount > 100) {
                                NotificationHelper.notifyWithLaunch(service, tag,
                                        service.getString(StringIds2.audioErrorTitle),
                                        service.getString(StringIds2.audioErrorText),
                                        3, "ERROR",
                                        service.getResources().getString(StringIds2.channelError));
                                LOGGER.log(Level.SEVERE, "can not get values from the audio system");
                                calibrationFailed = true;
                                if (!errorShown) {
                                    SystemDiagnostics.recordErrorEvent(storage, stats.getEventId(), "#E5");
                                    lowCount = 0;
                                    errorShown = true;
                                } else {
                                    lowCount = 0;
                                }
                            }
                        }
                        // Space is checked for the recording's own path against autostopSpace
                        // (default 100) normally, or autostopSpaceCritical (default 10) when the
                        // memory check is off. A failing check sets paused, and the loop leaves at
                        // its next top check after finishing this iteration.
                        if (memoryCheckEnabled == true) {
                            if (timeStamp - lastMemoryCheck > memoryCheckInterval) {
                                if (!hasEnoughSpace(stats.getNote())) {
                                    paused = true;
                                    statusMessage = service.getString(StringIds2.memoryLowText);
                                    stats.setLabel(statusMessage);
                                    NotificationHelper.notifyWithLaunch(service, tag,
                                            service.getString(StringIds2.memoryLowTitle),
                                            service.getString(StringIds2.memoryLowText),
                                            2, "WARNING",
                                            service.getResources().getString(StringIds2.channelWarning));
                                    LOGGER.log(Level.INFO, "Recording stopped not enough memory");
                                }
                                lastMemoryCheck = timeStamp;
                            }
                        } else {
                            if (timeStamp - lastMemoryCheck > memoryCheckInterval) {
                                if (!hasEnoughCriticalSpace(stats.getNote())) {
                                    paused = true;
                                    statusMessage = service.getString(StringIds2.memoryLowText);
                                    stats.setLabel(statusMessage);
                                    NotificationHelper.notifyWithLaunch(service, tag,
                                            service.getString(StringIds2.memoryLowTitle),
                                            service.getString(StringIds2.memoryLowText),
                                            2, "WARNING",
                                            service.getResources().getString(StringIds2.channelWarning));
                                    LOGGER.log(Level.WARNING, "Recording stopped not enough memory");
                                }
                                lastMemoryCheck = timeStamp;
                            }
                        }
                        // The normal battery check pauses below autostopBattery (default 40)
                        // unless charging; with the check off, the critical check pauses below
                        // autostopBatteryCritical (default 15) and logs #BC.
                        if (batteryCheckEnabled == true) {
                            if (timeStamp - lastBatteryCheck > batteryCheckInterval) {
                                batteryLevel = BatteryInfo.getBatteryLevel(service);
                                if (batteryLevel < PreferenceStore.getInstance().getLong("autostopBattery", 40L) && !BatteryInfo.isCharging(service)) {
                                    paused = true;
                                    statusMessage = service.getString(StringIds2.batteryLowText);
                                    stats.setLabel(statusMessage);
                                    NotificationHelper.notifyWithLaunch(service, tag,
                                            service.getString(StringIds2.batteryLowTitle),
                                            service.getString(StringIds2.batteryLowText),
                                            1, "WARNING",
                                            service.getResources().getString(StringIds2.channelWarning));
                                    LOGGER.log(Level.INFO, "Recording stopped battery low");
                                }
                                lastBatteryCheck = timeStamp;
                                // batteryLevel is only assigned in this branch, so its log line
                                // sits inside it.
                                LOGGER.log(Level.FINE, "Battery level " + batteryLevel);
                            }
                        } else {
                            if (timeStamp - lastBatteryCheck > batteryCheckInterval) {
                                if (!BatteryInfo.isCharging(service)
                                        && BatteryInfo.getBatteryLevel(service) < PreferenceStore.getInstance().getLong("autostopBatteryCritical", 15L)) {
                                    paused = true;
                                    statusMessage = service.getString(StringIds2.batteryLowText);
                                    stats.setLabel(statusMessage);
                                    NotificationHelper.notifyWithLaunch(service, tag,
                                            service.getString(StringIds2.batteryLowTitle),
                                            service.getString(StringIds2.batteryLowText),
                                            1, "WARNING",
                                            service.getResources().getString(StringIds2.channelWarning));
                                    SystemDiagnostics.recordLogEvent(storage, stats.getEventId(), "#BC");
                                }
                                lastBatteryCheck = timeStamp;
                            }
                        }
                        // Periodic status line with battery, charging, plug, network, uptime and
                        // memory state, written every statusLogInterval.
                        if (timeStamp - lastStatusLog > statusLogInterval) {
                            lastStatusLog = timeStamp;
                            statusMessage = String.format(Locale.US, "battery=%d%% charging=%b pluggedIn=%b internet=%b uptime=%s %s",
                                    BatteryInfo.getBatteryLevel(service),
                                    BatteryInfo.isCharging(service),
                                    BatteryInfo.isPluggedIn(service),
                                    SystemDiagnostics.hasNetworkConnection(service),
                                    TimeUtils.format24h(SystemClock.uptimeMillis()),
                                    SystemDiagnostics.getMemoryStateText(service));
                            LOGGER.log(Level.INFO, statusMessage);
                        }
                        // Once a minute the runtime since recordStartMillis is compared with
                        // autostopDurationNew, default 540 min = 32,400,000 ms; a longer run
                        // pauses with a hint notification. Wake-up mode turns this check off.
                        if (maxDurationCheckEnabled == true) {
                            if (timeStamp - lastDurationCheck > 60000L) {
                                interval = timeStamp - recordStartMillis;
                                if (interval > PreferenceStore.getInstance().getLong("autostopDurationNew", 540L * 60 * 1000)) {
                                    paused = true;
                                    statusMessage = service.getString(StringIds2.maxDurationText);
                                    stats.setLabel(statusMessage);
                                    NotificationHelper.notifyWithLaunch(service, tag,
                                            service.getString(StringIds2.maxDurationTitle),
                                            service.getString(StringIds2.maxDurationText),
                                            3, "HINT",
                                            service.getResources().getString(StringIds2.channelHint));
                                    LOGGER.log(Level.INFO, "Max recording time reached");
                                }
                                lastDurationCheck = timeStamp;
                            }
                        }
                        // Every post-start reading goes to the listener; the offer below runs at a
                        // slower pace.
                        if (!stopRequested) {
                            listener.appendSample(timeStamp, dbValue);
                        }
                        // Offers happen once the clock is more than pollDelayMillis past
                        // nextPollTime. An accepted offer broadcasts a detection, stores the
                        // sample and uses listener.getSize() as the next delay. Example: delay 0
                        // and poll delay 5000 offer about every 5.1 s; without crash reporting the
                        // first offer waits 120 s plus 5 s.
                        if (timeStamp - nextPollTime > pollDelayMillis) {
                            if (listener.offerSample(timeStamp, dbValue)) {
                                broadcast(createPatternDetectedIntent(timeStamp, listener.getFirstMillis()));
                                listener.storeSample(timeStamp, dbValue);
                                nextCheckDelay = listener.getSize();
                            } else {
                                // restart the pattern check if the current pattern started more than 2 minutes ago
                                if (timeStamp - listener.getLastMillis() > 60 * 1000 * 2) {
                                    listener.recordSample(listener.getLastMillis(), dbValue);
                                }
                            }
                            // nextPollTime moves only when an offer was made, so the gap is
                            // measured from the last offer.
                            nextPollTime = timeStamp + nextCheckDelay;
                        }
                        if (!stopRequested) {
                            broadcast(createNoiseReceivedIntent(dbValue, db));
                        }
                        // The sleep makes each iteration last about loopIntervalMillis: a 100 ms
                        // target with 30 ms of work sleeps 70 ms; when the work takes 100 ms or
                        // more, the full 100 ms is slept instead.
                        calcTime = System.currentTimeMillis() - timeStamp;
                        if (calcTime > maxCalcTime) {
                            maxCalcTime = calcTime;
                        }
                        interval = loopIntervalMillis - calcTime;
                        if (interval <= 0) {
                            interval = loopIntervalMillis;
                        }
                        Thread.sleep(interval);
                    }
                } catch (final Exception e) {
                    LOGGER.log(Level.SEVERE, e.getMessage(), e);
                    SystemDiagnostics.recordErrorEvent(storage, stats.getEventId(), "#E10");
                    if (PreferenceStore.getInstance().getBoolean("wakeUp", false)) {
                        final long hours = TimeUtils.wholeHours(getStartDelay());
                        final long minutes = TimeUtils.minutesOfHour(getStartDelay());
                        WakeUpNotifier.showAlert(service, "Exception Thread", (int) hours, (int) minutes);
                    }
                } finally {
                    LOGGER.log(Level.INFO, LOG_TAG + " stop poll task");
                    // Runs on every exit: an automatic stop in wake-up mode shows the alert, then
                    // stopRecording saves or discards the session and releases its resources.
                    if (paused == true) {
                        if (PreferenceStore.getInstance().getBoolean("wakeUp", false)) {
                            final long hours = TimeUtils.wholeHours(getStartDelay());
                            final long minutes = TimeUtils.minutesOfHour(getStartDelay());
                            WakeUpNotifier.showAlert(service, "Automatic Stop", (int) hours, (int) minutes);
                        }
                    }
                    stopRecording();
                }
            }
        };
        this.receiver = new BroadcastReceiver() {
            // Handles the five actions from createActionFilter; it receives only while registered,
            // from the start of the poll task or delayed-start task until stopRecording.
            @Override
            public void onReceive(Context context, Intent intent) {
                // With START_WAKE_UP set, the ring time's time of day becomes the session timeout
                // and the launch activity is brought forward with the screen_on and
                // set_wake_up_fragment extras.
                if ("de.exampleworks.sleepcontrol.WakeUpServiceGForce.RING_TIME".equals(intent.getAction())) {
                    final long ringTime = intent.getLongExtra("RING_TIME", 0);
                    if (stats != null) {
                        if (intent.getBooleanExtra("START_WAKE_UP", false)) {
                            long duration = TimeUtils.timeOfDayMillis(ringTime);
                            stats.setTimeoutMillis(duration);
                            final Intent startIntent = new Intent(service, SystemDiagnostics.classForName(wakeUpActivityClass));
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT); //bring to front
                            startIntent.putExtra("screen_on", true);
                            startIntent.putExtra("set_wake_up_fragment", true);
                            service.startActivity(startIntent);
                        }
                    }
                } else if ("de.exampleworks.gforcecontrol.GravityControlService.THRESHOLD_CALCULATED".equals(intent.getAction())) {
                    // The gravity threshold, 1000 when the extra is missing, is stored as the
                    // session's ratio.
                    double threshold = intent.getDoubleExtra("GFORCE_THRESHOLD", 1000d);
                    if (stats != null) {
                        stats.setRatio(threshold);
                    }
                } else if ("de.exampleworks.sleepcontrol.WakeUpServiceGForce.SNOOZE".equals(intent.getAction())) {
                    // When the time from now to snoozeUntil is positive the existing wake-up is
                    // scheduled again; otherwise a new one is set 5 min (300,000 ms) from now.
                    if (stats != null) {
                        long interval = TimeUtils.millisUntil(System.currentTimeMillis(), snoozeUntil);
                        if (interval > 0) {
                            rescheduleSnooze();
                        } else {
                            final long nextAlarm = 60 * 5 * 1000;
                            scheduleSnooze(System.currentTimeMillis(), nextAlarm);
                        }
                    }
                } else if (SyvaRoService2.ACTION_COMMAND_STOP_RECORDING.equals(intent.getAction())) {
                    // Ends the poll loop through recordingPending; clearing stopRequested also
                    // ends a delayed-start wait, which then takes its cancel path.
                    recordingPending = true;
                    stopRequested = false;
                } else if (SyvaRoService2.ACTION_COMMAND_SAVE_SLEEPSESSION.equals(intent.getAction())) {
                    saveStats();
                }
            }
        };
        this.delayedStart = new DelayedStartTask();
        this.service = context;
        // Resolves the launch activity's class name once, for the wake-up screen intent.
        this.wakeUpActivityClass = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
        this.noiseAnalyzer = new NoiseAnalyzer(context);
        noiseAnalyzer.setRetentionMillis(2 * 60 * 60 * 1000L);
        this.wakeUpScheduler = new WakeUpScheduler(context);
        SystemDiagnostics.storeFirstInstallVersion(context);
    }

    /**
     * Carries the session's stop time, which saveStats has just set to the current time on the
     * saving path.
     */
    private Intent createRecordingStoppedIntent() {
        final Intent intent = new Intent(SyvaRoService2.ACTION_RECORDING_STOPPED);
        intent.putExtra("StopTime", stats.getStopMillis());
        return intent;
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(service).unregisterReceiver(receiver);
    }

    /**
     * Rebuilds the browsing state from storage for the current session and does nothing when stats
     * is null. The player loads the file only if a PlaybackController already exists, segments and
     * tags are reloaded, the position resets to 0, and diagrams are matched by name.
     */
    private void reloadCurrentStats() {
        final EventSummary current = this.stats;
        if (current != null) {
            usingPlayer = false;
            if (current.getNote() != null) {
                usingPlayer = fileExists();
                if (PlaybackController.hasInstance()) {
                    PlaybackController.getInstance(service).loadFile(this.stats.getNote());
                    PlaybackController.getInstance(service).setDuration((int) (this.stats.getStopMillis() - this.stats.getStartMillis()));
                }
            }
            currentPattern = null;
            patterns.clear();
            for (final Segment pattern : storage.getRecordArray(this.stats.getEventId())) {
                patterns.add(pattern);
            }
            patternIndex = -1;
            minSeries = null;
            maxSeries = null;
            gforceSeries = null;
            // A null diagram array leaves all three series null; an empty array also clears the
            // aggregator and detaches its series.
            final DataSeries seriesArray[] = storage.getDiagrams(this.stats.getEventId());
            if (seriesArray != null) {
                if (seriesArray.length > 0) {
                    for (final DataSeries entry : seriesArray) {
                        // Names match those given in startRecording ("max", "gforce") plus "min";
                        // other names are ignored.
                        if (entry.getName().equals("min")) {
                            minSeries = entry;
                        } else if (entry.getName().equals("max")) {
                            maxSeries = entry;
                        } else if (entry.getName().equals("gforce")) {
                            gforceSeries = entry;
                        }
                    }
                } else {
                    minSeries = null;
                    maxSeries = null;
                    final SampleAggregator aggregator = this.calibrator;
                    if (aggregator != null) {
                        aggregator.clear();
                        this.calibrator.setMinSeries(null);
                        this.calibrator.setMaxSeries(null);
                    }
                }
            }
            tagList = storage.getTags(this.stats);
            pollCount = 0;
        }
    }

    /**
     * Each call starts a new thread at maximum priority running the shared pollTask;
     * startRecording calls it once per session, as its last step.
     */
    private void startPollThread() {
        final Thread t = new Thread(null, pollTask, "PollTaskThreadSleep");
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Keeps the raw amplitude in lastDb as well as returning it.
     */
    private double readMeterValue() {
        lastDb = meter.getAmplitude();
        return lastDb;
    }

    /**
     * Selects the first segment; returns false with no change when the list is empty.
     */
    private boolean seekToFirstPattern() {
        if (patterns.isEmpty() == false) {
            patternIndex = 0;
            currentPattern = patterns.get((int) patternIndex);
            return true;
        }
        return false;
    }

    /**
     * Selects the last segment; returns false with no change when the list is empty.
     */
    private boolean seekToLastPattern() {
        if (patterns.isEmpty() == false) {
            patternIndex = patterns.size() - 1;
            currentPattern = patterns.get((int) patternIndex);
            return true;
        }
        return false;
    }

    /**
     * Scans forward for the first segment whose start index exceeds pos, an absolute time; false
     * when none does, leaving the selection unchanged.
     */
    private boolean seekToPatternAfter(long pos) {
        if (patterns.isEmpty() == false) {
            for (int i = 0; i < patterns.size(); i++) {
                if (patterns.get(i).getStartIndex() > pos) {
                    patternIndex = i;
                    currentPattern = patterns.get((int) patternIndex);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans from the end for the latest segment whose stop index is below pos; false when none is,
     * leaving the selection unchanged.
     */
    private boolean seekToPatternBefore(long pos) {
        if (patterns.isEmpty() == false) {
            for (int i = patterns.size() - 1; i >= 0; i--) {
                if (patterns.get(i).getStopIndex() < pos) {
                    patternIndex = i;
                    currentPattern = patterns.get((int) patternIndex);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds one chart segment per snore segment, spanning its start and stop index over the given value
     * band, all in one color.
     */
    public static List toChartPoints(List<Segment> segments, final double minValue, final double maxValue, final int color) {
        // Builds chart segments from the view library's Segment class, which shares its simple
        // name with this package's Segment.
        final List<de.pelnevan.tools.views.Segment> list;
        list = new ArrayList<de.pelnevan.tools.views.Segment>();

        for (int i = 0; i < segments.size(); i++) {
            final Segment segment = segments.get(i);
            final de.pelnevan.tools.views.Segment chartPoint;

            final double minScreenValue = maxValue;
            final double maxScreenValue = minValue;
            chartPoint = new de.pelnevan.tools.views.Segment();
            chartPoint.setStartTime(segment.getStartIndex());
            chartPoint.setEndTime(segment.getStopIndex());
            chartPoint.setMinValue(minScreenValue);
            chartPoint.setMaxValue(maxScreenValue);
            chartPoint.setColor(color);
            list.add(chartPoint);
        }
        return list;
    }

    /**
     * Lazily creates the instance under the class lock; every call also swaps in the given
     * Service, so later contexts come from the most recent caller.
     */
    public static synchronized SyvaRoService2 getInstance(Service service) {
        if (SyvaRoService2.instance == null) {
            SyvaRoService2.instance = new SyvaRoService2(service);
        }
        SyvaRoService2.instance.setService(service);
        return SyvaRoService2.instance;
    }

    /**
     * Registers with the local broadcast manager only, so only broadcasts sent within the process
     * arrive.
     */
    private void registerReceiver() {
        LocalBroadcastManager.getInstance(service).registerReceiver(receiver, createActionFilter());
    }

    /**
     * Clears the contents of the current series and the segment list without discarding the series
     * objects, and resets the selection and position.
     */
    private void resetState() {
        if (maxSeries != null) {
            maxSeries.clear();
        }
        patterns.clear();
        if (minSeries != null) {
            minSeries.clear();
        }
        if (maxSeries != null) {
            maxSeries.clear();
        }
        if (calibrator != null) {
            calibrator.clear();
        }
        if (gforceSeries != null) {
            gforceSeries.clear();
        }
        currentPattern = null;
        pollCount = 0;
    }

    /**
     * Every intent from this class goes through here, so it reaches local receivers only.
     */
    private void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
    }

    /**
     * Converts a raw amplitude to decibels as 20·log10(x): 10 gives 20, 1000 gives 60, 32767 gives
     * about 90.3; 0 returns 1 so no logarithm of zero is taken.
     */
    private static double dbToAmplitude(double db) {
        if (db == 0) {
            return 1;
        }
        return 20 * Math.log10(db / 1);
    }

    /**
     * Keeps a position within the session: below 0 becomes 0, and past stop minus start becomes
     * that length. Example: a one-hour session (3,600,000 ms) turns 4,000,000 into 3,600,000; with
     * no session the result is 0.
     */
    private int clampPatternOffset(int position) {
        int length;

        if (stats != null) {
            length = (int) (stats.getStopMillis() - stats.getStartMillis());
            if (position < 0) {
                position = 0;
            } else if (position > length) {
                position = length;
            }
        } else {
            position = 0;
        }
        return position;
    }

    /**
     * Looks tags up in the tagList field by id, returning the last matching index or −1; the list
     * argument is not read.
     */
    private int indexOfPattern(Tag pattern, List patterns) {
        int i = 0;
        int index = -1;
        for (Object item : tagList) {
            Tag test = (Tag) item;
            if (test.getId() == pattern.getId()) {
                index = i;
            }
            i += 1;
        }
        return index;
    }

    /**
     * Builds DELAYED_RECORDING_CANCELLED, sent when a pending stop or a cancelled wait deletes the
     * session.
     */
    private Intent createDeletionFailedIntent() {
        final Intent intent = new Intent(ACTION_DELAYED_RECORDING_CANCELLED);

        return intent;
    }

    /**
     * Sent after stopRecording checks the file; fileValid is true when the file exists and the
     * player loads it.
     */
    private Intent createCheckFileFinishedIntent(boolean fileValid) {
        final Intent intent;

        intent = new Intent(ACTION_CHECK_FILE_FINISHED);
        intent.putExtra("fileValid", fileValid);
        return intent;
    }

    /**
     * Announces that the file check in stopRecording has begun; FINISHED follows only for sessions
     * that write a file.
     */
    private Intent createCheckFileStartedIntent() {
        final Intent intent = new Intent(ACTION_CHECK_FILE_STARTED);

        return intent;
    }

    /**
     * The first three actions come from other components; the last two are this class's own
     * commands.
     */
    private IntentFilter createActionFilter() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction("de.exampleworks.sleepcontrol.WakeUpServiceGForce.RING_TIME");
        filter.addAction("de.exampleworks.gforcecontrol.GravityControlService.THRESHOLD_CALCULATED");
        filter.addAction("de.exampleworks.sleepcontrol.WakeUpServiceGForce.SNOOZE");
        filter.addAction(SyvaRoService2.ACTION_COMMAND_STOP_RECORDING);
        filter.addAction(SyvaRoService2.ACTION_COMMAND_SAVE_SLEEPSESSION);
        return filter;
    }

    /**
     * Error and info callbacks share this action and differ only in the message extra.
     */
    private Intent createMediaRecorderErrorIntent(String message) {
        final Intent intent = new Intent("de.exampleworks.syvaro.SyvaRoService.MEDIA_RECORDER_ERROR");
        intent.putExtra("MediaRecorderErrorMessage", message);
        return intent;
    }

    /**
     * Ignored while already recording or in listen-only mode. The listeners are attached before
     * the recorder starts, and recording is set only after startRecording returns, so a thrown
     * exception leaves the flag false.
     */
    private void startRecordingFile(String fileName) throws AppException, IOException {
        if (recording == false && noRecording == false) {
            stopRequested = false;
            meter.setErrorListener(errorListener);
            meter.setInfoListener(infoListener);
            meter.startRecording(fileName);
            recording = true;
        }
    }

    /**
     * Marks where playback begins so accumulatePauseTime can measure from it.
     */
    private void setPauseStart(long offset) {
        pauseStart = offset;
        pauseEnd = 0;
    }

    /**
     * Ends a session on one of two paths. With stopPending set it discards: the meter stops, the
     * session's events and statistics are deleted, stats becomes null and a cancel intent is sent.
     * Otherwise an open segment is closed at the current time, the session saved, the file checked
     * and the stop intent sent; both paths stop the foreground notification, cancel the scheduler
     * and release the wake lock.
     */
    private void stopRecording() {
        if (stopPending == true) {
            unregisterReceiver();
            meter.stopRecording();
            stopPending = false;
            stopRequested = false;
            starting = false;
            recording = false;
            storage.deleteEvents(stats.getEventId());
            storage.deleteStatistics(stats);
            stats = null;
            LOGGER.log(Level.INFO, LOG_TAG + " stop delay without recording");
            // With stats already null this reload does nothing, so the browsing state stays as it
            // was.
            reloadCurrentStats();
            NotificationHelper.stopForeground(service, tag);
            wakeUpScheduler.cancel();
            wakeLock = WakeLocks.release(wakeLock);
            wakeUpScheduler.cancel();
            broadcast(createDeletionFailedIntent());
            return;
        }
        unregisterReceiver();
        // File and listen-only sessions stop and save the same way; a session that never started
        // skips saving.
        if (recording == true) {
            meter.stopRecording();
            onPatternEnd(System.currentTimeMillis());
            saveStats();
        } else if (starting == true) {
            meter.stopRecording();
            onPatternEnd(System.currentTimeMillis());
            saveStats();
        }
        starting = false;
        recording = false;
        reloadCurrentStats();
        broadcast(createCheckFileStartedIntent());
        // Only sessions that wrote a file are checked; a valid file adds stop minus start, the
        // actual length since saveStats just set the stop time, to the total recording time.
        if (!noRecording) {
            final boolean fileValid = hasSavedFile();
            if (fileValid) {
                AppPreferences.addTotalRecordingTime(service.getApplicationContext(), stats.getStopMillis() - stats.getStartMillis());
            }
            broadcast(createCheckFileFinishedIntent(fileValid));
        }
        NotificationHelper.stopForeground(service, tag);
        broadcast(createRecordingStoppedIntent());
        wakeUpScheduler.cancel();
        wakeLock = WakeLocks.release(wakeLock);
    }

    /**
     * timeTillStart is now minus the scheduled start, negative during the wait: a start at 10:00
     * checked at 9:58 gives −120,000.
     */
    private Intent createDelayedRecordingRunningIntent() {
        final Intent intent;
        final long timeTillStart;
        final long timeStamp;

        intent = new Intent(ACTION_DELAYED_RECORDING_RUNNING);
        timeStamp = System.currentTimeMillis();
        timeTillStart = timeStamp - scheduledStart;
        intent.putExtra("timeTillStart", timeTillStart);
        intent.putExtra("MaxRecordDuration", PreferenceStore.getInstance().getLong("autostopDurationNew", 540L * 60 * 1000));
        intent.putExtra("StartTime", scheduledStart);
        return intent;
    }

    /**
     * Needs stats and listener to be set. RecordTime, the elapsed time of the open segment,
     * appears only while file recording with a segment open.
     */
    private Intent createNoiseReceivedIntent(double db, double value) {
        final Intent intent;

        intent = new Intent("de.exampleworks.syvaro.SyvaRoService.NOISE_RECEIVED");
        intent.putExtra("DB", db);
        intent.putExtra("AMPLITUDE", value);
        intent.putExtra("StartTime", stats.getStartMillis());
        intent.putExtra("StopTime", stats.getStopMillis());
        intent.putExtra("AnalysisDuration", System.currentTimeMillis() - stats.getStartMillis());
        intent.putExtra("RecordTimeTotal", stats.getRingIndex());
        intent.putExtra("CalcTime", listener.getSpanMillis());
        intent.putExtra("CalcTimeMax", maxCalcTime);
        intent.putExtra("MaxRecordDuration", PreferenceStore.getInstance().getLong("autostopDurationNew", 540L * 60 * 1000));
        if (recording) {
            if (currentPattern != null) {
                intent.putExtra("RecordTime", System.currentTimeMillis() - currentPattern.getStartIndex());
            }
        }
        intent.putExtra("ID", stats.getEventId());
        return intent;
    }

    private Intent createDelayedRecordingStartedIntent(long id) {
        final Intent intent;

        intent = new Intent(SyvaRoService2.ACTION_DELAYED_RECORDING_STARTED);
        intent.putExtra("ID", id);
        return intent;
    }

    /**
     * Adds the span from pauseStart to the given position to the total play time when positive,
     * then resets both marks. Example: playing from 60,000 and pausing at 90,000 adds 30,000; a
     * position at or before the start adds nothing.
     */
    private void accumulatePauseTime(long playbackTime) {
        final long totalAsync;

        pauseEnd = playbackTime;
        totalAsync = playbackTime - pauseStart;
        if (totalAsync > 0) {
            AppPreferences.addTotalPlayTime(service.getApplicationContext(), totalAsync);
        }
        pauseEnd = 0;
        pauseStart = 0;
    }

    /**
     * Reads start time and id from stats; the id argument is not used.
     */
    private Intent createRecordingStartedIntent(long id) {
        final Intent intent;

        intent = new Intent(SyvaRoService2.ACTION_RECORDING_STARTED);
        intent.putExtra("StartTime", stats.getStartMillis());
        intent.putExtra("ID", stats.getEventId());
        return intent;
    }

    /**
     * Listen-only start: starting is set before startListening, so a failure is cleaned up by
     * startRecording's catch, which stops the meter and clears the flag.
     */
    private void startPausedRecording() throws AppException, IOException {
        if (starting == false) {
            starting = true;
            meter.setErrorListener(errorListener);
            meter.setInfoListener(infoListener);
            meter.startListening();
        }
    }

    /**
     * Also true during the wait before a delayed start and during startRecording's setup.
     */
    public boolean isActive() {
        return active || starting || recording || stopRequested;
    }

    public void releaseAudioRecorder() {
        ExceptionUtils.throwRuntimeException();
    }

    /**
     * Resolves the note path through StoragePaths; when a regular file is found it is deleted, the
     * note cleared, the player flag dropped and the summary saved, returning true. Otherwise
     * nothing changes and the result is false.
     */
    public boolean deleteStatsFile(final EventSummary stats) {
        final String fileName = stats.getNote();
        final File file = StoragePaths.findExistingFile(service, fileName);
        if (file != null && file.exists() && file.isFile()) {
            file.delete();
            stats.setNote("");
            usingPlayer = false;
            storage.saveStatistics(stats);
            return true;
        }
        return false;
    }

    /**
     * True when storage reports at least one removed relation row.
     */
    public boolean removePattern(Tag pattern, EventSummary stats) {
        return storage.deleteTagRelation(stats, pattern) > 0;
    }

    /**
     * Removes both the stored segment and its file through storage.
     */
    public void deletePattern(Segment pattern) {
        storage.deleteRecord(pattern);
        storage.deleteFile(pattern);
    }

    /**
     * Copies the file through FileUtils; an IOException becomes an unchecked RuntimeException,
     * which finalizeStats catches.
     */
    public void addToMediaStore(Context context, File file) {
        try {
            FileUtils.copyFileToPrivateStorage(context, file);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    public void deleteStats(EventSummary event) {
        storage.deleteStatistics(event);
    }

    /**
     * Only while idle: pauses playback, selects the first segment and moves to its start relative
     * to the session start. Example: a session at 1,000,000 and a segment at 2,800,000 give offset
     * 1,800,000.
     */
    public boolean seekToNextPattern() {
        if (stats != null) {
            if (!isBusy()) {
                pauseIfRecording();
                if (seekToFirstPattern()) {
                    final long position = currentPattern.getStartIndex() - stats.getStartMillis();
                    setPatternOffset((int) position);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Scans the event messages in order. messages is all messages joined without a separator, and
     * empty stays true only for an empty list.
     */
    public RecordingStats summarizeStats(List<Event> events) {
        final RecordingStats properties = new RecordingStats();

        // An empty list returns the defaults: empty true and messages null.
        if (events.isEmpty() == false) {
            final StringBuilder builder;

            properties.empty = false;
            builder = new StringBuilder();
            for (final Event e : events) {
                final String message = e.getComment();

                // Each #S1 entry overwrites the earlier one, so the last delay entry before an #S3
                // is the one compared.
                if (message.contains("#S1")) {
                    properties.delayLogged = true;
                    properties.delayLoggedMillis = e.getMilliseconds();
                    properties.delayMillis = e.getLongValue();
                }
                // startGapMillis is the time from the last #S1 event to this #S3 event.
                // delayMismatch flags a gap that differs from delayMillis by more than 10 s.
                // Example: delayLoggedMillis 1,000,000, startMillis 1,070,000 and delayMillis
                // 60,000 give a gap of 70,000, off by exactly 10,000, so no mismatch is flagged.
                if (message.contains("#S3")) {
                    properties.startMillis = e.getMilliseconds();
                    if (properties.delayLogged) {
                        long expected;

                        properties.startGapMillis = properties.startMillis - properties.delayLoggedMillis;
                        expected = properties.delayMillis;
                        if (expected > 0) {
                            if (Math.abs(properties.startGapMillis - expected) > 10000) {
                                properties.delayMismatch = true;
                            }
                        }
                    }
                }
                message.contains("#S31");
                message.contains("#S32");
                // #S4 is the entry the poll loop writes on its ordinary exit.
                if (message.contains("#S4")) {
                    properties.pollEnded = true;
                }
                // Substring tests, so E4 or E7 anywhere in a message count, not only as whole
                // codes.
                if (message.contains("E4")) {
                    properties.hasError = true;
                    properties.serviceEnded = true;
                }
                if (message.contains("E7")) {
                    properties.hasError = true;
                    properties.e7Logged = true;
                }
                // Any message containing an uppercase E sets hasError, so the E4 and E7 branches
                // above differ from this one only in serviceEnded and e7Logged.
                if (message.contains("E")) {
                    properties.hasError = true;
                }
                // Exact matches here, unlike the substring tests above.
                if (message.equals("#FA")) {
                    properties.faLogged = true;
                }
                if (message.equals("#HBO")) {
                    properties.batteryOptimized = true;
                }
                // Messages are joined with no separator, so "#S3" then "#HI" become "#S3#HI".
                builder.append(e.getComment());
            }
            properties.messages = builder.toString();
        }
        return properties;
    }

    /**
     * Selects the last segment and moves to its start, under the same idle and session conditions
     * as seekToNextPattern.
     */
    public boolean seekToNextPatternStart() {
        if (stats != null) {
            if (!isBusy()) {
                pauseIfRecording();
                if (seekToLastPattern()) {
                    final long position = currentPattern.getStartIndex() - stats.getStartMillis();
                    setPatternOffset((int) position);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks storage whether a tag with this name exists.
     */
    public boolean hasFile(final String fileName) {
        return storage.tagExists(fileName);
    }

    /**
     * Pauses playback before the busy check, unlike the forward seeks. Searches for the first
     * segment starting after the current position converted to absolute time: a session at
     * 1,000,000 and position 5,000 search past 1,005,000.
     */
    public boolean seekToPreviousPattern() {
        if (stats != null) {
            pauseIfRecording();
            if (!isBusy()) {
                if (seekToPatternAfter(getPatternCount() + stats.getStartMillis())) {
                    setPatternOffset((int) (currentPattern.getStartIndex() - stats.getStartMillis()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the absolute snooze time, not a span.
     */
    public long getStartDelay() {
        return snoozeUntil;
    }

    /**
     * Picks the latest segment that ended before the current position and moves to its start.
     */
    public boolean seekToPreviousPatternStart() {
        if (stats != null) {
            pauseIfRecording();
            if (!isBusy()) {
                if (seekToPatternBefore(getPatternCount() + stats.getStartMillis())) {
                    final long position = currentPattern.getStartIndex() - stats.getStartMillis();
                    setPatternOffset((int) position);
                    return true;
                }
            }
        }
        return false;
    }

    public Context getContext() {
        return service;
    }

    /**
     * Current position in milliseconds: from the player when a file is in use, else pollCount; 0
     * without a session.
     */
    public int getPatternCount() {
        if (stats != null) {
            if (stats.getNote() != null) {
                if (usingPlayer) {
                    return PlaybackController.getInstance(service).getPosition();
                } else {
                    return pollCount;
                }
            }
            return pollCount;
        }
        return 0;
    }

    /**
     * Returns a length in the same units as stop minus start: the planned length while busy, the
     * player's duration once it is prepared, and the stored span otherwise; 0 without a session.
     */
    public int getMaxRecordSeconds() {
        if (stats != null) {
            if (isActive()) {
                return (int) (stats.getStopMillis() - stats.getStartMillis());
            }
            if (usingPlayer) {
                if (PlaybackController.getInstance(service).isPrepared()) {
                    return PlaybackController.getInstance(service).getDuration();
                } else {
                    return (int) (stats.getStopMillis() - stats.getStartMillis());
                }
            } else {
                return (int) (stats.getStopMillis() - stats.getStartMillis());
            }
        }
        return 0;
    }

    public List getPatternsSince(long timestamp) {
        return storage.getEvents(timestamp);
    }

    /**
     * Lists files carrying the meter's current extension.
     */
    public File[] getRecordingFiles() {
        return FileUtils.getFilesByExtension(service, meter.getFileExtension());
    }

    /**
     * Moves to the session storage reports as next, stopping playback first so its time is booked;
     * false when busy, without a session, or when there is no next one.
     */
    public boolean resumeLastStats() {
        if (stats != null) {
            if (!isBusy()) {
                final EventSummary next = storage.getNextStatistics(stats);
                if (next != null) {
                    stopAudioMonitor();
                    setCurrentStats(next);
                    return true;
                }
            }
        }
        return false;
    }

    public DataSeries getRecorderLevels() {
        return noiseAnalyzer.getRecorderSeries();
    }

    /**
     * Same as resumeLastStats, moving to the previous session.
     */
    public boolean resumeLastStatsAlt() {
        if (stats != null) {
            if (!isBusy()) {
                final EventSummary previous = storage.getPreviousStatistics(stats);
                if (previous != null) {
                    stopAudioMonitor();
                    setCurrentStats(previous);
                    return true;
                }
            }
        }
        return false;
    }

    public DataSeries getAmplitudeLevels() {
        return noiseAnalyzer.getAmplitudeSeries();
    }

    /**
     * When the player is playing, books the played span and pauses it.
     */
    public void pauseIfRecording() {
        if (isAudioRecording()) {
            accumulatePauseTime(PlaybackController.getInstance(service).getPosition());
            PlaybackController.getInstance(service).pause();
        }
    }

    public DataSeries getSampleLevels() {
        return noiseAnalyzer.getSampleSeries();
    }

    /**
     * Same steps as pauseIfRecording.
     */
    public void pauseIfRecordingAlt() {
        if (isAudioRecording()) {
            accumulatePauseTime(PlaybackController.getInstance(service).getPosition());
            PlaybackController.getInstance(service).pause();
        }
    }

    /**
     * Returns the gforce series of the current session, or null when none was recorded or loaded.
     */
    public DataSeries getStatsLevels() {
        return gforceSeries;
    }

    /**
     * Deletes the recordings of plan.count summaries from the end of the current note-bearing
     * list. Indexes are recomputed here, so the plan matches only if the list has not changed
     * since computeDeletionPlanBeforeStart. A failure on one item is logged and the rest continue;
     * any other failure is logged and ends the run.
     */
    public void performDeletion(final DeletionPlan plan) {
        if (plan.count <= 0) {
            LOGGER.info("performDeletion: nothing to delete (plan empty).");
            return;
        }

        try {
            final List<EventSummary> summaries = storage.getAllStatisticsList();
            final List<EventSummary> filtered = new java.util.ArrayList<EventSummary>(summaries.size());
            for (final EventSummary es : summaries) {
                final String p = es.getNote() != null ? es.getNote().trim() : null;
                if (p != null && !p.isEmpty()) filtered.add(es);
            }
            summaries.clear();

            if (filtered.isEmpty()) {
                LOGGER.info("performDeletion: statistics list empty after filtering.");
                return;
            }

            // delete from the end of the list
            int deleted = 0;
            long deletedBytes = 0L;
            // Never more than the list holds: a plan of 5 against 3 summaries handles 3.
            final int maxToDelete = Math.min(plan.count, filtered.size());

            for (int i = 0; i < maxToDelete; i++) {
                final int idx = filtered.size() - 1 - i;
                if (idx < 0) break;

                final EventSummary es = filtered.get(idx);
                final String notePath = es.getNote();

                // The size is read from the raw note path before deletion; any failure while
                // reading it leaves 0.
                long fileSize = 0L;
                try {
                    if (notePath != null) {
                        final java.io.File f = new java.io.File(notePath);
                        if (f.exists()) fileSize = Math.max(0L, f.length());
                    }
                } catch (Throwable ignore) {
                }

                try {
                    // deleted counts each call that returned without throwing.
                    deleteStatsFile(es);
                    deletedBytes += fileSize;
                    deleted++;
                    LOGGER.info("performDeletion: deleted " + notePath);
                } catch (final Exception ex) {
                    LOGGER.logp(Level.WARNING, "SyvaRoService", "performDeletion",
                            "Failed to delete " + notePath, ExceptionUtils.getStackTraceReport(ex));
                    // continue with next
                }
            }

            LOGGER.info("performDeletion: deleted=" + deleted + " planned=" + plan.count +
                    " freed=" + deletedBytes + " bytes (planned ~" + plan.plannedBytes + " bytes)");
        } catch (final Exception e) {
            LOGGER.logp(Level.SEVERE, "SyvaRoService",
                    "performDeletion", e.getMessage(), ExceptionUtils.getStackTraceReport(e));
        }
    }

    /**
     * Plays from offset ms, and pauseStart marks that position so play time is counted
     * from it. Skipped when the file is missing or while busy; needs stats.
     */
    public void startEqualizedRecording(File file, int offset) {
        if (file.exists() && !isBusy()) {
            setPauseStart(offset);
            // The equalizer ramp (default on) and target gain (default 600) are applied before the
            // file is prepared.
            PlaybackController.getInstance(service).setRampEnabled(PreferenceStore.getInstance().getBoolean("useEqualizer", true));
            PlaybackController.getInstance(service).setLoudnessGain(PreferenceStore.getInstance().getInt("targetGain", 600));
            // Both prepare and play get the session length, stop minus start.
            PlaybackController.getInstance(service).prepareFile(file.getAbsolutePath(), (int) (stats.getStopMillis() - stats.getStartMillis()));
            PlaybackController.getInstance(service).setPosition(offset);
            PlaybackController.getInstance(service).play(file.getAbsolutePath(), (int) (stats.getStopMillis() - stats.getStartMillis()));
        }
    }

    /**
     * Acts as a play/pause toggle: while playing it pauses and returns true; otherwise, when the
     * session has a usable file, playback starts at position. The result is whether the player
     * reports no error.
     */
    public boolean finishRecording(int position) {
        if (isAudioRecording() == true) {
            accumulatePauseTime(PlaybackController.getInstance(service).getPosition());
            PlaybackController.getInstance(service).pause();
            return true;
        }
        if (stats != null && usingPlayer) {
            final String filePath = StoragePaths.findExistingPath(service, stats.getNote());
            startEqualizedRecording(new File(filePath), position);
        }
        return !PlaybackController.getInstance(service).isError();
    }

    public DataSeries getRecorderPatterns() {
        return maxSeries;
    }

    public DataSeries getLevelStats() {
        return minSeries;
    }

    /**
     * Deletes the stored relation and, when the session is the current one, also drops the tag
     * from the cached list; the current session must not be null.
     */
    public void deletePatternFromStats(EventSummary stats, Tag pattern) {
        storage.deleteTagRelation(stats, pattern);
        if (stats.getEventId() == this.stats.getEventId()) {
            final int index = indexOfPattern(pattern, tagList);
            if (index > -1) {
                tagList.remove(index);
            }
        }
    }

    /**
     * Returns the listener given to setListener.
     */
    public LevelRecorder getMeter() {
        return listener;
    }

    /**
     * A file outside app storage is first copied via addToMediaStore. The player then prepares it:
     * a duration between 1 s and 39,600,000 ms (11 h) replaces the stop time, e.g. 7,200,000 sets
     * stop to start plus 2 h; otherwise millis is used if after the start and the repaired label
     * is set. Returns false for a null note, a failed prepare or any exception.
     */
    public boolean finalizeStats(EventSummary stats, long millis) {
        try {
            if (stats.getNote() != null) {
                if (!stats.getNote().isEmpty() && !StoragePaths.isInternalFile(service, new File(stats.getNote())) && !StoragePaths.isExternalFile(service, new File(stats.getNote()))) {
                    addToMediaStore(service, new File(stats.getNote()));
                }
                if (PlaybackController.getInstance(service).prepareFile(stats.getNote(), (int) (stats.getStopMillis() - stats.getStartMillis()))) {
                    final int duration = PlaybackController.getInstance(service).getDuration();
                    if (duration > 1000 && duration < 39600000L) {
                        stats.setStopMillis(stats.getStartMillis() + duration);
                    } else {
                        if (millis > stats.getStartMillis()) {
                            stats.setStopMillis(millis);
                        }
                        stats.setLabel(service.getString(StringIds2.recordingRepairedText));
                    }
                    storage.saveStatistics(stats);
                    return true;
                }
            }
        } catch (Exception ex) {
            // the recording could not be checked; report failure
        }
        return false;
    }

    public EventSummary getStats() {
        return stats;
    }

    /**
     * The loaded summary is only returned, not made current; usingPlayer is refreshed from
     * fileExists, which checks the current session's file.
     */
    public EventSummary getStatsById(final long id) {
        final EventSummary stats;

        stats = storage.getStatisticsById(id);
        usingPlayer = fileExists();
        return stats;
    }

    /**
     * Closes the current session: the stop time becomes now, the battery level is stored via
     * setWindowSize, then the summary and each existing series are saved under its id.
     */
    public void saveStats() {
        stats.setStopMillis(System.currentTimeMillis());
        stats.setWindowSize(BatteryInfo.getBatteryLevel(service));
        storage.saveStatistics(stats);
        if (minSeries != null) {
            minSeries.setParentId(stats.getEventId());
            storage.saveDiagram(minSeries);
        }
        if (maxSeries != null) {
            maxSeries.setParentId(stats.getEventId());
            storage.saveDiagram(maxSeries);
        }
        if (gforceSeries != null) {
            noiseAnalyzer.markRecordingPending();
            gforceSeries.setParentId(stats.getEventId());
            storage.saveDiagram(gforceSeries);
            // With the stored threshold at its 1000 default, one is estimated from the series with
            // motionCalcFactor (default 2.5) and saved only if the session ran over 4 h
            // (14,400,000 ms). Detected segments are linked to the session through setStopMillis
            // and saved, and the threshold is stored as the ratio.
            if (gforceEnabled) {
                double threshold = PreferenceStore.getInstance().getDouble("gravityThreshold", 1000D);
                if (threshold == 1000D) {
                    final double factor = PreferenceStore.getInstance().getDouble("motionCalcFactor", 2.5D);
                    threshold = NoiseAnalyzer.estimateThreshold(gforceSeries, factor);
                    final long duration = stats.getStopMillis() - stats.getStartMillis();
                    if (duration > 4 * 60 * 60 * 1000) {
                        PreferenceStore.getInstance().put(service, "gravityThreshold", threshold);
                    }
                }
                final List segments = NoiseAnalyzer.detectSegments(gforceSeries, threshold);
                for (final Object segment : segments) {
                    ((Segment) segment).setStopMillis(stats.getEventId());
                    storage.saveRecord((Segment) segment);
                }
                stats.setRatio(threshold);
                storage.saveStatistics(stats);
            }
        }
    }

    /**
     * Saves the tag through storage.saveTag.
     */
    public void deletePatternRecord(Tag pattern) {
        storage.saveTag(pattern);
    }

    public StatisticsStore getStorage() {
        return storage;
    }

    /**
     * Makes the latest stored session current and returns it; if storage returns null,
     * setCurrentStats installs a fresh empty summary.
     */
    public EventSummary loadLatestStats() {
        setCurrentStats(storage.getLatestStatistics());
        return stats;
    }

    /**
     * Ignored while startRecording is setting up, so recorder callbacks during setup do not end
     * the new session.
     */
    public void markRecordingPending() {
        if (!active) {
            recordingPending = true;
        }
    }

    public Segment[] getPatterns(long id) {
        return storage.getRecordArray(id);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public List getEvents(long id) {
        return storage.getEvents(id);
    }

    /**
     * With a file in use the player sets the position and reports where it landed; otherwise the
     * value is clamped. Without a session the stored position is returned unchanged.
     */
    public int setPatternOffset(int offset) {
        if (stats != null) {
            if (usingPlayer) {
                pollCount = PlaybackController.getInstance(service).setPosition(offset);
            } else {
                pollCount = clampPatternOffset(offset);
            }
        }
        return pollCount;
    }

    public MemorySeries getNoiseLevelStats() {
        return noiseLevelStats;
    }

    public void setListener(LevelRecorder listener) {
        this.listener = listener;
    }

    public List getEntries(long id) {
        return storage.getRecords(id);
    }

    public void setPollDelay(long pollDelay) {
        this.pollDelayMillis = pollDelay;
    }

    public Segment getCurrentPattern() {
        return currentPattern;
    }

    /**
     * Applies to the aggregator built at the next startRecording.
     */
    public void setCalibrationDelay(long calibrationDelay) {
        this.calibrationDelay = calibrationDelay;
    }

    public long getPatternsOffset() {
        return offset;
    }

    /**
     * Reloads only when the session id changes, so passing the current session again keeps the
     * position and selection; null installs a fresh summary and clears the series instead.
     */
    public void setCurrentStats(EventSummary stats) {
        if (stats != null && this.stats != null) {
            if (stats.getEventId() != this.stats.getEventId()) {
                this.stats = stats;
                reloadCurrentStats();
            }
        } else if (stats != null) {
            this.stats = stats;
            reloadCurrentStats();
        } else {
            this.stats = new EventSummary();
            resetState();
        }
    }

    public EventSummary[] getStatsArray() {
        return storage.getAllStatistics();
    }

    public void setStorage(StatisticsStore storage) {
        this.storage = storage;
    }

    public List getAllStats() {
        return storage.getAllStatisticsList();
    }

    public void setPollInterval(long pollInterval) {
        this.loopIntervalMillis = pollInterval;
    }

    /**
     * Adds to storage and, for the current session, to the cached tag list; the current session
     * and list must be non-null.
     */
    public void addPattern(EventSummary stats, Tag pattern) {
        this.storage.addTag(stats, pattern);
        if (stats.getEventId() == this.stats.getEventId()) {
            this.tagList.add(pattern);
        }
    }

    /**
     * Chooses the root from storageLocationType (default 1): 0 best storage, 1 or any unknown
     * value internal files, 2 external files, 3 SD card, falling back to external files when
     * storage is not writable. The path always passes through FileUtils.appendTrailingSlash.
     */
    public String getRecordingDirectory(final Context context) {
        final String label;
        final int location;
        final PreferenceStore preferences;
        String rootPath = "";

        preferences = PreferenceStore.getInstance();
        location = preferences.getInt("storageLocationType", 1);
        if (location == 0) {
            final File rootFile = StoragePaths.getBestStorageFile(service, rootPath);
            rootPath = rootFile.getAbsolutePath();
        } else if (location == 1) {
            rootPath = StoragePaths.getInternalFilesPath(service);
        } else if (location == 2) {
            rootPath = StoragePaths.getExternalFilesPath(service);
        } else if (location == 3) {
            if (FileUtils.isExternalStorageWritable()) {
                rootPath = StoragePaths.getSdCardPath(service);
            } else {
                label = "SD-Card is read only!";
                LOGGER.log(Level.WARNING, label + " Fall back to public storage path");
                rootPath = StoragePaths.getExternalFilesPath(service);
            }
        } else {
            rootPath = StoragePaths.getInternalFilesPath(service);
        }
        rootPath = FileUtils.appendTrailingSlash(rootPath);
        return rootPath;
    }

    public void setService(Service context) {
        this.service = context;
    }

    public List getStatsNames() {
        return storage.getAllTags();
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getPatternList() {
        return tagList;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    /**
     * True only when the note's path exists as given and the player accepts the file.
     */
    public boolean hasSavedFile() {
        final EventSummary current = this.stats;
        if (current != null && current.getNote() != null && new File(this.stats.getNote()).exists()) {
            return PlaybackController.getInstance(service).loadFile(this.stats.getNote());
        }
        return false;
    }

    public List getNoiseSamples(EventSummary stats) {
        return storage.getTags(stats);
    }

    /**
     * Sets stopPending, not stopRequested, so the next stop discards the session.
     */
    public void setStopRequested(boolean stopRequested) {
        this.stopPending = stopRequested;
    }

    /**
     * Counts summaries with a non-blank note and sums the sizes of their existing files. Within
     * the limit the plan deletes nothing; otherwise files are taken from the end until the
     * remainder fits. Example: sizes 100, 200, 300 with limit 250 give total 600, then 300 and 100
     * remain, so count 2 and plannedBytes 500. Any exception yields an all-zero plan.
     */
    public DeletionPlan computeDeletionPlanBeforeStart(long limitBytes) {
        try {
            final List<EventSummary> summaries = storage.getAllStatisticsList();
            final ArrayList<EventSummary> filtered = new ArrayList<EventSummary>(summaries.size());
            for (final EventSummary es : summaries) {
                final String p = es.getNote() != null ? es.getNote().trim() : null;
                if (p != null && !p.isEmpty()) filtered.add(es);
            }
            summaries.clear();
            final int totalCount = filtered.size();
            if (totalCount == 0) {
                return new DeletionPlan(0, 0L, 0, 0L, limitBytes);
            }
            final List<File> files = new ArrayList<File>(filtered.size());
            long totalBytes = 0L;
            for (final EventSummary es : filtered) {
                final File file = new File(es.getNote());
                files.add(file);
                if (file.exists()) {
                    final long length = file.length();
                    if (length > 0L) {
                        totalBytes += length;
                    }
                }
            }
            if (totalBytes <= limitBytes) {
                return new DeletionPlan(0, 0L, totalCount, totalBytes, limitBytes);
            }
            // count the files from the end of the list until the rest fits into the limit
            int count = 0;
            long remainingBytes = totalBytes;
            long plannedBytes = 0L;
            for (int i = filtered.size() - 1; i >= 0 && remainingBytes > limitBytes; i--) {
                final File file = files.get(i);
                final long fileSize;
                if (file.exists()) {
                    fileSize = Math.max(0L, file.length());
                } else {
                    fileSize = 0L;
                }
                remainingBytes -= fileSize;
                plannedBytes += fileSize;
                count++;
            }
            return new DeletionPlan(count, plannedBytes, totalCount, totalBytes, limitBytes);
        } catch (final Exception e) {
            LOGGER.logp(Level.SEVERE, "SyvaRoService", "computeDeletionPlanBeforeStart",
                    e.getMessage(), ExceptionUtils.getStackTraceReport(e));
            return new DeletionPlan(0, 0L, 0, 0L, 0L);
        }
    }

    /**
     * snoozeUntil is absolute: start 1,000,000 plus 300,000 arms the scheduler for 1,300,000.
     */
    public void scheduleSnooze(long startTime, long duration) {
        snoozeUntil = startTime + duration;
        wakeUpScheduler.setEnabled(true);
        wakeUpScheduler.setTime(snoozeUntil);
        wakeUpScheduler.schedule();
    }

    public boolean isStorageEmpty() {
        return storage.isEmpty();
    }

    /**
     * Re-arms the scheduler for the current snoozeUntil without changing it.
     */
    public void rescheduleSnooze() {
        wakeUpScheduler.setEnabled(true);
        wakeUpScheduler.setTime(snoozeUntil);
        wakeUpScheduler.schedule();
    }

    /**
     * Any key reloads the whole store, reapplies the equalizer and gain settings, and resets the
     * listener and analyzer, also during a running session.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        PreferenceStore.getInstance().loadFromPreferences(this.service);
        PlaybackController.getInstance(service).setRampEnabled(PreferenceStore.getInstance().getBoolean("useEqualizer", true));
        PlaybackController.getInstance(service).setLoudnessGain(PreferenceStore.getInstance().getInt("targetGain", 600));
        if (listener != null) {
            listener.reset();
        }
        if (noiseAnalyzer != null) {
            noiseAnalyzer.reanalyze();
        }
    }

    public boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * A call during a delayed-start wait marks stopPending instead of starting, so the session
     * ends and is discarded.
     */
    public void startDelayedRecording(EventSummary stats, List tags) throws AppException, IOException {
        if (stopRequested) {
            stopPending = true;
            return;
        }
        startRecording(stats, tags);
    }

    /**
     * Plugged in or charging always suffices; otherwise the level must exceed minStartBatteryLevel
     * (default 60), so exactly 60 fails.
     */
    public boolean hasEnoughBattery() {
        if (BatteryInfo.isPluggedIn(service)) {
            return true;
        } else if (BatteryInfo.isCharging(service)) {
            return true;
        }
        return BatteryInfo.getBatteryLevel(service) > PreferenceStore.getInstance().getLong("minStartBatteryLevel", 60L);
    }

    /**
     * Ignored while a session is active, recording or listening. Start and stop are planned from
     * the delay and maximum-duration preferences: delay 30 min and max 540 min give start = now +
     * 1,800,000 and stop = start + 32,400,000, and the wake lock is requested with 34,200,000. The
     * meter, series and analyzer are prepared, the session is stored with its log entries, and the
     * poll thread starts last.
     */
    public void startRecording(final EventSummary stats, final List tags) throws AppException, IOException {
        String fileName = "";
        if ((active || recording || starting) == false) {
            NotificationHelper.startForeground(service, tag, service.getString(StringIds2.recordingNotificationText));
            final long startDelay = PreferenceStore.getInstance().getLong("_delayStartRecording", 0);
            final long maxDuration = PreferenceStore.getInstance().getLong("autostopDurationNew", 540L * 60 * 1000);

            recordStartMillis = System.currentTimeMillis();
            scheduledStart = recordStartMillis + startDelay;
            stats.setStartMillis(scheduledStart);
            stats.setStopMillis(scheduledStart + maxDuration);

            wakeLock = WakeLocks.acquire(service, "de.exampleworks.syvaro.SyvaRoService.Recording",
                    wakeLock, startDelay + maxDuration);

            final AppStandbyInspector.StandbyState st = AppStandbyInspector.getStandbyState(service);
            LOGGER.log(Level.INFO, "ignoringOpt=" + st.ignoringBatteryOptimizations
                    + " backgroundRestricted=" + st.backgroundRestricted
                    + " bucket=" + st.standbyBucketName
                    + " powerSave=" + st.powerSaveMode);

            try {
                // active stays true until the finally block, so recorder callbacks during setup
                // cannot mark the session pending.
                active = true;
                noRecording = PreferenceStore.getInstance().getBoolean("noRecording", false);
                // All check timers start from the same moment, so the first memory, battery and
                // duration checks come one interval after the start.
                nextPollTime = recordStartMillis;
                lastBatteryCheck = recordStartMillis;
                lastDurationCheck = recordStartMillis;
                lastMemoryCheck = recordStartMillis;
                paused = false;
                recordingPending = false;
                calibrationFailed = false;
                inSnorePhase = false;
                batteryCheckEnabled = true;
                memoryCheckEnabled = true;
                maxDurationCheckEnabled = true;
                delayCheckEnabled = true;
                startTimeMillis = recordStartMillis;
                final long now = System.currentTimeMillis();
                this.stats = stats;
                this.tagList = tags;
                snoreDuration = 0;
                if (!noRecording) {
                    meter.setFormat(PreferenceStore.getInstance().getInt("recordingFormat", 9));
                    meter.setAudioSource2(PreferenceStore.getInstance().getInt("audioSource", MediaRecorder.AudioSource.MIC));
                    // The file name is built from the scheduled start and the meter's extension;
                    // an empty directory falls back to the app data path.
                    final String baseName = FileUtils.buildTimestampName(scheduledStart, meter.getFileExtension());
                    final String directory = getRecordingDirectory(service);
                    final File targetDirectory;
                    if (directory.isEmpty()) {
                        targetDirectory = new File(FileUtils.getAppDataPath(service));
                    } else {
                        targetDirectory = new File(directory);
                    }
                    fileName = targetDirectory.getAbsolutePath() + File.separator + baseName;
                    this.stats.setNote(fileName);
                    this.stats.setPriority(meter.getFormat());
                    try {
                        startRecordingFile(fileName);
                    } catch (final AppException | IOException e) {
                        NotificationHelper.stopForeground(service, tag);
                        wakeLock = WakeLocks.release(wakeLock);
                        starting = false;
                        recording = false;
                        active = false;
                        throw e;
                    }
                } else {
                    stats.setNote("");
                    startPausedRecording();
                }
                // minSeries is set to null here, so for a new session the aggregator writes only
                // into maxSeries.
                calibrator = new SampleAggregator();
                calibrator.setWindowLength(calibrationDelay);
                minSeries = null;
                if (PreferenceStore.getInstance().getBoolean("recordGforce", false) == true) {
                    gforceSeries = new MemorySeries("gforce");
                } else {
                    gforceSeries = null;
                }
                maxSeries = new MemorySeries("max");
                calibrator.setMinSeries(minSeries);
                calibrator.setMaxSeries(maxSeries);
                currentPattern = null;
                patterns.clear();
                if (this.stats.getStartMillis() == 0L) {
                    this.stats.setStartMillis(now);
                }
                // The time zone's raw UTC offset and the starting battery level are stored via
                // setVersion and setDurationMillis.
                this.stats.setVersion(TimeZone.getDefault().getRawOffset());
                this.stats.setDurationMillis(BatteryInfo.getBatteryLevel(service));
                this.stats.setNote(fileName);
                if (PreferenceStore.getInstance().getBoolean("recordGforce", false) == true) {
                    noiseAnalyzer.setRecorder(new IntervalRecorder());
                    noiseAnalyzer.setGforceSeries(gforceSeries);
                    // A threshold at its 1000 default turns analysis on; any other stored
                    // threshold is used as fixed with analysis off.
                    double threshold = PreferenceStore.getInstance().getDouble("gravityThreshold", 1000D);
                    if (threshold == 1000D) {
                        noiseAnalyzer.setThreshold(threshold);
                        noiseAnalyzer.setAnalysisEnabled(true);
                    } else {
                        noiseAnalyzer.setThreshold(threshold);
                        noiseAnalyzer.setAnalysisEnabled(false);
                    }
                    noiseAnalyzer.setContext(service);
                }
                // ignoreBatteryLevel defaults to true, which leaves only the critical battery
                // check.
                batteryCheckEnabled = !PreferenceStore.getInstance().getBoolean("ignoreBatteryLevel", true);
                // Wake-up mode replaces the planned stop with the snooze time and turns all three
                // ordinary checks off, leaving the critical memory and battery checks.
                if (PreferenceStore.getInstance().getBoolean("wakeUp", false)) {
                    wakeUpScheduler.setTime(snoozeUntil);
                    final long delay = TimeUtils.millisUntil(now, snoozeUntil);
                    this.stats.setStopMillis(now + delay);
                    this.stats.setTimeoutMillis(snoozeUntil);
                    final double threshold = PreferenceStore.getInstance().getDouble("gravityThreshold", 1000D);
                    final double calibration = PreferenceStore.getInstance().getDouble("calibrationValue", 0D);
                    this.stats.setRatio(threshold);
                    this.stats.setOffsetLevel(calibration);
                    maxDurationCheckEnabled = false;
                    memoryCheckEnabled = false;
                    batteryCheckEnabled = false;
                    wakeUpScheduler.setMode(wakeUpOffset);
                    wakeUpScheduler.start();
                }
                // The session is saved before its tags and log entries, which reference its id.
                storage.saveStatistics(this.stats);
                storage.addTags(this.stats, tags);
                SystemDiagnostics.recordLogEvent(storage, this.stats.getEventId(), "#S3");
                if (SystemDiagnostics.hasNetworkConnection(service)) {
                    SystemDiagnostics.recordLogEvent(storage, this.stats.getEventId(), "#HI");
                } else {
                    SystemDiagnostics.recordLogEvent(storage, this.stats.getEventId(), "#HN");
                }
                if (SystemDiagnostics.isBatteryOptimizationEnabled(service)) {
                    SystemDiagnostics.recordLogEvent(storage, this.stats.getEventId(), "#HBO");
                }
                startPollThread();
            } catch (final Exception e) {
                if (starting || recording) {
                    meter.stopRecording();
                    NotificationHelper.stopForeground(service, tag);
                    wakeLock = WakeLocks.release(wakeLock);
                    starting = false;
                    recording = false;
                }
                throw e;
            } finally {
                active = false;
            }
        }
    }

    /**
     * Free space in MB is truncated to a whole number and must exceed autostopSpace (default 100);
     * exactly 100 fails.
     */
    public boolean hasEnoughSpace(String filePath) {
        final File directory;
        final long availableSpace;

        directory = new File(filePath);
        availableSpace = (long) FileUtils.getAvailableSpaceMb(directory);
        return availableSpace > PreferenceStore.getInstance().getLong("autostopSpace", 100L);
    }

    /**
     * Opens a segment only when none is open: the session's pending count rises, the segment is
     * linked to the session through setStopMillis, stored at once and announced.
     */
    public void markRecordingPatternStart(long eventTime, double recordingAmplitude, String label) {
        if (!inSnorePhase) {
            inSnorePhase = true;
            stats.incrementPending();
            currentPattern = new Segment();
            currentPattern.setStopMillis(stats.getEventId());
            currentPattern.setStartIndex(eventTime);
            currentPattern.setLabel(label);
            storage.saveRecord(currentPattern);
            broadcast(createPatternStartIntent(label));
        }
    }

    /**
     * Same test with autostopSpaceCritical (default 10).
     */
    public boolean hasEnoughCriticalSpace(String filePath) {
        final File fileRef;
        final long availableSpace;
        final long threshold;

        fileRef = new File(filePath);
        availableSpace = (long) FileUtils.getAvailableSpaceMb(fileRef);
        threshold = PreferenceStore.getInstance().getLong("autostopSpaceCritical", 10L);
        return availableSpace > threshold;
    }

    public Intent createPatternDetectedIntent(final long timeStamp, long count) {
        final Intent intent;

        intent = new Intent("de.exampleworks.syvaro.SyvaRoService.NOISE_PATTERN_DETECTED");
        intent.putExtra("StartTime", timeStamp);
        intent.putExtra("PatternCount", count);
        return intent;
    }

    /**
     * False when there is no session or no file resolves for its note.
     */
    public boolean fileExists() {
        final File file;
        final String filePath;

        if (stats != null) {
            filePath = stats.getNote();
            file = StoragePaths.findExistingFile(getContext(), filePath);
            if (file != null) {
                return file.exists();
            }
        }
        return false;
    }

    /**
     * Needs an open segment, as it reads its start index.
     */
    public Intent createPatternStartIntent(String label) {
        final Intent intent;

        intent = new Intent("de.exampleworks.syvaro.SyvaRoService.NOISE_PATTERN_START_DETECTED");
        intent.putExtra("StartTime", currentPattern.getStartIndex());
        return intent;
    }

    /**
     * True while the meter is listening or writing a file.
     */
    public boolean isRecordingOrPaused() {
        return starting || recording;
    }

    public Intent createPatternStopIntent() {
        final Intent intent;

        intent = new Intent("de.exampleworks.syvaro.SyvaRoService.NOISE_PATTERN_STOP_DETECTED");
        intent.putExtra("StartTime", currentPattern.getStartIndex());
        intent.putExtra("StopTime", currentPattern.getStopIndex());
        return intent;
    }

    /**
     * Also counts the delayed-start wait, unlike isRecordingOrPaused.
     */
    public boolean isBusy() {
        final boolean busy;

        busy = starting || recording || stopRequested;
        return busy;
    }

    /**
     * Makes the next stopRecording discard the session, and ends the poll loop at its next top
     * check.
     */
    public void requestStop() {
        stopPending = true;
    }

    /**
     * Reports whether the player is playing; the meter is not consulted.
     */
    public boolean isAudioRecording() {
        if (PlaybackController.getInstance(service) != null) {
            return PlaybackController.getInstance(service).isPlaying();
        }
        return false;
    }

    /**
     * Closes the open segment at timeStamp. Lasting longer than minSnorePhaseDuration (default
     * 60,000) keeps it: opened at 1,000,000 and closed at 1,090,000 gives 90,000, added to the
     * total. Shorter segments lower the pending count and are deleted; both cases broadcast the
     * stop.
     */
    public void onPatternEnd(long timeStamp) {
        if (this.inSnorePhase) {
            final Segment pattern = this.currentPattern;
            if (pattern != null) {
                this.inSnorePhase = false;
                if (timeStamp - pattern.getStartIndex() > PreferenceStore.getInstance().getLong("minSnorePhaseDuration", 60000L)) {
                    snoreDuration += timeStamp - this.currentPattern.getStartIndex();
                    stats.setRingIndex(snoreDuration);
                    storage.saveStatistics(stats);
                    this.currentPattern.setStopIndex(timeStamp);
                    storage.saveRecord(this.currentPattern);
                    broadcast(createPatternStopIntent());
                    this.currentPattern = null;
                    return;
                }
                // too short to count as a pattern
                stats.decrementPending();
                storage.deleteRecord(this.currentPattern);
                broadcast(createPatternStopIntent());
                this.currentPattern = null;
            }
        }
    }

    /**
     * Reports the player's preparing state.
     */
    public boolean isAudioPaused() {
        if (PlaybackController.getInstance(service) != null) {
            return PlaybackController.getInstance(service).isPreparing();
        }
        return false;
    }

    /**
     * Stops playback, booking played time first; nothing happens when the player is not playing.
     */
    public void stopAudioMonitor() {
        if (isAudioRecording() == true) {
            accumulatePauseTime(PlaybackController.getInstance(service).getPosition());
            PlaybackController.getInstance(service).stop();
        }
    }

    /**
     * Returns the file-recording flag.
     */
    public boolean isPausedState() {
        return recording;
    }

    /**
     * Returns true only during startRecording's setup.
     */
    public boolean isStarting() {
        return active;
    }

    /**
     * Waits for a delayed start: marks the wait, logs the delay, registers the receiver and sends
     * a countdown every 250 ms until the start time passes or a stop command clears stopRequested.
     * Reaching the time starts recording; a cleared flag deletes the session.
     */
    private class DelayedStartTask implements Runnable {

        private boolean stopped = false;

        @Override
        public void run() {
            final long statusLogInterval;
            final long startAt;
            boolean started;
            String statusMessage;
            long now;

            try {
                LOGGER.log(Level.INFO, LOG_TAG + " start with delay");
                stopRequested = true;
                delayCheckEnabled = true;
                now = System.currentTimeMillis();
                startTimeMillis = now;
                lastStatusLog = now;
                // Status lines every 30 s with crash reporting, else every 2 min.
                statusLogInterval = SystemDiagnostics.isCrashReportingEnabled() ? 30000L : 120000L;
                storage.saveStatistics(stats);
                SystemDiagnostics.recordDelayEvent(storage, stats.getEventId(), stats.getStartMillis() - System.currentTimeMillis());
                if (SystemDiagnostics.isBatteryOptimizationEnabled(service)) {
                    SystemDiagnostics.recordLogEvent(storage, stats.getEventId(), "#HBO");
                }
                recordingPending = false;
                registerReceiver();
                broadcast(createDelayedRecordingStartedIntent(stats.getEventId()));
                startAt = stats.getStartMillis();
                started = false;
                while (!started && stopRequested) {
                    now = System.currentTimeMillis();
                    // started becomes true only when the current time is strictly past the start.
                    if (now - startAt > 0) {
                        started = true;
                    }
                    broadcast(createDelayedRecordingRunningIntent());
                    Thread.sleep(250);
                    if (now - lastStatusLog > statusLogInterval) {
                        lastStatusLog = now;
                        statusMessage = String.format(Locale.US, "battery=%d%% charging=%b plugedIn=%b internet=%b uptime=%s %s",
                                BatteryInfo.getBatteryLevel(service),
                                BatteryInfo.isCharging(service),
                                BatteryInfo.isPluggedIn(service),
                                SystemDiagnostics.hasNetworkConnection(service),
                                TimeUtils.format24h(SystemClock.uptimeMillis()),
                                SystemDiagnostics.getMemoryStateText(service));
                        LOGGER.log(Level.INFO, statusMessage);
                    }
                }
                // Still true means the start time was reached rather than cancelled.
                if (stopRequested == true) {
                    storage.saveStatistics(stats);
                    SystemDiagnostics.recordLogEvent(storage, stats.getEventId(), "#S2");
                    stopped = false;
                    startRecording(stats, tagList);
                } else {
                    storage.deleteStatistics(stats);
                    stats = null;
                    LOGGER.log(Level.INFO, LOG_TAG + " stop delay without recording");
                    stopped = true;
                    reloadCurrentStats();
                    broadcast(createDeletionFailedIntent());
                }
            } catch (final Exception e) {
                stopped = true;
                LOGGER.log(Level.SEVERE, e.getMessage(), e);
                SystemDiagnostics.recordErrorEvent(storage, stats.getEventId(), "#E10");
            } finally {
                requestStop();
                broadcast(createRecordingStartedIntent(stats.getEventId()));
                if (stopped) {
                    NotificationHelper.stopForeground(service, tag);
                    wakeLock = WakeLocks.release(wakeLock);
                }
            }
        }

    }

    /**
     * Filled by summarizeStats from the event messages. empty defaults to true and becomes false
     * for any non-empty list.
     */
    public static class RecordingStats {
        /**
         * messages stays null until a non-empty list is summarized.
         */
        public String messages = null;
        public boolean pollEnded = false;
        public boolean hasError = false;
        public boolean faLogged = false;
        public boolean empty = true;
        public boolean batteryOptimized = false;
        public boolean delayLogged = false;
        /**
         * Time and value of the last #S1 entry; startGapMillis is the span from it to the last
         * #S3.
         */
        public long delayLoggedMillis = 0L;
        public long startMillis = 0L;
        public long delayMillis = 0L;
        public long startGapMillis = 0L;
        public boolean delayMismatch = false;
        public boolean serviceEnded = false;
        public boolean e7Logged = false;
    }
}
