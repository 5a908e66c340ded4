/*
 * Turns level samples into snore patterns and, once a pattern has lasted long enough, fires an
 * escalating stop action (vibration, a sound clip or a notification) chosen by an integer
 * preference. appendSample feeds the rhythm analyser, offerSample runs detection and lets the
 * event window decide its result, storeSample starts the pattern and fires actions, recordSample
 * ends it. The snoring flag links these calls: offerSample anchors phaseStartTime only while it is
 * false, storeSample sets it and recordSample clears it. Fired actions are debounced by sample
 * time.
 */
package app.snore2;

import app.billing2.SoundPlayer;
import app.billing2.Vibration;
import app.chart.DataSeries;
import app.notify.NotificationHelper;
import app.prefs.PreferenceStore;
import app.snore.SnoreEventWindow;
import app.snore.SnoreRhythmDetector;
import de.pelnevan.snorecontrol.R;
import store.Event;
import syvaro.LevelRecorder;
import syvaro.SyvaRoService2;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DebouncedSnoreStopDetector implements LevelRecorder {
	private static final Logger logger = Logger.getLogger(DebouncedSnoreStopDetector.class.getName());

	private final SyvaRoService2 context;
	private final SnoreRhythmDetector snoreAnalyser = new SnoreRhythmDetector();
	private final SnoreEventWindow phaseTracker = new SnoreEventWindow();

	private long minPatternCount;
	private long minPhaseDuration;
	/**
	 * Holds a DebouncedSnoreStopAction ordinal read from preferences; 0 means no action.
	 */
	private int stopAction = DebouncedSnoreStopAction.NO.ordinal();
	private boolean snoring;

	private long lastSnoreTime;
	private long phaseStartTime;
	private int eventCount;
	/**
	 * Escalation state for the current pattern: eventCount counts fired actions and vibrateMillis
	 * is 200 times it; recordSample resets both.
	 */
	private long vibrateMillis;

	/**
	 * Not a timestamp: 5000 right after an action fires and 0 after the next offerSample or
	 * storeSample call; only getSize exposes it.
	 */
	private long cooldownUntil = 0;
	/**
	 * Sample time of the last fired action; recordSample never resets it, so the gap of
	 * minEventInterval also spans patterns.
	 */
	private long lastEventTime = 0;
	private long minEventInterval = 10_000;

	public DebouncedSnoreStopDetector(final SyvaRoService2 context) {
		// reset only reads preferences and analyser configs, so it can run before context is
		// assigned.
		reset();
		this.context = context;
	}

	/**
	 * Saves on every call, stamped with wall-clock time rather than sample time; after the third
	 * action the comment reads "3,600".
	 */
	private void logStopEvent(final int type) {
		final Event event = new Event();

		event.setStatisticsId(context.getStats().getEventId());
		event.setType(type);
		event.setMilliseconds(System.currentTimeMillis());
		event.setComment(eventCount + "," + vibrateMillis);
		event.setLongValue(eventCount);
		context.getStorage().saveEvent(event);
	}

	@Override
	public void reset() {
		// Defaults: action 0, more than 2 tracker events and more than 60,000 of sample time
		// before an action may fire.
		stopAction = PreferenceStore.getInstance().getInt("snoreStop1", 0);
		minPatternCount = PreferenceStore.getInstance().getLong("snoreStopPatternCount1", 2);
		minPhaseDuration = PreferenceStore.getInstance().getLong("snoreStopMinTime", 1 * 60 * 1000);
		snoreAnalyser.loadConfig();
		phaseTracker.loadConfig();
	}

	@Override
	public long getFirstMillis() {
		// Reports the tracker's event count, not a time value.
		return phaseTracker.getEventCount();
	}

	@Override
	public DataSeries getSamples() {
		return snoreAnalyser.getSamples();
	}

	@Override
	public long getLastMillis() {

		return lastSnoreTime;
	}

	/**
	 * Analyse a recorded sample, return true if valid and relevant snore
	 * detected.
	 */
	@Override
	public boolean offerSample(final long samplesCount, final double value) {
		cooldownUntil = 0;
		// Detection runs over samples gathered by appendSample; this call's arguments are not
		// passed to it.
		final boolean bSnore = snoreAnalyser.detect();
		if (PreferenceStore.getInstance().getBoolean("saveSnoreAnalyseEvents", false)) {
			final Event event = new Event();

			event.setStatisticsId(context.getStats().getEventId());
			event.setType(10);
			event.setMilliseconds(samplesCount);
			event.setComment(snoreAnalyser.toString());
			event.setBooleanValue(bSnore);
			event.setLongValue(snoreAnalyser.getBaseTime());
			context.getStorage().saveEvent(event);
		}

		if (bSnore) {
			phaseTracker.addEvent(samplesCount, value);
			boolean bResult = false;

			if (phaseTracker.evaluate()) {
				// phaseStartTime moves with each passing evaluation until storeSample sets
				// snoring, then stays fixed for the pattern.
				if (!snoring) {
					phaseStartTime = samplesCount;
				}

				lastSnoreTime = samplesCount;
				bResult = true;
			}

			if (PreferenceStore.getInstance().getBoolean("saveEvents", false)) {
				final Event event = new Event();

				event.setStatisticsId(context.getStats().getEventId());
				event.setType(12);
				event.setMilliseconds(samplesCount);
				event.setComment(phaseTracker.toString());
				event.setBooleanValue(bSnore);
				event.setLongValue(phaseTracker.getEventCount());
				context.getStorage().saveEvent(event);
			}

			// True only when the tracker evaluation passes; a raw detection alone still returns
			// false.
			return bResult;
		}

		return false;
	}

	@Override
	public void storeSample(final long samplesCount, final double value) {
		cooldownUntil = 0;
		if (!snoring) { // first sample of pattern
			snoring = true;
			if (PreferenceStore.getInstance().getBoolean("saveSnoreEvents", false)) {
				final Event event = new Event();

				event.setStatisticsId(context.getStats().getEventId());
				event.setType(1);
				event.setMilliseconds(samplesCount);
				event.setBooleanValue(true);
				context.getStorage().saveEvent(event);
			}

			context.markRecordingPatternStart(samplesCount, value, snoreAnalyser.toString());
		}

		// Debounce: with lastEventTime at 20,000 and the interval 10,000, a call at 30,000 is
		// skipped and one at 30,001 may fire.
		if (stopAction != DebouncedSnoreStopAction.NO.ordinal() && samplesCount - lastEventTime > minEventInterval) {
			final long phaseCount = phaseTracker.getEventCount();
			final long phaseDuration = samplesCount - phaseStartTime;

			// Both checks are strict, so with defaults the tracker needs at least 3 events and the
			// pattern more than 60,000 since phaseStartTime.
			if (phaseCount > minPatternCount && phaseDuration > minPhaseDuration) {
				int type = 40;

				// First action: vibration 200, volume 10; fifth: 1,000 and 50; from the tenth the
				// volume stays 100 while vibration keeps growing.
				eventCount++;
				vibrateMillis = 200 * eventCount;
				float fVolume = 10 * eventCount;

				if (fVolume > 100) {
					fVolume = 100;
				}

				if (stopAction == DebouncedSnoreStopAction.VIBRATE.ordinal()) {
					Vibration.vibrate2(context.getContext(), vibrateMillis);
				} else if (stopAction == DebouncedSnoreStopAction.PLAY_SOUND.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.do_not_snore, fVolume);
					type = 41;
				} else if (stopAction == DebouncedSnoreStopAction.ANDIS_GIRLFRIND.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.andis_girlfriend, fVolume);
					type = 41;
				} else if (stopAction == DebouncedSnoreStopAction.BIRGITS_BOYFRIEND.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.birgits_boyfriend, fVolume);
					type = 41;
				} else if (stopAction == DebouncedSnoreStopAction.RING.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.ring, fVolume);
					type = 41;
				} else if (stopAction == DebouncedSnoreStopAction.PLOPP.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.plopp3, fVolume);
					type = 41;
				} else if (stopAction == DebouncedSnoreStopAction.BANG.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.bang, fVolume);
					type = 41;
				} else if (stopAction == SnoreStopDetector.SnoreStopAction.NOTIFICATION.ordinal()) {
					NotificationHelper.notifySnoreStop(context.getContext().getApplicationContext(), R.drawable.ic_stat_notify_running,
							context.getContext().getString(R.string.snore_detected_event), 
							context.getContext().getApplicationContext().getString(R.string.channel_description_snore_stop) + "(" + NotificationHelper.getNotifyCount() + ")");
					type = 42;
				}

				// Restarts the debounce gap from this sample and raises the cooldown signal read
				// by getSize.
				lastEventTime = samplesCount; // Cooldown neu starten!
				cooldownUntil = 5000;
				logStopEvent(type);
				logger.log(Level.INFO, "Snore stop event fired " + stopAction);
			}
		}
	}

	@Override
	public long getSize() {
		return cooldownUntil;
	}

	@Override
	public void appendSample(final long samplesCount, final double value) {
		snoreAnalyser.addSample(samplesCount, value);
	}

	@Override
	public long getSpanMillis() {
		// Returns the analyser's sample count, not a time span.
		return snoreAnalyser.getSampleCount();
	}

	@Override
	public void recordSample(final long samplesCount, final double value) {
		// Acts only if storeSample started a pattern, so repeated calls do nothing.
		if (snoring) {
			snoring = false;
			phaseTracker.clear();

			context.onPatternEnd(samplesCount);

			if (PreferenceStore.getInstance().getBoolean("saveEvents", false)) {
				final Event event = new Event();

				event.setStatisticsId(context.getStats().getEventId());
				event.setType(2);
				event.setMilliseconds(samplesCount);
				event.setBooleanValue(true);
				event.setComment(eventCount + " " + vibrateMillis);
				context.getStorage().saveEvent(event);
			}

			eventCount = 0;
			lastSnoreTime = 0;
			phaseStartTime = 0;
		}
	}

	/**
	 * Order fixes the ordinals stored in the snoreStop1 preference, so new values belong at the
	 * end.
	 */
	public enum DebouncedSnoreStopAction {
		NO, VIBRATE, PLAY_SOUND, ANDIS_GIRLFRIND, BIRGITS_BOYFRIEND, RING, PLOPP, BANG
	}
}
