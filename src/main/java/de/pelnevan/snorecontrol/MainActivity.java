/*
 * Binds to SnoreClockAndroidService, which it also starts so the service outlives the binding, and
 * takes its SyvaRoService2 controller as recorder. Every button and view update then goes through
 * that controller. Starting runs StartRecordingDialog, then start, which computes a deletion plan
 * on backgroundExecutor and returns to mainHandler to show the warning sheet or continue. Local
 * broadcasts from the controller and a once-a-minute tick while resumed both call updateViews.
 * Until the service connects, recorder is null: updateViews and handleCommand return early, and
 * onServiceConnected then replays the pending intent's command.
 */
package de.pelnevan.snorecontrol;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.billing.BillingManager;
import app.billing.Entitlements;
import app.billing2.AgreementDialogManager;
import app.billing2.SystemDiagnostics;
import app.chart.DataSeries;
import app.errors.AppException;
import app.help.HelpConfig;
import app.prefs.PreferenceStore;
import app.snore2.DebouncedSnoreStopDetector;
import app.snore2.SnoreStopDetector;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import de.pelnevan.tools.activities.AskForFeedbackActivity;
import de.pelnevan.tools.activities.HelpActivity;
import de.pelnevan.tools.views.ClockView;
import de.pelnevan.tools.views.Sample;
import de.pelnevan.tools.views.Segment;
import syvaro.EventSummary;
import syvaro.SyvaRoService2;

/**
 * The main screen: starts and stops a night's recording and leads to the other screens. Also
 * takes the start and stop commands that StartRecordingReceiver forwards as string extras. It
 * shows the chosen session, lets the user step to the previous or next one and plays it, jumping
 * between its snore phases.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Both extras count only when their value is the string "true". handleCommand removes each one
     * after reading it, so a later reconnect that passes getIntent() again does not repeat the
     * command.
     */
    static final String EXTRA_START_RECORDING = "de.example.snorecontrol.START_RECORDING";
    static final String EXTRA_STOP_RECORDING = "de.example.snorecontrol.STOP_RECORDING";
    /**
     * Before a start, the oldest recordings are deleted until all recordings fit into this size.
     */
    static final long MAX_RECORDINGS_BYTES = 2048L * 1024 * 1024;

    /**
     * A single thread, so deletion plans are computed one at a time off the main thread. It is
     * shut down in onDestroy.
     */
    final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    /**
     * Carries background results back to the main thread, where the fragment manager and views are
     * used, and schedules tick.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null before onServiceConnected and after onServiceDisconnected.
     */
    SyvaRoService2 recorder;
    private Button startStopButton;
    private TextView sessionText;
    private ClockView clock;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            recorder = ((SnoreClockAndroidService.LocalBinder) binder).getService().getController();
            // The latest session is loaded only when nothing is recording and no session is chosen
            // (stats are null or the event id is negative). A reconnect therefore keeps a running
            // recording or a session the user stepped to.
            if (!recorder.isBusy() && (recorder.getStats() == null || recorder.getStats().getEventId() < 0)) {
                recorder.loadLatestStats();
            }
            updateViews();
            // A command can arrive before the binding completes, and handleCommand ignores it
            // while recorder is null. The current intent is therefore handled here, once the
            // controller exists.
            handleCommand(getIntent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorder = null;
        }
    };

    /**
     * The controller's start and stop broadcasts flip the start/stop button. At the end of a
     * night the rate sheet asks for a rating, or, once that is answered, the buy sheet offers the
     * subscription.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three registered actions (started, stopped, delayed start cancelled) refresh the
            // button, session text and clock.
            updateViews();
            if (SyvaRoService2.ACTION_RECORDING_STOPPED.equals(intent.getAction())) {
                // After a stop, only one sheet is shown. The rate sheet takes precedence; the buy
                // sheet appears only when rating is suppressed and the user is not entitled. The
                // buy sheet's callback does nothing.
                if (!SystemDiagnostics.shouldSuppressRate(MainActivity.this)) {
                    RateDialog.show(getSupportFragmentManager(), rateListener);
                } else if (!Entitlements.isEntitled(MainActivity.this)) {
                    BuyDialog.show(getSupportFragmentManager(), () -> { });
                }
            }
        }
    };

    /**
     * The rate sheet's answers are kept where the agreement manager keeps them.
     */
    private final RateDialog.RateListener rateListener = new RateDialog.RateListener() {
        @Override
        public void onRate() {
            // The acceptance is stored before the market page opens, in the same preferences that
            // shouldSuppressRate is expected to read.
            AgreementDialogManager.attachActivity(MainActivity.this).markRateAccepted(preferences());
            SystemDiagnostics.openMarketPage(MainActivity.this, SystemDiagnostics.getAppPackageName(MainActivity.this));
        }

        @Override
        public void onSupport() {
            startActivity(new Intent(MainActivity.this, AskForFeedbackActivity.class));
        }

        @Override
        public void onRateLater() {
            AgreementDialogManager.attachActivity(MainActivity.this).markRateLater(preferences());
        }

        @Override
        public void onDoNotRate() {
            AgreementDialogManager.attachActivity(MainActivity.this).markRateDeclined(preferences());
        }
    };

    /**
     * The clock shows the time of day: updated once a minute.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateViews();
            // Reposts itself every 60000 ms (one minute). onResume runs it at once and onPause
            // removes the pending post, so the clock ticks only while the screen is in the
            // foreground.
            mainHandler.postDelayed(this, 60000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        startStopButton = findViewById(R.id.button_start_stop);
        sessionText = findViewById(R.id.text_session);
        clock = findViewById(R.id.clock);
        startStopButton.setOnClickListener(v -> startOrStop());
        findViewById(R.id.button_previous).setOnClickListener(v -> {
            // Steps to another stored session in the controller, then redraws the text and clock
            // to show it.
            recorder.resumeLastStatsAlt();
            updateViews();
        });
        findViewById(R.id.button_next).setOnClickListener(v -> {
            recorder.resumeLastStats();
            updateViews();
        });
        findViewById(R.id.button_play).setOnClickListener(v -> recorder.finishRecording(recorder.getPatternCount()));
        findViewById(R.id.button_previous_phase).setOnClickListener(v -> recorder.seekToPreviousPatternStart());
        findViewById(R.id.button_next_phase).setOnClickListener(v -> recorder.seekToPreviousPattern());
        // Only local broadcasts from inside the app reach this receiver. It is unregistered in
        // onDestroy.
        final IntentFilter filter = new IntentFilter(SyvaRoService2.ACTION_RECORDING_STARTED);
        filter.addAction(SyvaRoService2.ACTION_RECORDING_STOPPED);
        filter.addAction(SyvaRoService2.ACTION_DELAYED_RECORDING_CANCELLED);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        final Intent service = new Intent(this, SnoreClockAndroidService.class);
        // Starting the service as well as binding it keeps it alive when this activity unbinds, so
        // a recording survives the screen closing.
        startService(service);
        bindService(service, connection, BIND_AUTO_CREATE);
        // Asks for microphone access, and also for notification permission on Android 13 and
        // later, with request code 1.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                    ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS}
                    : new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        tick.run();
    }

    @Override
    protected void onPause() {
        mainHandler.removeCallbacks(tick);
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.itemHistory) {
            startActivity(new Intent(this, HistoryActivity.class));
        } else if (id == R.id.itemAnalysis) {
            startActivity(new Intent(this, AnalysisActivity.class));
        } else if (id == R.id.itemTagsAndTrends) {
            startActivity(new Intent(this, AnalyseTagsAndTrendsActivity.class));
        } else if (id == R.id.itemSettings) {
            startActivity(new Intent(this, SnoreControlPreferencesActivityCompat.class));
        } else if (id == R.id.itemHelp) {
            HelpActivity.launchHelp(this, BillingManager.getInstance(this).describePurchases(), HelpConfig.getHelpTopic(), HelpConfig.helpSection);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent matters because onServiceConnected reads getIntent(); a reconnect
        // then sees the latest command, already stripped of handled extras.
        setIntent(intent);
        handleCommand(intent);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        unbindService(connection);
        backgroundExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * The external commands: START starts without asking for delay and tags, STOP stops.
     */
    private void handleCommand(Intent intent) {
        // An early command is not lost: onServiceConnected calls this again with getIntent().
        if (recorder == null) {
            return;
        }
        if ("true".equals(intent.getStringExtra(EXTRA_START_RECORDING))) {
            // The extra is removed even if recording is already running, so the command is used up
            // either way.
            intent.removeExtra(EXTRA_START_RECORDING);
            if (!recorder.isBusy()) {
                // An external start passes an empty tag list and skips StartRecordingDialog.
                start(Collections.emptyList());
            }
        } else if ("true".equals(intent.getStringExtra(EXTRA_STOP_RECORDING))) {
            intent.removeExtra(EXTRA_STOP_RECORDING);
            if (recorder.isBusy()) {
                stop();
            }
        }
    }

    private void startOrStop() {
        // While busy the button acts as stop. Otherwise StartRecordingDialog asks for tags, and
        // cancelling it starts nothing.
        if (recorder.isBusy()) {
            stop();
            return;
        }
        StartRecordingDialog.show(getSupportFragmentManager(), new StartRecordingDialog.Callback() {
            @Override
            public void onTagsSelected(List tags) {
                start(tags);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Plans the auto-delete in the background, then asks about it (or goes on without asking).
     */
    private void start(List tags) {
        backgroundExecutor.execute(() -> {
            // Computing the plan runs on the executor. Only the UI step below is posted back to
            // the main thread.
            final SyvaRoService2.DeletionPlan plan = recorder.computeDeletionPlanBeforeStart(MAX_RECORDINGS_BYTES);
            // Each start gets a new EventSummary for the session about to begin, together with the
            // plan and the chosen tags.
            final MainActivityCallback callback = new MainActivityCallback(this, plan, new EventSummary(), tags);
            mainHandler.post(() -> {
                // When the sheet reports that it showed nothing, the callback continues at once.
                // Otherwise the sheet leads on to the callback itself.
                if (!AutoDeleteWarningSheet.show(getSupportFragmentManager(), this, plan, callback)) {
                    callback.onContinue();
                }
            });
        });
    }

    /**
     * A delayed start that is still waiting is cancelled; a running recording is stopped and
     * saved.
     */
    private void stop() {
        if (recorder.isStopRequested()) {
            recorder.requestStop();
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(SyvaRoService2.ACTION_COMMAND_STOP_RECORDING));
        }
    }

    /**
     * Sets up snore detection by the chosen method (2, or else 3) and starts the recording.
     */
    void startAnalysisSafe(EventSummary summary, List tags) {
        final PreferenceStore preferences = PreferenceStore.getInstance();
        // Only a stored value of exactly 2 selects SnoreStopDetector, polling every 100 ms. Any
        // other value, including the default 3, selects the debounced detector with a 250 ms poll
        // and a 15000 ms poll delay.
        if (preferences.getLong("snoreDetectionMethod", 3L) == 2L) {
            recorder.setListener(new SnoreStopDetector(recorder));
            recorder.setPollInterval(100L);
        } else {
            recorder.setListener(new DebouncedSnoreStopDetector(recorder));
            recorder.setPollInterval(250L);
            recorder.setPollDelay(15000L);
        }
        // The noise-measurement span, 5000 ms if unset, is passed on as the calibration delay.
        recorder.setCalibrationDelay(preferences.getLong("timeSpanNoiseMeasurement", 5000L));
        try {
            recorder.startRecording(summary, tags);
        } catch (AppException | IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        updateViews();
    }

    private void updateViews() {
        if (recorder == null) {
            return;
        }
        startStopButton.setText(recorder.isBusy() ? R.string.stop_recording : R.string.start_recording);
        final EventSummary stats = recorder.getStats();
        // The start date and time are shown only for a real session (event id 0 or more);
        // otherwise the text is cleared.
        sessionText.setText(stats != null && stats.getEventId() >= 0
                ? DateFormat.getDateTimeInstance().format(new Date(stats.getStartMillis())) : "");
        updateClock(stats);
    }

    /**
     * The clock: the time now, the session's span with its snore phases, and its levels.
     */
    private void updateClock(EventSummary stats) {
        final long now = System.currentTimeMillis();
        clock.setTime(now);
        clock.setDate(now);
        // Old periods are cleared first, and setSegments replaces the level list. Repeated calls
        // from tick and broadcasts therefore never stack drawings.
        clock.clearTimePeriods();
        final List<Sample> levels = new ArrayList<>();
        if (stats != null && stats.getEventId() >= 0) {
            clock.setPeriodStart(stats.getStartMillis());
            // A session with no stop time yet (0 or less) is drawn up to the current time.
            clock.setPeriodStop(stats.getStopMillis() > 0 ? stats.getStopMillis() : now);
            for (Object phase : SyvaRoService2.toChartPoints(Arrays.asList(recorder.getPatterns(stats.getEventId())), 0, 100, Color.RED)) {
                clock.addTimePeriod((Segment) phase);
            }
            final DataSeries series = recorder.getRecorderPatterns();
            // Each sample runs from one point's time to the next and carries the earlier point's
            // level, so n points give n-1 samples. For example, (0 ms, 5), (1000 ms, 8), (3000 ms,
            // 2) give [0, 1000) = 5 and [1000, 3000) = 8. A series with fewer than two points, or
            // none, gives an empty list.
            for (int i = 0; series != null && i + 1 < series.size(); i++) {
                final Sample level = new Sample();
                level.setStartTime(series.get(i).timeMillis);
                level.setEndTime(series.get(i + 1).timeMillis);
                level.setValue(series.get(i).level);
                levels.add(level);
            }
        }
        clock.setSegments(levels);
        clock.invalidate();
    }
}
