/*
 * Robolectric tests drive MainActivity against the recording service from Recordings.controller()
 * and the shared StatisticsDatabase, clicking its buttons and menu and checking both the screen
 * and the service state. Each test seeds sessions or phases into the database, then calls launch,
 * which takes the service handle, builds the activity and idles the main looper. Broadcasts are
 * collected with Recordings.listen and awaited with Recordings.waitFor. Dialogs are found through
 * shown, which first drains pending fragment work. After each test the activity is destroyed
 * before the database is closed.
 */
package de.pelnevan.snorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.chart.MemorySeries;
import app.sleep.xml.StatisticsDatabase;
import de.pelnevan.tools.activities.HelpActivity;
import de.pelnevan.tools.views.ClockView;
import audio.PlaybackController;
import syvaro.EventSummary;
import syvaro.Recordings;
import syvaro.Segment;
import syvaro.SyvaRoService2;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Recordings.ShadowMicrophone.class)
public class MainActivityTest {

	/**
	 * Reassigned by every launch; tests read the service state through it rather than through the
	 * activity.
	 */
	private SyvaRoService2 controller;
	/**
	 * Kept so the rotation test can recreate the activity and the teardown can destroy it.
	 */
	private ActivityController<MainActivity> screen;

	/**
	 * Every test here calls launch, so screen is set by the time this runs.
	 */
	@After
	public void closeDatabase() {
		// its receiver would outlive the test in the process-wide LocalBroadcastManager
		screen.destroy();
		// Closed only after the activity that reads from it has been destroyed.
		StatisticsDatabase.getInstance().close();
	}

	/**
	 * Seed the database before calling this, since the activity is built and idled here and the
	 * tests then assert on what it shows.
	 */
	private MainActivity launch(Intent intent) {
		controller = Recordings.controller();
		screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
		final MainActivity activity = screen.get();
		// Runs work the activity posted during setup, so assertions see the loaded state rather
		// than an empty screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Returns the first fragment of the requested type; idling first lets a just-requested dialog
	 * be committed to the fragment manager.
	 */
	private static <T extends DialogFragment> T shown(MainActivity activity, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		// Failing with the dialog's name tells which dialog was expected.
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aDelayedStartWaitsAndTheStopButtonCancelsIt() throws Exception {
		// Listening starts before the click so the broadcast cannot arrive before the list exists.
		final List<Intent> waiting = Recordings.listen(SyvaRoService2.ACTION_DELAYED_RECORDING_RUNNING);
		final MainActivity activity = launch(new Intent());
		activity.findViewById(R.id.button_start_stop).performClick();
		final StartRecordingDialog dialog = shown(activity, StartRecordingDialog.class);
		((Spinner) dialog.getView().findViewById(R.id.spinnerDelay)).setSelection(1);
		dialog.getView().findViewById(R.id.buttonOk).performClick();

		Recordings.waitFor(() -> !waiting.isEmpty());
		// Captured now because after cancelling, this id must no longer resolve to a stored
		// session.
		final long id = controller.getStats().getEventId();
		// While waiting, the service already reports a stop request and the button already reads
		// as stop.
		assertTrue(controller.isStopRequested());
		assertTrue(controller.getStats().getStartMillis() > System.currentTimeMillis() + 290000L);
		assertEquals(activity.getString(R.string.stop_recording), text(activity, R.id.button_start_stop));

		final List<Intent> cancelled = Recordings.listen(SyvaRoService2.ACTION_DELAYED_RECORDING_CANCELLED);
		activity.findViewById(R.id.button_start_stop).performClick();
		Recordings.waitFor(() -> !cancelled.isEmpty());
		// A cancelled delayed start leaves no session behind, and the button returns to start.
		assertNull(StatisticsDatabase.getInstance().getStatisticsById(id));
		assertEquals(activity.getString(R.string.start_recording), text(activity, R.id.button_start_stop));
	}

	@Test
	public void theStartSheetStillClosesAfterARotation() throws Exception {
		launch(new Intent()).findViewById(R.id.button_start_stop).performClick();
		shown(screen.get(), StartRecordingDialog.class);
		// Recreating stands in for a rotation: the dialog must come back and its cancel button
		// must still dismiss it.
		screen.recreate();
		shown(screen.get(), StartRecordingDialog.class).getView().findViewById(R.id.buttonCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.get().getSupportFragmentManager().getFragments().stream().noneMatch(StartRecordingDialog.class::isInstance));
	}

	@Test
	public void continuingTheAutoDeleteWarningDeletesTheOldestRecordingAndStarts() throws Exception {
		// Three sessions of 500, 200 and 300 bytes, oldest first.
		final EventSummary oldest = Recordings.session(1000000L, 500);
		Recordings.session(2000000L, 200);
		Recordings.session(3000000L, 300);
		final MainActivity activity = launch(new Intent());
		// For 600 bytes the plan must pick exactly one session, the oldest, freeing 500 bytes.
		final SyvaRoService2.DeletionPlan plan = controller.computeDeletionPlanBeforeStart(600);
		assertEquals(1, plan.count);
		assertEquals(500, plan.plannedBytes);

		assertTrue(AutoDeleteWarningSheet.show(activity.getSupportFragmentManager(), activity, plan,
				new MainActivityCallback(activity, plan, new EventSummary(), Collections.emptyList())));
		shown(activity, AutoDeleteWarningSheet.class).getView().findViewById(R.id.btn_continue).performClick();
		// The service turning busy shows that continuing started a recording.
		Recordings.waitFor(controller::isBusy);
		try {
			// The session note holds its recording's path; after deletion the file is gone and the
			// stored note is cleared to "".
			assertFalse(new File(oldest.getNote()).exists());
			assertEquals("", StatisticsDatabase.getInstance().getStatisticsById(oldest.getEventId()).getNote());
		} finally {
			// Stopping in finally keeps a failed assertion from leaving a recording running.
			Recordings.stop();
		}
	}

	@Test
	public void playbackJumpsBetweenTheSnorePhases() throws Exception {
		// Every media source reports 3600000 ms, so the seeks below, up to 301000 ms, fall inside
		// the file.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		PlaybackController.getInstance(Recordings.app()).release();
		final EventSummary night = Recordings.session(1000000L, 100);
		// Two phases start 60000 ms and 300000 ms into the session and last 60000 ms each;
		// setStopMillis links each phase to the session id.
		for (long start : new long[]{60000L, 300000L}) {
			final Segment phase = new Segment();
			phase.setStopMillis(night.getEventId());
			phase.setStartIndex(night.getStartMillis() + start);
			phase.setStopIndex(night.getStartMillis() + start + 60000L);
			StatisticsDatabase.getInstance().saveRecord(phase);
		}
		final MainActivity activity = launch(new Intent());
		try {
			// From the start, next jumps to the first phase; one second of playback gives about
			// 60000 + 1000 = 61000 ms, within 500.
			activity.findViewById(R.id.button_next_phase).performClick();
			activity.findViewById(R.id.button_play).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertTrue(controller.isAudioRecording());
			assertEquals(61000, controller.getPatternCount(), 500);

			// Next again halts playback and moves to the second phase, so one more second gives
			// about 301000 ms.
			activity.findViewById(R.id.button_next_phase).performClick();
			assertFalse(controller.isAudioRecording());
			activity.findViewById(R.id.button_play).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(301000, controller.getPatternCount(), 500);

			activity.findViewById(R.id.button_previous_phase).performClick();
			// No idle follows, so the position is exactly the first phase's start.
			assertEquals(60000, controller.getPatternCount());
		} finally {
			PlaybackController.getInstance(activity).release();
		}
	}

	@Test
	public void previousAndNextChooseTheNeighbouringSession() throws Exception {
		Recordings.session(1000000L, 1);
		final EventSummary middle = Recordings.session(2000000L, 1);
		final EventSummary latest = Recordings.session(3000000L, 1);
		final MainActivity activity = launch(new Intent());
		// With three sessions, the latest one is selected at launch.
		assertEquals(latest.getEventId(), controller.getStats().getEventId());

		activity.findViewById(R.id.button_previous).performClick();
		assertEquals(middle.getEventId(), controller.getStats().getEventId());
		// The session label shows the middle session's start in the default date-time format.
		assertEquals(DateFormat.getDateTimeInstance().format(new Date(2000000L)), text(activity, R.id.text_session));

		activity.findViewById(R.id.button_next).performClick();
		assertEquals(latest.getEventId(), controller.getStats().getEventId());
	}

	@Test
	public void theExternalCommandsStartAndStopARecording() throws Exception {
		// The extra value "true" makes the activity start a recording on launch.
		final MainActivity activity = launch(new Intent().putExtra(MainActivity.EXTRA_START_RECORDING, "true"));
		final List<Intent> levels = Recordings.listen("de.exampleworks.syvaro.SyvaRoService.NOISE_RECEIVED");
		Recordings.waitFor(() -> !levels.isEmpty());
		assertTrue(controller.isBusy());

		final List<Intent> stopped = Recordings.listen(SyvaRoService2.ACTION_RECORDING_STOPPED);
		// The stop command arrives as a new intent; once stopped, a RateDialog must appear.
		activity.onNewIntent(new Intent().putExtra(MainActivity.EXTRA_STOP_RECORDING, "true"));
		Recordings.waitFor(() -> !stopped.isEmpty());
		assertFalse(controller.isBusy());
		shown(activity, RateDialog.class);
	}

	@Test
	public void theClockShowsTheSessionAndTheMenuOpensTheOtherScreens() throws Exception {
		final EventSummary night = Recordings.session(1000000L, 1);
		final Segment phase = new Segment();
		phase.setStopMillis(night.getEventId());
		phase.setStartIndex(night.getStartMillis() + 60000L);
		// A phase from minute 1 to minute 3 of the session.
		phase.setStopIndex(night.getStartMillis() + 180000L);
		StatisticsDatabase.getInstance().saveRecord(phase);
		final MemorySeries max = new MemorySeries("max");
		max.setParentId(night.getEventId());
		// Max-curve points 40, 41, 42, 43 at minutes 0 to 3; the clock must show three segments,
		// the last near 42.
		for (int i = 0; i < 4; i++) {
			max.add(40 + i, night.getStartMillis() + i * 60000L);
		}
		StatisticsDatabase.getInstance().saveDiagram(max);
		final MainActivity activity = launch(new Intent());

		final ClockView clock = activity.findViewById(R.id.clock);
		assertEquals(night.getStopMillis(), clock.getPeriodStop());
		assertEquals(phase.getStopIndex(), clock.getLastTimePeriod().getEndTime());
		assertEquals(3, clock.getSegments().size());
		assertEquals(42, clock.getLastSegment().getValue(), 0.5);

		final int[] items = {R.id.itemHistory, R.id.itemAnalysis, R.id.itemTagsAndTrends, R.id.itemSettings, R.id.itemHelp};
		final Class<?>[] screens = {HistoryActivity.class, AnalysisActivity.class, AnalyseTagsAndTrendsActivity.class,
				SnoreControlPreferencesActivityCompat.class, HelpActivity.class};
		// getNextStartedActivity removes the intent it returns, so each pass sees only what its
		// own click started; both arrays must stay in the same order.
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
