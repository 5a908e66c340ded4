/*
 * Binds to SnoreClockAndroidService and draws the current session of its SyvaRoService2 controller
 * in four diagram views. onCreate finds the views and starts the service before binding, so
 * unbinding alone does not end the service. Once connected, the activity registers a local
 * broadcast receiver, fills every view in updateDiagrams and refreshes the ranges. After that,
 * live broadcasts widen the ranges on new noise and append detected patterns to the pattern series
 * without rebuilding the rest. onDestroy unregisters the receiver and unbinds.
 */
package de.pelnevan.snorecontrol;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.billing2.TimeUtils;
import app.chart.DataSeries;
import app.chart.MemorySeries;
import app.prefs.PreferenceStore;
import store.Event;
import app.views.ColorState;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import de.pelnevan.tools.views.DiagramViewEx;
import de.pelnevan.tools.views.ShortDiagramViewEx;
import syvaro.EventSummary;
import syvaro.LevelRecorder;
import syvaro.SyvaRoService2;

import java.util.List;

/**
 * Shows the diagrams of the current recording session.
 */
public class AnalysisActivity extends Activity {

    private SyvaRoService2 sleepSession;
    private SnoreClockAndroidService snoreService;
    private ShortDiagramViewEx filteredView;
    private ShortDiagramViewEx unfilteredView;
    private DiagramViewEx gForceView;
    private DiagramViewEx dbView;
    private TextView lastPatternText;
    /**
     * Built by updateDiagrams and shown in dbView. It is null until then, which is why the
     * receiver checks it before adding live points.
     */
    private DataSeries patternSeries;

    private final BroadcastReceiver noiseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only two of the registered actions are handled here; any other action in the filter
            // reaches this receiver and is dropped.
            if ("de.exampleworks.syvaro.SyvaRoService.NOISE_RECEIVED".equals(intent.getAction())) {
                onNoiseReceived(intent);
            } else if ("de.exampleworks.syvaro.SyvaRoService.NOISE_PATTERN_DETECTED".equals(intent.getAction())) {
                long startTime = intent.getLongExtra("StartTime", 0);
                long patternCount = intent.getLongExtra("PatternCount", 0);
                if (patternSeries != null) {
                    // Values are doubled the same way as the stored events in updateDiagrams, so
                    // live and stored points share one scale: a count of 3 is plotted as 6 at
                    // StartTime.
                    patternSeries.add(patternCount * 2, startTime);
                }

                // Updated even while patternSeries is still null; a missing StartTime extra yields
                // 0.
                lastPatternText.setText(TimeUtils.formatDuration(startTime));
            }
        }
    };

    private IntentFilter buildIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("de.exampleworks.syvaro.SyvaRoService.NOISE_RECEIVED");
        intentFilter.addAction(SyvaRoService2.ACTION_RECORDING_STARTED);
        intentFilter.addAction("de.exampleworks.syvaro.SyvaRoService.NOISE_PATTERN_START_DETECTED");
        intentFilter.addAction("de.exampleworks.syvaro.SyvaRoService.NOISE_PATTERN_STOP_DETECTED");
        intentFilter.addAction("de.exampleworks.syvaro.SyvaRoService.NOISE_PATTERN_DETECTED");
        intentFilter.addAction(SyvaRoService2.ACTION_RECORDING_STOPPED);
        intentFilter.addAction("de.exampleworks.syvaro.SyvaRoService.MEDIA_RECORDER_ERROR");
        intentFilter.addAction("org.example.MEDIA_RECORDER_PLAY_SOUND");

        intentFilter.addAction(SyvaRoService2.ACTION_CALIBRATING_STARTED);
        intentFilter.addAction(SyvaRoService2.ACTION_CALIBRATING_RUNNING);
        intentFilter.addAction(SyvaRoService2.ACTION_CALIBRATING_STOPPED);
        intentFilter.addAction(SyvaRoService2.ACTION_ERROR_ENOUGH_VALUES);
        intentFilter.addAction(SyvaRoService2.ACTION_ERROR_NO_VALUES);

        intentFilter.addAction(SyvaRoService2.ACTION_DELAYED_RECORDING_STARTED);
        intentFilter.addAction(SyvaRoService2.ACTION_DELAYED_RECORDING_RUNNING);
        intentFilter.addAction(SyvaRoService2.ACTION_DELAYED_RECORDING_STOPPED);
        intentFilter.addAction(SyvaRoService2.ACTION_CHECK_FILE_STARTED);
        intentFilter.addAction(SyvaRoService2.ACTION_CHECK_FILE_FINISHED);

        return intentFilter;
    }

    private void onNoiseReceived(final Intent intent) {
        if (dbView != null) {
            // A new noise value only widens the ranges and redraws; the series objects stay the
            // ones set in updateDiagrams.
            dbView.updateRange(true);
        }

        if (gForceView != null) {
            gForceView.updateRange(true);
        }

        invalidateViews();
    }

    private void invalidateViews() {
        if (dbView != null) {
            dbView.invalidate();
        }

        if (filteredView != null) {
            filteredView.invalidate();
        }

        if (unfilteredView != null) {
            unfilteredView.invalidate();
        }

        if (gForceView != null) {
            gForceView.invalidate();
        }
    }

    private void registerNoiseReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Registered with LocalBroadcastManager, so only intents sent through it inside this app's
        // process arrive, not system-wide broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(noiseReceiver, buildIntentFilter());
    }

    private void updateDiagrams() {
        if (sleepSession == null) {
            return;
        }

        // Nothing is drawn until the session has a statistics entry, because the pattern events
        // below are looked up by its event id.
        final EventSummary stats = sleepSession.getStats();

        if (stats == null) {
            return;
        }

        if (filteredView != null) {
            LevelRecorder meter = sleepSession.getMeter();
            if (meter != null) {
                // The filtered view is left untouched when the session has no meter.
                filteredView.setDiagramDataSeries(meter.getSamples());
            }
        }

        if (unfilteredView != null) {
            unfilteredView.setDiagramDataSeries(sleepSession.getNoiseLevelStats());
        }

        if (gForceView != null) {
            // Cleared first so that repeated calls do not stack series. The red, green and blue
            // series are the recorder, amplitude and sample levels.
            gForceView.clearAll();

            {

                final ColorState colorState = new ColorState(1, Color.RED);
                gForceView.addSeries(sleepSession.getRecorderLevels(), colorState);

                final ColorState colorStateAmplitude = new ColorState(1, Color.GREEN);
                gForceView.addSeries(sleepSession.getAmplitudeLevels(), colorStateAmplitude);

                final ColorState colorStateSamples = new ColorState(1, Color.BLUE);
                gForceView.addSeries(sleepSession.getSampleLevels(), colorStateSamples);

                gForceView.setDrawPlayPosition(false);
                // set view mode to FIT last
                gForceView.setMode(DiagramViewEx.ViewMode.FIT);
                gForceView.setMaxZoom(1000);
            }
        }

        if (dbView != null) {
            dbView.clearAll();

            // The diagramType preference, default 1, is passed as the ColorState's first argument
            // for the two white series, while the blue series pass 1.
            int type = PreferenceStore.getInstance().getInt("diagramType", 1);
            ColorState colorState = new ColorState(type, Color.WHITE);

            dbView.addSeries(sleepSession.getLevelStats(), colorState);
            dbView.addSeries(sleepSession.getRecorderPatterns(), colorState);

            colorState = new ColorState(1, Color.BLUE);
            dbView.addSeries(sleepSession.getStatsLevels(), colorState);

            // A session that is recording or paused shows the play position in FIX mode; otherwise
            // the view uses FIT mode without it.
            if (!sleepSession.isRecordingOrPaused()) {
                dbView.setDrawPlayPosition(false);
                // set view mode to FIT last
                dbView.setMode(DiagramViewEx.ViewMode.FIT);
            } else {
                dbView.setDrawPlayPosition(true);
                dbView.setMode(DiagramViewEx.ViewMode.FIX);
            }

            // Replaced on every call, which also drops any live points the receiver appended. It
            // is then rebuilt from the stored events, each value doubled.
            patternSeries = new MemorySeries("Pattern");

            // The snore window events (type 12) of the current statistics entry.
            final List<Event> list = sleepSession.getStorage().getTypedEvents12(stats.getEventId());

            for (Event event : list) {
                patternSeries.add(event.getLongValue() * 2, event.getMilliseconds());
            }

            colorState = new ColorState(1, Color.BLUE);
            dbView.addSeries(patternSeries, colorState);
        }
    }

    private void refreshDiagramZoom() {
        if (dbView == null) {
            return;
        }

        // Precondition: sleepSession is set, as it is on the onServiceConnected path that leads
        // here.
        if (sleepSession.getStats() == null) {
            return;
        }

        dbView.refreshRange();
        dbView.updateRange(true);

        // gForceView is treated as non-null whenever dbView is, because onCreate has already used
        // it to set its axis.
        gForceView.refreshRange();
        gForceView.updateRange(true);
    }

    private void refreshIfSessionReady() {
        if (sleepSession.getStats() != null) {
            refreshDiagramZoom();
        }
    }

    void connectService() {
        final Intent intent = new Intent(this, SnoreClockAndroidService.class);

        if (!this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Toast.makeText(this, "Can not connect to SnoreClockAndroidService", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    void disconnectService() {
        // A second call does nothing, because the field is cleared after unbinding.
        if (sleepSession == null) {
            return;
        }

        this.unbindService(serviceConnection);
        sleepSession = null;
    }

    /**
     * Create the service connection to the SnoreClockAndroidService
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            SnoreClockAndroidService.LocalBinder musicSrvBinder = (SnoreClockAndroidService.LocalBinder) binder;

            snoreService = musicSrvBinder.getService();
            sleepSession = snoreService.getController();

            registerNoiseReceiver(noiseReceiver, buildIntentFilter());

            // The order matters: updateDiagrams builds the series, refreshIfSessionReady then sets
            // the ranges on them, and invalidateViews redraws.
            updateDiagrams();
            refreshIfSessionReady();
            invalidateViews();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            snoreService = null;
            sleepSession = null;
            Toast.makeText(AnalysisActivity.this, "Service disconnected", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.analysis);

        this.filteredView = (ShortDiagramViewEx) this.findViewById(R.id.shortDiagramViewExFiltered);
        this.unfilteredView = (ShortDiagramViewEx) this.findViewById(R.id.shortDiagramViewExUnfiltered);
        this.dbView = (DiagramViewEx) this.findViewById(R.id.diagramViewExDb);
        this.gForceView = (DiagramViewEx) this.findViewById(R.id.diagramViewExGForce);

        float[] gForceValues = {-0.5f, 0, 5, 10, 15};
        gForceView.setValueAxis(gForceValues);

        this.lastPatternText = (TextView) this.findViewById(R.id.textViewLastPatternDetected);

        // Starting the service before binding makes it a started service, so it keeps running
        // after this activity unbinds until something stops it.
        this.startService(new Intent(getApplicationContext(), SnoreClockAndroidService.class));

        this.connectService();
    }

    @Override
    public void onDestroy() {
        if (filteredView != null) {
            filteredView.refresh();
        }

        if (unfilteredView != null) {
            unfilteredView.refresh();
        }
        // If the service never connected, the receiver was never registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(noiseReceiver);
        disconnectService();
        super.onDestroy();
    }
}
