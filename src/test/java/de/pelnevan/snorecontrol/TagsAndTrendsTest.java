/*
 * Saves nights straight into the statistics database with night(), binds the service and opens a
 * screen with open(). It then reads the computed segments, averages, rows and diagram spans, some
 * through reflection on private fields. Each night's snore time is passed as ringIndex, and the
 * expected numbers follow from it: the snore rate is snore time over night length, in percent. The
 * billing manager is reset around every test, and the database is closed after each one.
 */
package de.pelnevan.snorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.List;

import app.billing.BillingManager;
import app.chart.DataSeries;
import app.prefs.AppPreferences;
import app.sleep.xml.StatisticsDatabase;
import de.pelnevan.billing.ui.SubscriptionActivity;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import de.pelnevan.tools.views.DiagramViewEx;
import de.pelnevan.tools.views.Segment;
import store.StatisticsStore;
import store.Tag;
import syvaro.EventSummary;

/** The trends and tags screen, its upgrade banner and the older trend screen, bound to the service as the app binds them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures text as a device does: a year's axis gets its labels in milliseconds
public class TagsAndTrendsTest {

    static final long HOUR = 3600000L;
    static final long DAY0 = 1704063600000L; // 2024-01-01 00:00 CET

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void newBillingManager() throws Exception {
        // the manager is a singleton that reads the entitlement store once; each test starts unpaid
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    /** Hands the service's binder to bindService, as Android does for the app's screens. */
    static void bindService(Context context) {
        // Only create() is run, so the service is not started. Its binder is registered for the
        // component name, so a bindService call from any screen built afterwards receives it;
        // TagManagerActivityTest uses this too.
        SnoreClockAndroidService service = Robolectric.buildService(SnoreClockAndroidService.class).create().get();
        shadowOf((android.app.Application) context).setComponentNameAndServiceForBindService(
                new ComponentName(context, SnoreClockAndroidService.class), service.onBind(new Intent()));
    }

    static EventSummary night(int day, long hours, long snoreMillis) {
        EventSummary night = new EventSummary();
        // Starts 2 hours before the given day's midnight counted from DAY0, so day 1 begins 22
        // hours after DAY0. For example, night(1, 8, 2880000) runs 8 hours with a 10 % snore rate.
        night.setStartMillis(DAY0 + day * DateUtils.DAY_IN_MILLIS - 2 * HOUR);
        night.setStopMillis(night.getStartMillis() + hours * HOUR);
        night.setRingIndex(snoreMillis);
        StatisticsDatabase.getInstance().saveStatistics(night);
        return night;
    }

    /**
     * Binds a fresh service on each call, builds the activity through setup() and idles the
     * looper; the raw cast leaves the type unchecked.
     */
    private <T> T open(Class<T> type) {
        bindService(context);
        T activity = (T) Robolectric.buildActivity((Class) type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Returns the first shown fragment of the given type, failing the test if there is none.
     */
    private static <F extends Fragment> F fragment(AnalyseTagsAndTrendsActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /**
     * Only fields declared on the owner's own class are found; a private double is read through
     * reflection.
     */
    private static double field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.getDouble(owner);
    }

    @Test
    public void trendsTabDrawsNightsBetweenTwoAndTwelveHoursWithAveragesAndRanges() throws Exception {
        // Four nights of 8, 4, 1 and 13 hours. Only the 8-hour and 4-hour nights fall within
        // range, so each list gets two segments.
        night(1, 8, 2880000);
        night(2, 4, 0);
        night(3, 1, 600000);
        night(4, 13, 600000);
        AnalyseTagsAndTrendsActivity activity = open(AnalyseTagsAndTrendsActivity.class);
        TrendFragment trend = fragment(activity, TrendFragment.class);

        List<Segment> snore = trend.snoreRates;
        List<Segment> sleep = trend.sleepTimes;
        assertEquals(2, snore.size());
        assertEquals(0.1, snore.get(0).getMinValue(), 1e-9); // the 4-h night without snoring, newest first
        assertEquals(10.0, snore.get(1).getMinValue(), 1e-6);
        assertEquals(4.0, sleep.get(0).getMinValue(), 1e-9);
        assertEquals(8 * HOUR, snore.get(1).getEndTime() - snore.get(1).getStartTime());
        // The snore average is total snore time over the total hours of the kept nights: 2880000 ×
        // 100 / 43200000 ≈ 6.67 %, not the mean of 10 % and 0 %. The sleep average is (8 + 4) / 2
        // = 6 hours.
        assertEquals(2880000 * 100.0 / (12 * HOUR), field(trend, "snoreAverage"), 1e-6);
        assertEquals(6.0, field(trend, "sleepAverage"), 1e-6);
        DiagramViewEx snoreDiagram = activity.findViewById(R.id.diagramViewSnoreRate);
        DiagramViewEx sleepDiagram = activity.findViewById(R.id.diagramViewSleepTime);
        assertEquals(2, snoreDiagram.getTimePeriodes().size());
        assertEquals(2, sleepDiagram.getTimePeriodes().size());

        // The week, month and year buttons are expected to set the span to exactly 7, 31 and 365
        // days on both diagrams.
        long[] ranges = {DateUtils.WEEK_IN_MILLIS, 31 * DateUtils.DAY_IN_MILLIS, 365 * DateUtils.DAY_IN_MILLIS};
        int[] buttons = {R.id.buttonWeek, R.id.buttonMonth, R.id.buttonYear};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(ranges[i], snoreDiagram.getEndTime() - snoreDiagram.getStartTime());
            assertEquals(ranges[i], sleepDiagram.getEndTime() - sleepDiagram.getStartTime());
        }
        activity.findViewById(R.id.buttonAll).performClick();
        // All fits the data, which covers only a few days, so its span is shorter than a year.
        assertTrue(snoreDiagram.getEndTime() - snoreDiagram.getStartTime() < 365 * DateUtils.DAY_IN_MILLIS);
    }

    @Test
    public void tagsTabShowsSnoreRatePerTagUntaggedAndAverage() {
        StatisticsStore store = StatisticsDatabase.getInstance();
        Tag wine = new Tag();
        wine.setName("Wine");
        store.saveTag(wine);
        store.addTag(night(1, 8, 2880000), wine);
        night(2, 4, 0);
        AnalyseTagsAndTrendsActivity activity = open(AnalyseTagsAndTrendsActivity.class);
        ((ViewPager2) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Page 1, set without animation, is the tags tab; idling lets its fragment be created
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = fragment(activity, TagAnalysisFragment.class).getView().findViewById(R.id.listViewTags);
        // Wine holds one 10 % night. Average spans both nights and shows 7 %, the 6.67 %
        // total-time rate rounded. The untagged row has an empty name and holds the 0 % night.
        String[][] expected = {{"Wine", "(1)", "10 %"}, {"Average", "(2)", "7 %"}, {"", "(1)", "0 %"}};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.textViewTagName)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.textViewTagCount)).getText().toString());
            assertEquals(expected[i][2], ((TextView) row.findViewById(R.id.textViewPercentage)).getText().toString());
        }
    }

    private LinearLayout content(AnalyseTagsAndTrendsActivity activity) {
        return activity.findViewById(R.id.main_content);
    }

    @Test
    public void upgradeBannerShowsOnlyUnpaidAfterAnHourAndOpensSubscription() throws Exception {
        AppPreferences.addTotalRecordingTime(context, HOUR);
        // With exactly one hour recorded the content has just its two children. One more
        // millisecond puts the banner first, so the limit is strictly more than an hour.
        assertEquals(2, content(open(AnalyseTagsAndTrendsActivity.class)).getChildCount());

        AppPreferences.addTotalRecordingTime(context, 1);
        AnalyseTagsAndTrendsActivity activity = open(AnalyseTagsAndTrendsActivity.class);
        View banner = content(activity).getChildAt(0);
        assertEquals(activity.getString(R.string.buy_plus_version), ((TextView) banner.findViewById(R.id.banner_text)).getText().toString());
        banner.findViewById(R.id.banner_button).performClick();
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Paying and dropping the cached manager before reopening brings the content back to two
        // children.
        context.getSharedPreferences("entitlement_store_v1", Context.MODE_PRIVATE).edit().putBoolean("lifetime", true).commit();
        newBillingManager();
        assertEquals(2, content(open(AnalyseTagsAndTrendsActivity.class)).getChildCount());
    }

    @Test
    public void olderTrendScreenDrawsSnoreRateAndSleepTimeOfEachNight() throws Exception {
        night(1, 8, 2880000);
        night(2, 1, 0);
        TrendActivity activity = open(TrendActivity.class);

        // The diagrams' data series are read from a private field, and the first series of each
        // holds one point per night.
        Field series = DiagramViewEx.class.getDeclaredField("series");
        series.setAccessible(true);
        DataSeries snore = ((List<DataSeries>) series.get(activity.findViewById(R.id.diagramViewSnoreRate))).get(0);
        DataSeries sleep = ((List<DataSeries>) series.get(activity.findViewById(R.id.diagramViewSleepTime))).get(0);
        // This screen draws the 1-hour night too, newest first: sleep levels of 1 and 8 hours, a
        // snore rate of 10 % for the 8-hour night, and distinct times for the two points.
        assertEquals(2, snore.size());
        assertEquals(10.0, snore.get(1).level, 1e-4);
        assertEquals(1.0, sleep.get(0).level, 1e-6);
        assertEquals(8.0, sleep.get(1).level, 1e-6);
        assertFalse(snore.get(0).timeMillis == snore.get(1).timeMillis);
    }
}
