/*
 * Checks that scheduling a recording sets an alarm clock at the chosen hour and minute, and that
 * the alarm's intent starts a recording with the detector chosen in the preferences.
 * Recordings.ShadowMicrophone replaces the microphone. After each test, snoreDetectionMethod is
 * set back to 3 and the database is closed, so neither change reaches later tests.
 */
package de.pelnevan.snorecontrol.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import app.prefs.PreferenceStore;
import app.sleep.xml.StatisticsDatabase;
import app.snore2.SnoreStopDetector;
import de.pelnevan.tools.activities.ActivityThreeButtonsHtml;
import syvaro.Recordings;
import syvaro.SyvaRoService2;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Recordings.ShadowMicrophone.class)
public class StartRecordingServiceTest {

	@After
	public void reset() {
		PreferenceStore.getInstance().put(Recordings.app(), "snoreDetectionMethod", 3L);
		StatisticsDatabase.getInstance().close();
	}

	@Test
	public void theAlarmAtTheChosenTimeStartsARecordingWithTheDetectorFromTheSettings() throws Exception {
		final Context app = Recordings.app();
		StartRecordingService.scheduleRecording(app, 22, 30, 0);
		final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		final AlarmManager.AlarmClockInfo clock = alarms.getNextAlarmClock();
		final Calendar at = Calendar.getInstance();
		at.setTimeInMillis(clock.getTriggerTime());
		assertEquals(22, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, at.get(Calendar.MINUTE));
		// The alarm clock's show intent opens ActivityThreeButtonsHtml, the page that the system
		// offers for the upcoming alarm.
		assertEquals(ActivityThreeButtonsHtml.class.getName(), shadowOf(clock.getShowIntent()).getSavedIntent().getComponent().getClassName());
		// The operation's saved intent is what the alarm would deliver. It is handed to the
		// service by hand below.
		final Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

		// Method 2 is stored before the service runs, and the test expects a SnoreStopDetector as
		// the meter. Because the recording starts asynchronously, waitFor polls isBusy first.
		PreferenceStore.getInstance().put(app, "snoreDetectionMethod", 2L);
		final SyvaRoService2 controller = Recordings.controller();
		Robolectric.buildIntentService(StartRecordingService.class, fired).create().handleIntent().destroy();
		Recordings.waitFor(controller::isBusy);
		try {
			assertTrue(controller.isBusy());
			assertTrue(controller.getMeter() instanceof SnoreStopDetector);
			assertEquals(SnoreClockAndroidService.class.getName(), shadowOf(Recordings.app()).getNextStartedService().getComponent().getClassName());
		} finally {
			Recordings.stop();
		}
	}

	@Test
	public void aTimeAlreadyPassedTodayIsSetForTomorrow() {
		final Context app = Recordings.app();
		// One minute in the past today: the trigger must still lie after now, so the recording is
		// set for the next day.
		final Calendar passed = Calendar.getInstance();
		passed.add(Calendar.MINUTE, -1);
		StartRecordingService.scheduleRecording(app, passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE), 0);
		final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertTrue(alarms.getNextAlarmClock().getTriggerTime() > System.currentTimeMillis());
	}
}
