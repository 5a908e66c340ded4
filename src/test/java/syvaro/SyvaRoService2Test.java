/*
 * Robolectric tests run the recording service directly rather than through a screen. start obtains
 * the service, attaches a DebouncedSnoreStopDetector as listener, shortens calibration to 100 ms
 * and begins a recording carrying only the first stored tag, and Recordings.stop ends it. The
 * tests check what a running or stopped recording leaves in StatisticsDatabase, which broadcasts
 * it sends, and which screen it opens on a ring-time broadcast. Listeners are registered before
 * starting so early broadcasts are kept.
 */
package syvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.sleep.xml.StatisticsDatabase;
import app.snore2.DebouncedSnoreStopDetector;
import audio.PlaybackController;
import store.StatisticsStore;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Recordings.ShadowMicrophone.class)
public class SyvaRoService2Test {

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}

	private SyvaRoService2 start() throws Exception {
		final SyvaRoService2 controller = Recordings.controller();
		controller.setListener(new DebouncedSnoreStopDetector(controller));
		controller.setCalibrationDelay(100L);
		// subList(0, 1) needs at least one tag in the database; copying it into a new list gives
		// the session exactly one tag, which the first test checks.
		controller.startRecording(new EventSummary(), new ArrayList(StatisticsDatabase.getInstance().getAllTags().subList(0, 1)));
		return controller;
	}

	@Test
	public void startRecordsTheNightIntoANewSessionAndBroadcastsTheLevels() throws Exception {
		final List<Intent> levels = Recordings.listen("de.exampleworks.syvaro.SyvaRoService.NOISE_RECEIVED");
		// The battery capacity set to 80 is expected back from getDurationMillis of the stored
		// session.
		shadowOf(Recordings.app().getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
		final SyvaRoService2 controller = start();
		try {
			final EventSummary stats = controller.getStats();
			assertTrue(controller.isBusy());
			assertTrue(stats.getEventId() > 0);
			// The note is the recording's path: a .m4a file directly in the app's files directory.
			assertEquals(Recordings.app().getFilesDir().getAbsolutePath(), new File(stats.getNote()).getParent());
			assertTrue(stats.getNote().endsWith(".m4a"));
			assertNotNull(shadowOf((android.app.Service) controller.getContext()).getLastForegroundNotification());
			assertEquals(1, StatisticsDatabase.getInstance().findEventsByComment("#S3").size());
			assertEquals(80, StatisticsDatabase.getInstance().getStatisticsById(stats.getEventId()).getDurationMillis());
			assertEquals(1, StatisticsDatabase.getInstance().getTags(stats).size());
			Recordings.waitFor(() -> !levels.isEmpty());
			// The extra defaults to 0, so a broadcast lacking "DB" fails instead of passing.
			assertEquals(60.0, levels.get(0).getDoubleExtra("DB", 0), 0.01);
		} finally {
			Recordings.stop();
		}
	}

	@Test
	public void stopSavesTheSessionWithItsMaxCurveAndChecksItsFile() throws Exception {
		final List<Intent> stopped = Recordings.listen(SyvaRoService2.ACTION_RECORDING_STOPPED);
		final List<Intent> checked = Recordings.listen(SyvaRoService2.ACTION_CHECK_FILE_FINISHED);
		// Every media source reports 1000 ms, and an empty file is created below, so the file
		// check can report the file as valid.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		PlaybackController.getInstance(Recordings.app()).release();
		final SyvaRoService2 controller = start();
		final long id = controller.getStats().getEventId();
		new File(controller.getStats().getNote()).createNewFile();
		// 400 ms is well past the 100 ms calibration delay, so the max curve can gather points
		// before the stop.
		Thread.sleep(400);

		Recordings.stop();

		assertFalse(controller.isBusy());
		// Exactly one stop broadcast, the file check reports valid, and the session is saved with
		// a non-empty curve named "max".
		assertEquals(1, stopped.size());
		assertTrue(checked.get(0).getBooleanExtra("fileValid", false));
		final StatisticsStore store = StatisticsDatabase.getInstance();
		assertTrue(store.getStatisticsById(id).getStopMillis() < System.currentTimeMillis() + 1000);
		assertEquals("max", store.getMaxDiagram(id).getName());
		assertTrue(store.getMaxDiagram(id).size() > 0);
	}

	@Test
	public void aRingTimeDuringARecordingOpensTheLauncherScreen() throws Exception {
		final List<Intent> levels = Recordings.listen("de.exampleworks.syvaro.SyvaRoService.NOISE_RECEIVED");
		start();
		try {
			Recordings.waitFor(() -> !levels.isEmpty());
			LocalBroadcastManager.getInstance(Recordings.app()).sendBroadcast(new Intent("de.exampleworks.sleepcontrol.WakeUpServiceGForce.RING_TIME")
					.putExtra("RING_TIME", 25200000L).putExtra("START_WAKE_UP", true));
			// Idling runs the service's receiver for the ring-time broadcast before checking which
			// activity it started.
			shadowOf(Looper.getMainLooper()).idle();
			final Intent screen = shadowOf(Recordings.app()).getNextStartedActivity();
			assertEquals("de.pelnevan.snorecontrol.MainActivity", screen.getComponent().getClassName());
			// The started MainActivity must carry set_wake_up_fragment as true.
			assertTrue(screen.getBooleanExtra("set_wake_up_fragment", false));
		} finally {
			Recordings.stop();
		}
	}
}
