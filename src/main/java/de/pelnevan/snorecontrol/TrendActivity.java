/*
 * Draws two history charts from the stored session summaries: snore rate per session, and sleep
 * time per session in hours. The diagram views are configured in onCreate. Data is loaded only
 * when the bound SnoreClockAndroidService supplies its controller; updateDiagrams then clears both
 * views, builds one series for each and refreshes them. The activity binds in onStart and unbinds
 * in onStop, and its menu offers help and a screenshot share.
 */
package de.pelnevan.snorecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;
import app.billing2.BrowserUtils;
import app.billing2.TimeUtils;
import app.chart.DataSeries;
import app.chart.MemorySeries;
import app.views.ColorState;

import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import de.pelnevan.tools.activities.HelpActivity;
import de.pelnevan.tools.views.DiagramViewEx;

import syvaro.EventSummary;
import syvaro.SyvaRoService2;

import java.util.List;

import app.help.HelpConfig;

public class TrendActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private DiagramViewEx snoreRateView;
    private DiagramViewEx sleepTimeView;
    private SnoreClockAndroidService snoreClockService;
    private SyvaRoService2 dataManager;

    private void registerPreferenceListener() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Both views are cleared before the null check, so a null list from the controller leaves the
     * charts empty.
     */
    private void updateDiagrams() {
        snoreRateView.clearAll();
        sleepTimeView.clearAll();
        List<EventSummary> list = dataManager.getAllStats();

        if (list != null) {
            DataSeries seriesSnore = new MemorySeries("SnoreRate");
            DataSeries seriesSleep = new MemorySeries("SleepTime");
            for (EventSummary s : list) {
                // Session length in milliseconds, held as a float and reused by both series.
                float stopTime = s.getStopMillis() - s.getStartMillis();
                // Ring index times 100 divided by session length in milliseconds; for example, a
                // ring index of 36 over an 8-hour session (28,800,000 ms) gives 0.000125.
                double snoreRate = s.getRingIndex() * 100.0F / stopTime;
                // Both points of a session share this x position, computed by
                // TimeUtils.getSessionStart from the constant 22 and the session's start time.
                long begin = TimeUtils.getSessionStart(22, s.getStartMillis());
                seriesSnore.add(snoreRate, begin);
                // milliseconds to hours
                double sleepTime = stopTime / 3.6E06F;
                // Example: 28,800,000 ms divided by 3,600,000 plots as 8.0.
                seriesSleep.add(sleepTime, begin);
            }
            // One colour state object is shared by both series.
            ColorState colorState = new ColorState(1, -1);
            snoreRateView.addSeries(seriesSnore, colorState);
            snoreRateView.updateRange(true);

            sleepTimeView.addSeries(seriesSleep, colorState);
            sleepTimeView.updateRange(true);

            sleepTimeView.refresh();
            snoreRateView.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPreferenceListener();
        setContentView(R.layout.trend);
        snoreRateView = (DiagramViewEx) findViewById(R.id.diagramViewSnoreRate);
        // Fixed value axis from 0 to 100 in steps of 10.
        snoreRateView.setValueAxis(new float[] { 0, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100 });
        snoreRateView.setMode(DiagramViewEx.ViewMode.FIX);
        snoreRateView.setDrawValueAxisLabels(true);
        snoreRateView.setDrawPlayPosition(false);

        // 5 days and 365 * 10 days in milliseconds
        snoreRateView.setMaxZoom(432000000L);
        // setMaxZoom takes the 5-day span and setMinZoom the 3650-day span.
        snoreRateView.setMinZoom(315360000000L);

        sleepTimeView = (DiagramViewEx) findViewById(R.id.diagramViewSleepTime);
        // Fixed axis from 0 to 12 in whole steps, matching sleep time in hours.
        sleepTimeView.setValueAxis(new float[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 });
        sleepTimeView.setMode(DiagramViewEx.ViewMode.FIX);
        sleepTimeView.setDrawValueAxisLabels(true);
        sleepTimeView.setDrawPlayPosition(false);

        sleepTimeView.setMaxZoom(432000000L);
        sleepTimeView.setMinZoom(315360000000L);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.statistic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.itemHelp:
                // The help screen receives the purchase description from BillingManager along with
                // the ad id and the test devices.
                HelpActivity.launchHelp(this, BillingManager.getInstance(this).describePurchases(), HelpConfig.getHelpTopic(), HelpConfig.helpSection);
                break;
            case R.id.itemScreenshot:
                View content = getWindow().getDecorView().getRootView();
                BrowserUtils.shareScreenshot(this, content, "Screenshot", "");
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A preference change only registers this listener again; neither chart is redrawn here.
        registerPreferenceListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        bindToService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindFromService();
    }

    void bindToService() {
        Intent intent = new Intent(this, SnoreClockAndroidService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    void unbindFromService() {
        // dataManager is non-null only while connected, so the unbind is skipped when no
        // connection was made or it was already lost.
        if (dataManager != null) {
            unbindService(serviceConnection);
            dataManager = null;
        }
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            TrendActivity.this.snoreClockService = ((SnoreClockAndroidService.LocalBinder) binder).getService();
            TrendActivity.this.dataManager = snoreClockService.getController();
            // The charts are filled here because this is the first point where dataManager exists;
            // it repeats on each bind made in onStart.
            updateDiagrams();
        }

        public void onServiceDisconnected(ComponentName name) {
            TrendActivity.this.snoreClockService = null;
            TrendActivity.this.dataManager = null;
        }
    };
}
