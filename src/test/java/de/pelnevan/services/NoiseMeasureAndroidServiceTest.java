/*
 * Runs the noise measurement service against the shadowed microphone. Once it is bound with the
 * record-audio permission granted, it must measure and broadcast levels, and destroying it must
 * broadcast a single stop. Measurement runs off the test thread, so the test registers its
 * listeners first and then waits on the collected broadcasts.
 */
package de.pelnevan.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.Manifest;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.List;

import app.sleep.xml.StatisticsDatabase;
import syvaro.Recordings;
import syvaro.SyvaRoService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Recordings.ShadowMicrophone.class)
public class NoiseMeasureAndroidServiceTest {

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}

	@Test
	public void whileBoundItMeasuresAndBroadcastsTheLevels() throws Exception {
		shadowOf(Recordings.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Both listeners are registered before the service starts, so no broadcast is missed.
		final List<Intent> levels = Recordings.listen("com.example.syvaro.NoiseCalibrationService.NOISE_DETECTED");
		final List<Intent> stopped = Recordings.listen(SyvaRoService.ACTION_MEASUREMENT_STOPPED);
		final ServiceController<NoiseMeasureAndroidService> service = Robolectric.buildService(NoiseMeasureAndroidService.class).create().bind();
		Recordings.waitFor(() -> !levels.isEmpty());
		assertFalse(levels.isEmpty());
		// The first broadcast level is expected at 60 dB within 0.01.
		assertEquals(60.0, levels.get(0).getDoubleExtra("DB", 0), 0.01);

		service.unbind().destroy();
		Recordings.waitFor(() -> !stopped.isEmpty());
		// Exactly one stop broadcast is expected after unbind and destroy.
		assertEquals(1, stopped.size());
	}
}
