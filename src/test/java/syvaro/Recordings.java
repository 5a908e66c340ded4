/*
 * Supplies helpers that let Robolectric tests run the recording service and store nights in the
 * statistics database. A shadowed microphone reports a fixed amplitude, and the service is created
 * and bound so its controller can be used. Local broadcasts are collected into lists that waitFor
 * fills by idling the main looper; stop relies on this to learn when recording has started and
 * ended. The reflection helpers reset static caches that would otherwise carry over from one test
 * to the next.
 */
package syvaro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.chart.MemorySeries;
import app.sleep.xml.StatisticsDatabase;
import store.Event;
import store.StatisticsStore;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;

/**
 * Test helpers: the recording service with its controller, a microphone level, local broadcasts
 * and stored sessions.
 */
public class Recordings {

	/**
	 * The microphone: getMaxAmplitude returns {@link #amplitude} (1000 is 60 dB).
	 */
	@Implements(MediaRecorder.class)
	public static class ShadowMicrophone extends ShadowMediaRecorder {
		/**
		 * This field is static and never reset here, so a value one test sets stays in effect for
		 * later tests in the same JVM.
		 */
		public static int amplitude = 1000;

		@Implementation
		protected int getMaxAmplitude() {
			return amplitude;
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Creates the service, binds it for activities and hands back its controller with no session
	 * chosen.
	 */
	public static SyvaRoService2 controller() {
		// Permission is granted before the service exists, so whatever the service creates or
		// starts sees RECORD_AUDIO as granted.
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		// Only onCreate runs; no start command is delivered to the service.
		final SnoreClockAndroidService service = Robolectric.buildService(SnoreClockAndroidService.class).create().get();
		// Binding this component in the app now hands back this very service's binder instead of
		// leaving the bind unanswered.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SnoreClockAndroidService.class), service.onBind(null));
		service.getController().setCurrentStats(null);
		return service.getController();
	}

	/**
	 * Collects the local broadcasts of the given actions.
	 */
	public static List<Intent> listen(String... actions) {
		// Intents are added only when the main looper delivers them, so the list stays empty until
		// something idles it, such as waitFor. The receiver is never unregistered and keeps
		// collecting for the rest of the test.
		final List<Intent> received = new ArrayList<>();
		final IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		return received;
	}

	/**
	 * Waits up to 6 s for the condition, delivering the broadcasts sent meanwhile.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 120 rounds of 50 ms make the 6 s. The condition is checked before each sleep, so a
		// condition already true costs no wait. A timeout returns without failing, so the caller's
		// asserts must detect it.
		for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last idle delivers broadcasts sent after the final check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Waits until the recording's poll loop runs, stops it by the stop command and waits for its
	 * end.
	 */
	public static void stop() throws InterruptedException {
		// Either a level broadcast or the delayed-recording notice shows that recording has begun,
		// so the stop command is not sent too early.
		final List<Intent> running = listen("de.exampleworks.syvaro.SyvaRoService.NOISE_RECEIVED", SyvaRoService2.ACTION_DELAYED_RECORDING_RUNNING);
		waitFor(() -> !running.isEmpty());
		// The end listener is registered before the command goes out, so the end broadcast cannot
		// be missed.
		final List<Intent> ended = listen(SyvaRoService2.ACTION_RECORDING_STOPPED, SyvaRoService2.ACTION_DELAYED_RECORDING_CANCELLED);
		LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent(SyvaRoService2.ACTION_COMMAND_STOP_RECORDING));
		waitFor(() -> !ended.isEmpty());
	}

	/**
	 * Stores a session that started at start, lasted an hour and whose recording has size bytes.
	 */
	public static EventSummary session(long start, int size) throws IOException {
		final EventSummary stats = new EventSummary();
		stats.setStartMillis(start);
		stats.setStopMillis(start + 3600000L);
		// The file is named by the start time, so two sessions with the same start share and
		// overwrite one file.
		final File file = new File(app().getFilesDir(), start + ".m4a");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[size]);
		}
		// The session finds its recording through the absolute path kept in its note.
		stats.setNote(file.getAbsolutePath());
		StatisticsDatabase.getInstance().saveStatistics(stats);
		return stats;
	}

	/**
	 * The controller made anew, bound for activities: the shared one keeps what an earlier test
	 * recorded with, such as its meter's file format.
	 */
	public static SyvaRoService2 freshController() throws ReflectiveOperationException {
		// The private static field is cleared by reflection, so controller() cannot hand back the
		// instance an earlier test configured.
		final Field instance = SyvaRoService2.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		return controller();
	}

	/**
	 * FileProvider keeps the first test's data directory as its root: each test has its own.
	 */
	public static void forgetFileProviderRoots() throws ReflectiveOperationException {
		// FileProvider's private static cache maps each authority to the paths it resolved first;
		// clearing it makes the next lookup resolve against this test's files directory.
		final Field roots = FileProvider.class.getDeclaredField("sCache");
		roots.setAccessible(true);
		((Map<?, ?>) roots.get(null)).clear();
	}

	/**
	 * Stores a night with its recording file, one snore phase, a "max" curve and a window event.
	 */
	public static EventSummary night(long start, long length, long snoring) throws IOException {
		final StatisticsStore store = StatisticsDatabase.getInstance();
		final EventSummary night = new EventSummary();
		night.setStartMillis(start);
		night.setStopMillis(start + length);
		night.setRingIndex(snoring);
		final File file = new File(app().getFilesDir(), start + ".mp4");
		Files.write(file.toPath(), new byte[2048]);
		night.setNote(file.getAbsolutePath());
		store.saveStatistics(night);
		final Segment phase = new Segment();
		// The night must be saved first so getEventId is set; the segment stores that id through
		// setStopMillis. Its range, one to three minutes after start, goes through setStartIndex
		// and setStopIndex.
		phase.setStopMillis(night.getEventId());
		phase.setStartIndex(start + 60000);
		phase.setStopIndex(start + 180000);
		phase.setLabel("phase " + start);
		store.saveRecord(phase);
		final MemorySeries max = new MemorySeries("max");
		max.setParentId(night.getEventId());
		for (int i = 0; i < 10; i++) {
			// The arithmetic is done in long; for a one-hour night the points fall every 360 000
			// ms, with values 40 to 49.
			max.add(40 + i, start + i * length / 10);
		}
		store.saveDiagram(max);
		final Event window = new Event();
		// Like the phase, the event links to the night only through the id assigned by the save
		// above.
		window.setStatisticsId(night.getEventId());
		window.setType(12);
		window.setMilliseconds(start + 120000);
		window.setLongValue(3);
		window.setComment("window " + start);
		store.saveEvent(window);
		return night;
	}
}
