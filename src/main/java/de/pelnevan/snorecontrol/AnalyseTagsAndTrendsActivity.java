/*
 * Binds to SnoreClockAndroidService while the activity is started and feeds its SyvaRoService2
 * controller's data into a two-tab pager holding a trend fragment and a tag-analysis fragment.
 * Data reaches a fragment by either of two paths, so it arrives whichever event comes first: the
 * adapter fills each fragment as it creates it if the session is already known, and
 * onServiceConnected refills every fragment the fragment manager holds. setTrendData turns the
 * stored per-recording summaries into snore-rate and sleep-time series, bars and averages.
 * onResume may show an upgrade prompt, which onPause dismisses.
 */
package de.pelnevan.snorecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.billing.Entitlements;
import app.billing2.AgreementDialogManager;
import app.billing2.BrowserUtils;
import app.billing2.TimeUtils;
import app.chart.DataSeries;
import app.chart.MemorySeries;
import app.dialog.ActionCallback;
import app.premium.PremiumCheck;
import app.prefs.AppPreferences;
import app.sleep.xml.StatisticsDatabase;
import app.upgrade.UpgradePrompt;
import de.pelnevan.billing.ui.SubscriptionActivity;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import de.pelnevan.tools.views.Segment;
import syvaro.EventSummary;
import syvaro.SyvaRoService2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the snoring trends and the tags in two tabs.
 */
public class AnalyseTagsAndTrendsActivity extends AppCompatActivity implements TagAnalysisFragment.TagListener, TrendFragment.TrendListener {

    /**
     * Controller from the bound service. It is null until onServiceConnected and again after
     * onServiceDisconnected. Every data method checks it, and nothing is pushed to fragments while
     * it is null.
     */
    private SyvaRoService2 sleepSession;
    private SnoreClockAndroidService snoreService;
    private UpgradePrompt upgradePrompt;
    /**
     * Handed to each UpgradePrompt; its action goes through the same checks as any other subscribe
     * request.
     */
    final ActionCallback purchaseListener = new ActionCallback() {
        @Override
        public void onAction() {
            onSubscribeRequested();
        }
    };

    private ViewPager2 pager;
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;

    /**
     * Runs once the service connects, so fragments that the pager created before the session
     * existed get their data now.
     */
    private void applyDataToFragments(final SyvaRoService2 mainSession) {
        final List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if (fragments != null) {
            for (final Fragment fragment : fragments) {
                attachFragment(fragment);
            }
        }
    }

    private void onSubscribeRequested() {
        // Any of three conditions blocks the subscription screen: no session yet, PremiumCheck not
        // allowing purchases, or the session reporting busy. All three show the same toast.
        if ((sleepSession == null) || !PremiumCheck.isPurchaseAllowed(this) || sleepSession.isBusy()) {
            Toast.makeText(this, R.string.stop_recording_before_doing_other_things, Toast.LENGTH_SHORT).show();
        } else {
            SubscriptionActivity.start(this);
        }
    }

    private void attachFragment(final Fragment fragment) {
        if (fragment instanceof TagAnalysisFragment && sleepSession != null) {
            final TagAnalysisFragment tagsFragment = (TagAnalysisFragment) fragment;
            setAverageData(tagsFragment);
            tagsFragment.refreshIfAdded();
        } else if (fragment instanceof TrendFragment && sleepSession != null) {
            final TrendFragment trendFragment = (TrendFragment) fragment;
            setTrendData(trendFragment);
            trendFragment.updateDiagrams();
        }
    }

    private void setAverageData(final TagAnalysisFragment tagsFragment) {
        if (sleepSession != null) {
            // Tag statistics come from the StatisticsDatabase singleton under the localized
            // "average" label, not from the session; the session check only decides whether they
            // load.
            tagsFragment.setTags(StatisticsDatabase.getInstance().getTagStatistics(getResources().getString(R.string.average)));
        }
    }

    private void setTrendData(final TrendFragment trendFragment) {
        if (sleepSession == null)
            return;

        // If the session returns no list, the fragment keeps whatever data it had and only
        // updateDiagrams runs.
        final List<EventSummary> stats = sleepSession.getAllStats();
        if (stats != null) {
            DataSeries graphSet = new MemorySeries("SnoreRate");
            DataSeries graphSetSleepTimes = new MemorySeries("SleepTime");

            List<Segment> patterns = new ArrayList<>();
            List<Segment> patternsSleepTime = new ArrayList<>();

            // offsetHour is passed to TimeUtils.getSessionStart, and each bar spans eight hours
            // (28,800,000 ms) from the start it returns.
            final int offsetHour = 22;
            final int millisPerHour = 3600000;
            final int millisPerHour8H = millisPerHour * 8;
            long totalSleepTime = 0;
            int nrOfRecordings = 0;
            double totalSnoringTime = 0;

            for (EventSummary s : stats) {
                if (s != null) {
                    // The length filter below uses exclusive bounds. A recording of exactly 2 h
                    // (7,200,000 ms) or exactly 12 h is skipped, as is one whose stop precedes its
                    // start, because its length is negative.
                    long recordingTime = s.getStopMillis() - s.getStartMillis();
                    // only recordings between 2 and 12 hours count
                    if (recordingTime > (2 * millisPerHour)
                            && recordingTime < (12 * millisPerHour)) {

                        nrOfRecordings++;
                        totalSnoringTime += s.getRingIndex();
                        double sleepHours = (float) recordingTime / millisPerHour;
                        // getRingIndex is taken in the same units as the recording length. For
                        // example, 1,440,000 over an 8 h recording of 28,800,000 ms gives
                        // 1,440,000 × 100 / 28,800,000 = 5 %, with sleepHours 8.0.
                        double snoringPercentage = s.getRingIndex() * 100f / recordingTime;
                        totalSleepTime += recordingTime;

                        graphSet.add(snoringPercentage, s.getStartMillis());
                        graphSetSleepTimes.add(sleepHours, s.getStartMillis());

                        Segment segment = new Segment();
                        segment.setColor(Color.RED);

                        // The line graph has already received the true value. Only the bar is
                        // raised from 0 to 0.1, so a night with no snoring still gets a bar with a
                        // nonzero value.
                        if (snoringPercentage == 0) {
                            snoringPercentage = 0.1;
                        }
                        segment.setMinValue(snoringPercentage);
                        segment.setMaxValue(0.0);

                        long startTime = TimeUtils.getSessionStart(offsetHour, s.getStartMillis());
                        segment.setStartTime(startTime);
                        segment.setEndTime(startTime + millisPerHour8H);
                        patterns.add(segment);

                        // sleep times
                        Segment segmentSleepTime = new Segment();
                        segmentSleepTime.setColor(Color.LTGRAY);
                        segmentSleepTime.setMinValue(sleepHours);
                        segmentSleepTime.setMaxValue(0.0);
                        segmentSleepTime.setStartTime(startTime);
                        segmentSleepTime.setEndTime(startTime + millisPerHour8H);
                        patternsSleepTime.add(segmentSleepTime);
                    }
                }
            }

            double averageSnoreRate = 0;

            if (totalSleepTime > 0) {

                // The average is weighted by duration, not a mean of per-night percentages. Nights
                // of 4 h at 0 % and 8 h at 10 % give 2,880,000 × 100 / 43,200,000 ≈ 6.67 %, not 5
                // %. It stays 0 when no recording passed the filter.
                averageSnoreRate = (totalSnoringTime * 100) / totalSleepTime;
            }

            trendFragment.setSnoreAverage(averageSnoreRate);

            // The millisecond mean uses integer division, which truncates before conversion to
            // hours: 43,200,000 / 2 = 21,600,000 ms, which is 6.0 h. With no recordings it is 0.
            float averageSleepTime = (nrOfRecordings > 0 ? totalSleepTime / nrOfRecordings : 0) / (float) millisPerHour;

            trendFragment.setSleepAverage(averageSleepTime);
            trendFragment.setSnoreData(graphSet);
            trendFragment.setSleepData(graphSetSleepTimes);
            trendFragment.setSnoreRates(patterns);
            trendFragment.setSleepTimes(patternsSleepTime);
        }
        trendFragment.updateDiagrams();
    }

    private void connectService() {
	    final Intent intent = new Intent(this, SnoreClockAndroidService.class);

        // A false result means the service could not be bound; the activity then closes, since
        // none of its data can load without it.
        if (!this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            Toast.makeText(this, "Can not connect to SnoreClockAndroidService", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Unbinds only if a session was delivered. If the service never connected, or was reported
     * disconnected, nothing is unbound.
     */
    void disconnectService() {
        if (sleepSession == null) {
            return;
        }

        this.unbindService(serviceConnection);
    }

    /**
     * Create the service connection to the SnoreClockAndroidService
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder binder) {

            // The cast assumes the service's binder is a SnoreClockAndroidService.LocalBinder; any
            // other binder type throws ClassCastException.
            SnoreClockAndroidService.LocalBinder musicSrvBinder = (SnoreClockAndroidService.LocalBinder) binder;

            snoreService = musicSrvBinder.getService();
            sleepSession = snoreService.getController();
            applyDataToFragments(sleepSession);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

            snoreService = null;
            sleepSession = null;
            Toast.makeText(AnalyseTagsAndTrendsActivity.this, "Local service disconnected", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyse_tags_and_trends);

        pager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tab_layout);

        TabPagerAdapter adapter = pagerAdapter = new TabPagerAdapter(this);
        pager.setAdapter(adapter);

        // Tab titles follow the adapter's positions: 0 is the trend tab and 1 the tags tab.
        new TabLayoutMediator(tabLayout, pager, (tab, position) -> {
                    tab.setText(getString(position == 0 ? R.string.trend : R.string.tags));
                }
        ).attach();
    }

    // Adapter for fragments
    private class TabPagerAdapter extends FragmentStateAdapter {
        public TabPagerAdapter(@NonNull AppCompatActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Each new fragment gets data at once when the session is already bound; otherwise it
            // stays empty until onServiceConnected refills it. The default branch is not reached
            // while getItemCount returns 2.
            switch (position) {
                case 0:
                    TrendFragment trendFragment = new TrendFragment();
                    setTrendData(trendFragment);
                    return trendFragment;
                case 1:
                    TagAnalysisFragment tagsFragment = new TagAnalysisFragment();
                    setAverageData(tagsFragment);
                    return tagsFragment;
                default:
                    return new Fragment();
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_analyse_tags_and_trends, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_screen_shot) {
            BrowserUtils.shareScreenshot(this, this.getWindow().getDecorView().getRootView(),
                    getResources().getString(R.string.menu_screenshot), "");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed and dropped on every pause, so each resume that meets the conditions builds a
        // new prompt instead of reusing one.
        if (upgradePrompt != null) {
            upgradePrompt.dismiss();
            upgradePrompt = null;
        }
    }

    void showUpgradePrompt() {
        final View contentViews = findViewById(R.id.main_content);

        if (contentViews != null) {
            // main_content must be a LinearLayout, or this cast throws. If the view is absent, no
            // prompt is shown and the field stays null.
            final LinearLayout rootLayout = (LinearLayout) contentViews;

            upgradePrompt = new UpgradePrompt(this, purchaseListener, rootLayout,
                    getString(R.string.buy_plus_version));

            upgradePrompt.show();
        }
    }

    @Override
    protected void onResume() {
        // The prompt appears only for users without entitlement who have satisfied the agreement
        // and whose stored total recording time exceeds 60 × 60 × 1000 = 3,600,000.
        if (!Entitlements.isEntitled(this)) {
            if (AgreementDialogManager.attachActivity(this).isAgreementSatisfied()) {
                if (AppPreferences.getTotalRecordingTime(this) > 60 * 60 * 1000) {
                    showUpgradePrompt();
                }
            }
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop limits the connection to the visible period,
        // and each start binds afresh.
        this.connectService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.disconnectService();
    }
}
