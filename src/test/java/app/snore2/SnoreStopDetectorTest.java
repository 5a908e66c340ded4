/*
 * Tests the two snore-stop detectors by feeding them a synthetic level series through the
 * LevelRecorder calls, then reading what they stored in the StatisticsDatabase singleton, which is
 * closed after each test. session() opens a session and makes it the controller's current stats,
 * so whatever a detector saves lands under that event id. Each test follows the same order:
 * snore() until a check reports a phase, storeSample for the phase's start, and recordSample with
 * a quiet level for its stop. The preferences set beforehand choose the action taken and which
 * events get logged.
 */
package app.snore2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.billing2.SoundPlayer;
import app.prefs.PreferenceStore;
import app.sleep.xml.StatisticsDatabase;
import de.pelnevan.snorecontrol.R;
import store.Event;
import syvaro.EventSummary;
import syvaro.LevelRecorder;
import syvaro.Recordings;
import syvaro.Segment;
import syvaro.SyvaRoService2;

@RunWith(RobolectricTestRunner.class)
public class SnoreStopDetectorTest {

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}

	/**
	 * Snoring at 30 dB with a 1 s breath of 60 dB every 4.5 s from base + 4.5 s to base + 22.5 s,
	 * checked as each breath starts from base + 9 s on; true when the last check finds a phase.
	 */
	private static boolean snore(LevelRecorder detector, long base) {
		boolean detected = false;
		for (long t = 0; t <= 22500; t += 250) {
			// Example: t=5000 gives 5000 % 4500 = 500, under 1000, so 60; t=5500 gives 1000, so
			// 30. The t >= 4500 guard keeps t=0..750 quiet.
			final double level = t >= 4500 && t % 4500 < 1000 ? 60 : 30;
			detector.appendSample(base + t, level);
			// Checks fall at 9000, 13500, 18000 and 22500, always on a breath's first 60 dB
			// sample. Each result overwrites the last, so only the 22500 check decides the return
			// value.
			if (t >= 9000 && t % 4500 == 0) {
				detected = detector.offerSample(base + t, level);
			}
		}
		return detected;
	}

	private static long session(SyvaRoService2 controller) throws Exception {
		final EventSummary stats = Recordings.session(System.currentTimeMillis(), 1);
		// The detectors save through the controller's current stats, and the assertions look up
		// records and events by this id.
		controller.setCurrentStats(stats);
		return stats.getEventId();
	}

	@Test
	public void bothMethodsSaveASnorePhaseAsARecord() throws Exception {
		final SyvaRoService2 controller = Recordings.controller();
		for (LevelRecorder detector : new LevelRecorder[]{new SnoreStopDetector(controller), new DebouncedSnoreStopDetector(controller)}) {
			// A fresh session per detector keeps each id at exactly one phase.
			final long id = session(controller);
			assertTrue(snore(detector, 0));
			// The hit at 22500 starts the phase and the quiet sample 90 s later ends it; the phase
			// is expected to span exactly these two times.
			detector.storeSample(22500, 60);
			detector.recordSample(112500, 30);

			final Segment[] phases = StatisticsDatabase.getInstance().getRecordArray(id);
			assertEquals(1, phases.length);
			assertEquals(22500, phases[0].getStartIndex());
			assertEquals(112500, phases[0].getStopIndex());
		}
	}

	/**
	 * A phase of three hits that lasts over a minute: the chosen action, stepped up each time.
	 */
	private static LevelRecorder longPhase(SyvaRoService2 controller, int action) {
		// "snoreStop1" picks the action; in the test below, 1, 2 and 8 lead to the vibration, the
		// sound and the notification.
		PreferenceStore.getInstance().put(controller.getContext(), "snoreStop1", action);
		final LevelRecorder detector = new DebouncedSnoreStopDetector(controller);
		final long now = System.currentTimeMillis();
		// With base now - 90000 the last sample lands at now - 67500, so the hit at now comes more
		// than a minute after the series began.
		snore(detector, now - 90000);
		detector.storeSample(now, 60);
		return detector;
	}

	@Test
	public void aLongPhaseVibratesStrongerEachTimePlaysASoundOrNotifies() throws Exception {
		final SyvaRoService2 controller = Recordings.controller();
		final Context context = controller.getContext();
		final long id = session(controller);
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		// The vibration is checked after a further hit 11 s later and is expected to last 400 ms
		// by then.
		longPhase(controller, 1).storeSample(System.currentTimeMillis() + 11000, 60);
		assertEquals(400, shadowOf(vibrator).getMilliseconds());

		longPhase(controller, 2);
		final Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		// Robolectric's pool never finishes loading by itself; reporting the load as done runs the
		// load-complete listener, after which the sound is expected to have played.
		shadowOf((SoundPool) pool.get(SoundPlayer.getInstance())).notifyResourceLoaded(R.raw.do_not_snore, true);
		assertTrue(shadowOf((SoundPool) pool.get(SoundPlayer.getInstance())).wasResourcePlayed(R.raw.do_not_snore));

		longPhase(controller, 8);
		assertNotNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1));

		final List<Integer> types = new ArrayList<>();
		for (Object event : StatisticsDatabase.getInstance().getEvents(id)) {
			types.add(((Event) event).getType());
		}
		// Four events come from three detectors; only the first detector got a second storeSample
		// call.
		assertEquals(List.of(40, 40, 41, 42), types);
	}

	@Test
	public void theEventSettingsLogAnalysisWindowAndPhaseEvents() throws Exception {
		final SyvaRoService2 controller = Recordings.controller();
		final long id = session(controller);
		for (String key : new String[]{"saveEvents", "saveSnoreEvents", "saveSnoreAnalyseEvents"}) {
			PreferenceStore.getInstance().put(controller.getContext(), key, true);
		}
		final LevelRecorder detector = new SnoreStopDetector(controller);
		// Its four checks give the four 10, 12 pairs expected below; 1 and 2 follow the phase's
		// start and stop calls.
		snore(detector, 0);
		detector.storeSample(22500, 60);
		detector.recordSample(112500, 30);

		final List<Integer> types = new ArrayList<>();
		for (Object event : StatisticsDatabase.getInstance().getEvents(id)) {
			types.add(((Event) event).getType());
		}
		assertEquals(List.of(10, 12, 10, 12, 10, 12, 10, 12, 1, 2), types);
	}
}
