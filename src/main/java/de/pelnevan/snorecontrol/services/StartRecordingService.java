/*
 * Starts a recording at a chosen time of day. scheduleRecording sets an alarm that delivers an
 * intent to this IntentService, whose onHandleIntent starts and binds SnoreClockAndroidService.
 * When the binding connects, the service's controller is stored as recorder. It gets a snore
 * listener and poll settings chosen by the "snoreDetectionMethod" preference, plus a calibration
 * delay from "timeSpanNoiseMeasurement", and then starts recording with a new EventSummary. The
 * service and recorder fields are filled only by the connection callback, and only that callback
 * uses them.
 */
package de.pelnevan.snorecontrol.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import syvaro.SyvaRoService2;
import syvaro.EventSummary;
import app.prefs.PreferenceStore;
import de.pelnevan.snorecontrol.R;
import app.billing2.ExceptionUtils;
import app.errors.AppException;
import app.snore2.DebouncedSnoreStopDetector;
import app.snore2.SnoreStopDetector;
import de.pelnevan.tools.activities.ActivityThreeButtonsHtml;

import java.io.IOException;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Starts a timed recording service
 */
public class StartRecordingService extends IntentService {

    /**
     * Logger class name
     */
    private static final String className = StartRecordingService.class.getName();
    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(className);
    /**
     * SyvaRoService2
     */
    private SyvaRoService2 recorder;
    /**
     * SnoreClockAndroidService Service
     */
    private SnoreClockAndroidService service;
    /**
     * The service connection
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        // The binder is cast to SnoreClockAndroidService.LocalBinder, so it must come from that
        // service running in this process.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {
            service = ((SnoreClockAndroidService.LocalBinder) binder).getService();
            recorder = service.getController();

            long level;
            long timespanMs;
            try {
                // The defaults are method 3 and 5000 ms when the preferences are unset.
                level = PreferenceStore.getInstance().getLong("snoreDetectionMethod", 3L);
                timespanMs = PreferenceStore.getInstance().getLong("timeSpanNoiseMeasurement", 5000L);
                // Method 3 uses the debounced detector with 250 ms polling that begins after
                // 15,000 ms. Method 2 uses the plain detector with 100 ms polling and no poll
                // delay set here. Any other value sets no listener and leaves polling unchanged,
                // but the calibration delay is still applied and recording still starts.
                if (level == 3L) {
                    recorder.setListener(new DebouncedSnoreStopDetector(recorder));
                    recorder.setPollInterval(250L);
                    recorder.setPollDelay(15000L);
                } else if (level == 2L) {
                    recorder.setListener(new SnoreStopDetector(recorder));
                    recorder.setPollInterval(100L);
                } else if (level == 3L) {
                    recorder.setListener(new DebouncedSnoreStopDetector(recorder));
                    recorder.setPollInterval(250L);
                    recorder.setPollDelay(15000L);
                }
                recorder.setCalibrationDelay(timespanMs);
                // Each connection starts a fresh recording with a new EventSummary.
                recorder.startRecording(new EventSummary(), null);
            } catch (AppException e) {
                // On either exception the message and stack report are logged, and the callback
                // returns.
                logger.logp(Level.SEVERE, "StartRecordingService", "service connection", e.getMessage(), ExceptionUtils.getStackTraceReport(e));
            } catch (IOException e) {
                logger.logp(Level.SEVERE, "StartRecordingService", "service connection", e.getMessage(), ExceptionUtils.getStackTraceReport(e));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
        }
    };

    /**
     * Constructs
     */
    public StartRecordingService() {
        // The name labels the worker thread on which IntentService runs onHandleIntent.
        super("StartRecording");
    }

    /**
     * Schedule the snore Recorder
     *
     * @param ctx  ctx
     * @param hour hour
     * @param min  min
     * @param sec  sec
     */
    public static void scheduleRecording(Context ctx, int hour, int min, int sec) {
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent first, so an alarm set
        // by an earlier call with it no longer fires and only the newest schedule counts.
        final PendingIntent p = PendingIntent.getService(ctx, 0, new Intent(ctx, StartRecordingService.class), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager am = (AlarmManager) ctx.getSystemService(ALARM_SERVICE);

        // Set the alarm
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // At the given time of day
        cal.setTimeInMillis(System.currentTimeMillis());
        // Only hour, minute and second change and the milliseconds keep their current value. A
        // time already passed today moves to the same time on the next day.
        cal.set(java.util.Calendar.HOUR_OF_DAY, hour);
        cal.set(java.util.Calendar.MINUTE, min);
        cal.set(java.util.Calendar.SECOND, sec);
        // At 23:30, a request for 22:00:00 first yields today's 22:00, which has passed, so it
        // becomes 22:00 tomorrow; a time exactly equal to now also moves a day.
        if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
            cal.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }

        // Before Android M the alarm repeats every day. From M on, setAlarmClock sets a single
        // exact alarm that the system shows as an upcoming alarm clock, and it does not repeat by
        // itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, p);
        } else {
            ActivityThreeButtonsHtml.setFirstCallback(ActivityThreeButtonsHtml.NO_OP);

            Intent clockIntent = new Intent(ctx, ActivityThreeButtonsHtml.class);
            clockIntent.putExtra("html_file", ctx.getResources().getString(R.string.file_eula));
            clockIntent.putExtra("button_text_1", ctx.getResources().getString(R.string.ok));
            // This PendingIntent is the alarm clock's show intent, opened when the user taps the
            // displayed alarm; it shows the file_eula HTML with an OK button.
            PendingIntent clockPi = PendingIntent.getActivity(ctx, 0, clockIntent, PendingIntent.FLAG_IMMUTABLE);
            AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), clockPi);
            am.setAlarmClock(ac, p);
        }
    }

    /**
     * Bind to the recording service
     */
    void bindRecordingService() {
        // Started as well, and bound through the application context, because this service ends
        // right after onHandleIntent and a binding of its own would end with it. Recording starts
        // in onServiceConnected, not here.
        startService(new Intent(getApplicationContext(), SnoreClockAndroidService.class));
        // BIND_AUTO_CREATE creates the service if needed, and the connection is reported to
        // serviceConnection.
        getApplicationContext().bindService(new Intent(getApplicationContext(), SnoreClockAndroidService.class), serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Handle Intent
     *
     * @param intent Intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        bindRecordingService();
    }
}
