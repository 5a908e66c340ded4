/*
 * Stores two nights in the app's database before each test and opens the history, events, records,
 * analysis and files screens on them. The controller comes fresh from Recordings, and its storage
 * is kept to check what deletions removed; the database singleton is closed after each test.
 * Screens get the night's id in the "_id" extra and the main looper is idled so posted loading
 * finishes. Lists are measured and laid out by hand, since a ListView creates its rows only during
 * layout. Context-menu handlers are called directly with fake items that carry a row position.
 */
package de.pelnevan.snorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

import app.billing2.TimeUtils;
import app.sleep.xml.StatisticsDatabase;
import de.pelnevan.tools.views.DiagramViewEx;
import store.StatisticsStore;
import syvaro.EventSummary;
import syvaro.SyvaRoService2;
import syvaro.Recordings;

/**
 * The screens of the recorded nights (history, events, snore phases, analysis, files) on two nights
 * stored through the app's database, each with its recording, one snore phase, a "max" curve and
 * a snore window event.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {

	/**
	 * One hour in milliseconds.
	 */
	private static final long HOUR = 3600000L;
	/**
	 * A fixed start instant in epoch milliseconds; the stored event and phase comments include it,
	 * as the events test checks.
	 */
	private static final long START = 1704146400000L;

	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private SyvaRoService2 controller;
	private StatisticsStore store;
	private EventSummary first;
	private EventSummary second;

	@Before
	public void twoNights() throws Exception {
		controller = Recordings.freshController();
		store = controller.getStorage();
		// Eight hours is 28,800,000 ms against 1,440,000 ms, which the history row shows as
		// 1,440,000 / 28,800,000 = 5.0 %.
		first = Recordings.night(START, 8 * HOUR, 1440000L);
		// A day later and half an hour long; its 0 makes the history row show the no-value text.
		second = Recordings.night(START + 24 * HOUR, HOUR / 2, 0);
	}

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}


	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> type, long id) {
		// History and files pass -1, since they list all nights rather than one.
		T activity = Robolectric.buildActivity(type, new Intent().putExtra("_id", id)).setup().get();
		idle();
		return activity;
	}

	private static MenuItem rowItem(int itemId, final int position) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// The target view is null, so the handlers may use only the position and the id,
				// both set to the row position.
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView laidOut(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		// An exact 480 x 1600 size gives the list room to create both rows, so getChildAt finds
		// them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list;
	}

	@Test
	public void historyListsTheNightsWithTimesAndDiagrams() throws Exception {
		HistoryActivity activity = start(HistoryActivity.class, -1);
		ListView list = laidOut(activity, R.id.listViewHistory);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are newest first: the second night is at 0 and the first night at 1.
		View newest = list.getChildAt(0);
		View older = list.getChildAt(1);
		assertEquals(TimeUtils.dateTimeString(app, second.getStartMillis()), text(newest, R.id.textViewStart));
		assertEquals(TimeUtils.dateTimeString(app, second.getStopMillis()), text(newest, R.id.textViewStop));
		assertEquals(app.getString(R.string.no_value), text(newest, R.id.textViewRecordDurationPercentage));
		// The replace makes the check independent of the locale's decimal separator.
		assertEquals("5.0 %", text(older, R.id.textViewRecordDurationPercentage).replace(',', '.'));

		// the diagram loads on a worker thread: its curve and its red snore phase arrive later
		DiagramViewEx diagram = older.findViewById(R.id.diagramViewEx);
		// Polls up to 200 times, 20 ms apart, about 4 s in all, idling on each pass so the
		// worker's results posted to the main looper get applied.
		for (int i = 0; i < 200 && !(diagram.hasData() && diagram.getTimePeriodes().size() > 0); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(diagram.hasData());
		// The first night's snore phase starts one minute after the night.
		assertEquals(first.getStartMillis() + 60000, diagram.getTimePeriodes().get(0).getStartTime());
	}

	@Test
	public void selectingANightMakesItCurrentAndReturns() {
		HistoryActivity activity = start(HistoryActivity.class, -1);
		// Position 1 is the first night, given the newest-first order.
		assertTrue(activity.onContextItemSelected(rowItem(R.id.itemSelect, 1)));
		assertEquals(first.getEventId(), controller.getStats().getEventId());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deletingANightRemovesItsRowRecordsAndFile() {
		HistoryActivity activity = start(HistoryActivity.class, -1);
		activity.onContextItemSelected(rowItem(R.id.itemDelete, 1));
		// Confirms the deletion in the alert; idling lets the posted list update run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ListView list = activity.findViewById(R.id.listViewHistory);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(second.getEventId(), ((EventSummary) list.getAdapter().getItem(0)).getEventId());
		assertNull(store.getStatisticsById(first.getEventId()));
		assertTrue(store.getRecords(first.getEventId()).isEmpty());
		// The note holds the recording's file path; the other night's file has to stay.
		assertFalse(new File(first.getNote()).exists());
		assertTrue(new File(second.getNote()).exists());
	}

	@Test
	public void eventsAndSnorePhasesOfANight() {
		View event = laidOut(start(EventsActivity.class, first.getEventId()), R.id.listViewEvents).getChildAt(0);
		// The snore window event sits two minutes into the first night.
		assertEquals(TimeUtils.formatDuration(first.getStartMillis() + 120000), text(event, R.id.textViewStart));
		assertEquals(app.getString(R.string.label_12), text(event, R.id.textViewType));
		assertEquals("window " + START, text(event, R.id.textViewComment));

		ListView records = laidOut(start(RecordsActivity.class, first.getEventId()), R.id.listViewRecords);
		assertEquals(1, records.getAdapter().getCount());
		View phase = records.getChildAt(0);
		assertEquals(TimeUtils.dateTimeString(app, first.getStartMillis() + 60000), text(phase, R.id.textViewStart));
		// The phase runs from minute one to minute three, so two minutes.
		assertEquals("00:02:00", text(phase, R.id.textViewRecordDuration));
		assertEquals("phase " + START, text(phase, R.id.textViewComment));
	}

	@Test
	public void analysisShowsTheLastNightAndFollowsTheLiveBroadcasts() {
		// Makes the latest night, the second one, current, which the analysis screen then shows.
		controller.loadLatestStats();
		ActivityController<AnalysisActivity> screen = Robolectric.buildActivity(AnalysisActivity.class).setup();
		idle();
		AnalysisActivity activity = screen.get();
		DiagramViewEx levels = activity.findViewById(R.id.diagramViewExDb);
		assertTrue(levels.hasData());
		assertEquals(DiagramViewEx.ViewMode.FIT, levels.getMode());

		long detected = second.getStartMillis() + 900000;
		LocalBroadcastManager.getInstance(app).sendBroadcast(controller.createPatternDetectedIntent(detected, 4));
		idle();
		TextView last = activity.findViewById(R.id.textViewLastPatternDetected);
		assertEquals(TimeUtils.formatDuration(detected), last.getText().toString());

		// After destroy the text keeps the earlier time, so the screen must have stopped listening
		// for these broadcasts.
		screen.destroy();
		LocalBroadcastManager.getInstance(app).sendBroadcast(controller.createPatternDetectedIntent(detected + 60000, 5));
		idle();
		assertEquals(TimeUtils.formatDuration(detected), last.getText().toString());
	}

	@Test
	public void filesListPlaysSharesAndDeletesARecording() {
		controller.loadLatestStats();
		// Every played file reports a 60 s duration.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		FilesActivity activity = start(FilesActivity.class, -1);
		ListView list = laidOut(activity, R.id.listViewFiles);
		assertEquals(2, list.getAdapter().getCount());
		File file = (File) list.getAdapter().getItem(0);
		assertEquals(file.getName(), text(list.getChildAt(0), R.id.textViewTitle));

		activity.onContextItemSelected(rowItem(R.id.itemPlay, 0));
		// Playing the row switches the controller's isAudioRecording state on.
		assertTrue(controller.isAudioRecording());

		activity.onContextItemSelected(rowItem(R.id.itemSend, 0));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// startsWith accepts both ACTION_SEND and ACTION_SEND_MULTIPLE.
		assertTrue(send.getAction().startsWith(Intent.ACTION_SEND));

		activity.onContextItemSelected(rowItem(R.id.itemDelete, 0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(file.exists());
		// The deleted file leaves one row.
		assertEquals(1, list.getAdapter().getCount());
	}
}
