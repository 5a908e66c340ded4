/*
 * Drives the app's broadcast receivers directly and checks what they leave behind: started
 * activities, rows in the statistics database, posted notifications and scheduled alarms. Each
 * test builds its state through the Recordings helpers and calls onReceive on a new receiver. It
 * then reads the results through the Robolectric shadows of the system services. The database
 * singleton is closed after every test, so no open database is carried into the next one.
 */
package de.pelnevan.snorecontrol.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import app.sleep.xml.StatisticsDatabase;
import de.pelnevan.snorecontrol.MainActivity;
import de.pelnevan.snorecontrol.R;
import syvaro.EventSummary;
import syvaro.Recordings;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	/**
	 * Milliseconds in a day: 24 × 3,600,000 = 86,400,000. The L suffix keeps the product in long
	 * arithmetic.
	 */
	private static final long DAY = 24 * 3600000L;
	private final Context app = Recordings.app();
	/**
	 * Both fields are set once per test instance, from the application context that
	 * Recordings.app() returns.
	 */
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}

	@Test
	public void externalStartAndStopAreForwardedToTheMainScreen() {
		// The same receiver handles both actions. Each one must start MainActivity with an extra
		// whose key is the action itself and whose value is the string "true".
		for (String action : new String[]{"de.example.snorecontrol.START_RECORDING", "de.example.snorecontrol.STOP_RECORDING"}) {
			new StartRecordingReceiver().onReceive(app, new Intent(action));
			// getNextStartedActivity removes the intent it returns, so the second pass of the loop
			// sees only the activity that the second action started.
			final Intent started = shadowOf(Recordings.app()).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
			assertEquals("true", started.getStringExtra(action));
		}
	}

	@Test
	public void anUpdateDuringARecordingClosesTheSessionWithItsCodeAndTellsTheUser() throws Exception {
		final long now = System.currentTimeMillis();
		// The session began 8 hours ago, and its stop is set 2 hours ahead, so it still counts as
		// running when the update arrives.
		final EventSummary running = Recordings.session(now - 8 * 3600000L, 10);
		running.setStopMillis(now + 2 * 3600000L);
		StatisticsDatabase.getInstance().saveStatistics(running);

		new UpdateReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

		// The update must have moved the stop to before now and labelled the session "#E8".
		// Exactly one event must carry that comment.
		final EventSummary closed = StatisticsDatabase.getInstance().getStatisticsById(running.getEventId());
		assertTrue(closed.getStopMillis() < System.currentTimeMillis());
		assertEquals("#E8", closed.getLabel());
		assertEquals(1, StatisticsDatabase.getInstance().findEventsByComment("#E8").size());
		final Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.error_update_while_recording_title), shadowOf(shown).getContentTitle());
	}

	@Test
	public void anUpdateAfterTwoWeeksWithoutUseReminds() throws Exception {
		// The last session is 20 days old, past the two-week limit. A boot broadcast must post no
		// reminder; only the package-replaced broadcast does, with 20 as the day count in the
		// text.
		Recordings.session(System.currentTimeMillis() - 20 * DAY, 10);
		new BootAndUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(notifications).getNotification(87626));

		new BootAndUpdateReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));

		final Notification reminder = shadowOf(notifications).getNotification(87626);
		assertEquals(app.getString(R.string.app_name), shadowOf(reminder).getContentTitle());
		assertEquals(String.format(app.getString(R.string.hint_usage), 20L), shadowOf(reminder).getContentText());
	}

	@Test
	public void theHeartBeatIsScheduledOnceAndRemindsAtMostOnceAWeek() throws Exception {
		// The heartbeat is exercised with the default network reported as inactive.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		final PeriodicTaskReceiver receiver = new PeriodicTaskReceiver();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		receiver.scheduleHeartBeat(app);
		final long first = alarms.peekNextScheduledAlarm().triggerAtTime;
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// A second call one hour later must leave a single alarm at the original trigger time, so
		// scheduling again does not push the heartbeat back.
		receiver.scheduleHeartBeat(app);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertEquals(first, alarms.peekNextScheduledAlarm().triggerAtTime);
		// The intent the alarm would deliver is kept so it can be replayed directly instead of
		// waiting for the alarm to fire.
		final Intent beat = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent();

		// A last use 15 days ago makes the first beat post the reminder. A second beat right after
		// dismissal posts nothing, which is the once-a-week limit.
		Recordings.session(System.currentTimeMillis() - 15 * DAY, 10);
		receiver.onReceive(app, beat);
		assertNotNull(shadowOf(notifications).getNotification(987445112));
		PeriodicTaskReceiver.dismissNotification(app);
		assertNull(shadowOf(notifications).getNotification(987445112));

		receiver.onReceive(app, beat);
		assertNull(shadowOf(notifications).getNotification(987445112));
	}
}
