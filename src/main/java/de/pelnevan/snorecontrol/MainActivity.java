package de.pelnevan.snorecontrol;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.errors.AppException;
import app.prefs.PreferenceStore;
import app.snore2.DebouncedSnoreStopDetector;
import app.snore2.SnoreStopDetector;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import syvaro.EventSummary;
import syvaro.SyvaRoService2;

/**
 * The main screen: starts and stops a night's recording and leads to the other screens. Also
 * takes the start and stop commands that StartRecordingReceiver forwards as string extras. It
 * shows the chosen session, lets the user step to the previous or next one and plays it, jumping
 * between its snore phases.
 */
public class MainActivity extends AppCompatActivity {

    static final String EXTRA_START_RECORDING = "de.example.snorecontrol.START_RECORDING";
    static final String EXTRA_STOP_RECORDING = "de.example.snorecontrol.STOP_RECORDING";
    /**
     * Before a start, the oldest recordings are deleted until all recordings fit into this size.
     */
    static final long MAX_RECORDINGS_BYTES = 2048L * 1024 * 1024;

    final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    SyvaRoService2 recorder;
    private Button startStopButton;
    private TextView sessionText;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            recorder = ((SnoreClockAndroidService.LocalBinder) binder).getService().getController();
            if (!recorder.isBusy() && (recorder.getStats() == null || recorder.getStats().getEventId() < 0)) {
                recorder.loadLatestStats();
            }
            updateViews();
            handleCommand(getIntent());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recorder = null;
        }
    };

    /**
     * The controller's start and stop broadcasts flip the start/stop button.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateViews();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        startStopButton = findViewById(R.id.button_start_stop);
        sessionText = findViewById(R.id.text_session);
        startStopButton.setOnClickListener(v -> startOrStop());
        findViewById(R.id.button_previous).setOnClickListener(v -> {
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
        final IntentFilter filter = new IntentFilter(SyvaRoService2.ACTION_RECORDING_STARTED);
        filter.addAction(SyvaRoService2.ACTION_RECORDING_STOPPED);
        filter.addAction(SyvaRoService2.ACTION_DELAYED_RECORDING_CANCELLED);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        final Intent service = new Intent(this, SnoreClockAndroidService.class);
        startService(service);
        bindService(service, connection, BIND_AUTO_CREATE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= 33
                    ? new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS}
                    : new String[]{Manifest.permission.RECORD_AUDIO}, 1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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
        if (recorder == null) {
            return;
        }
        if ("true".equals(intent.getStringExtra(EXTRA_START_RECORDING))) {
            intent.removeExtra(EXTRA_START_RECORDING);
            if (!recorder.isBusy()) {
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
            final SyvaRoService2.DeletionPlan plan = recorder.computeDeletionPlanBeforeStart(MAX_RECORDINGS_BYTES);
            final MainActivityCallback callback = new MainActivityCallback(this, plan, new EventSummary(), tags);
            mainHandler.post(() -> {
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
        if (preferences.getLong("snoreDetectionMethod", 3L) == 2L) {
            recorder.setListener(new SnoreStopDetector(recorder));
            recorder.setPollInterval(100L);
        } else {
            recorder.setListener(new DebouncedSnoreStopDetector(recorder));
            recorder.setPollInterval(250L);
            recorder.setPollDelay(15000L);
        }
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
        sessionText.setText(stats != null && stats.getEventId() >= 0
                ? DateFormat.getDateTimeInstance().format(new Date(stats.getStartMillis())) : "");
    }
}
