package syvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.sleep.xml.StatisticsDatabase;
import app.snore2.DebouncedSnoreStopDetector;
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
		controller.startRecording(new EventSummary(), new ArrayList());
		return controller;
	}

	@Test
	public void startRecordsTheNightIntoANewSessionAndBroadcastsTheLevels() throws Exception {
		final List<Intent> levels = Recordings.listen("de.exampleworks.syvaro.SyvaRoService.NOISE_RECEIVED");
		final SyvaRoService2 controller = start();
		try {
			final EventSummary stats = controller.getStats();
			assertTrue(controller.isBusy());
			assertTrue(stats.getEventId() > 0);
			assertEquals(Recordings.app().getFilesDir().getAbsolutePath(), new java.io.File(stats.getNote()).getParent());
			assertTrue(stats.getNote().endsWith(".m4a"));
			assertNotNull(shadowOf((android.app.Service) controller.getContext()).getLastForegroundNotification());
			assertEquals(1, StatisticsDatabase.getInstance().findEventsByComment("#S3").size());
			Recordings.waitFor(() -> !levels.isEmpty());
			assertEquals(60.0, levels.get(0).getDoubleExtra("DB", 0), 0.01);
		} finally {
			Recordings.stop();
		}
	}

	@Test
	public void stopSavesTheSessionWithItsMaxCurve() throws Exception {
		final List<Intent> stopped = Recordings.listen(SyvaRoService2.ACTION_RECORDING_STOPPED);
		final SyvaRoService2 controller = start();
		final long id = controller.getStats().getEventId();
		Thread.sleep(400);

		Recordings.stop();

		assertFalse(controller.isBusy());
		assertEquals(1, stopped.size());
		final StatisticsStore store = StatisticsDatabase.getInstance();
		assertTrue(store.getStatisticsById(id).getStopMillis() < System.currentTimeMillis() + 1000);
		assertEquals("max", store.getMaxDiagram(id).getName());
		assertTrue(store.getMaxDiagram(id).size() > 0);
	}
}
