/*
 * Turns level samples into snore patterns and fires an escalating stop action on each storeSample
 * call once a pattern has enough tracker events and duration. appendSample feeds the peak-based
 * analyser, offerSample runs its detection and lets the event window decide the result,
 * storeSample starts the pattern and fires or logs the phase, and recordSample ends the pattern
 * and clears escalation. The snoring flag ties them: offerSample anchors phaseStartTime only while
 * it is false, storeSample sets it and recordSample clears it.
 */
package app.snore2;

import app.billing2.SoundPlayer;
import app.billing2.Vibration;
import app.chart.DataSeries;
import app.notify.NotificationHelper;
import app.prefs.PreferenceStore;
import app.snore.SnoreDetector;
import app.snore.SnoreEventWindow;
import de.pelnevan.snorecontrol.R;
import store.Event;
import syvaro.LevelRecorder;
import syvaro.SyvaRoService2;

public class SnoreStopDetector implements LevelRecorder {
	private final SyvaRoService2 context;
	private final SnoreDetector snoreAnalyser = new SnoreDetector();
	private final SnoreEventWindow phaseTracker = new SnoreEventWindow();

	private long minPatternCount;
	private long minPhaseDuration;
	/**
	 * SnoreStopAction ordinal from the snoreStop1 preference; 0 means no action, 8 a notification.
	 */
	private int stopAction = SnoreStopAction.NO.ordinal();
	private boolean snoring;

	/**
	 * Not a timestamp: 5000 right after an action fires, 0 after the next offerSample or
	 * storeSample; read through getSize.
	 */
	private long cooldownUntil = 0;

	private long lastSnoreTime;
	private long phaseStartTime;
	/**
	 * eventCount counts actions fired in the current pattern and drives escalation; vibrateMillis
	 * is 200 times it; recordSample resets both.
	 */
	private int eventCount;
	private long vibrateMillis;

	public SnoreStopDetector(final SyvaRoService2 context) {
		// reset touches only preferences and analyser configs, so it may run before context is
		// set.
		reset();
		this.context = context;
	}

	/**
	 * Saves only when saveSnoreStopEvents is on, stamped with wall-clock time; after the second
	 * action the comment reads "2,400".
	 */
	private void logStopEvent(final int type) {
		if (PreferenceStore.getInstance().getBoolean("saveSnoreStopEvents", false)) {
			final Event event = new Event();

			event.setStatisticsId(context.getStats().getEventId());
			event.setType(type);
			event.setMilliseconds(System.currentTimeMillis());
			event.setComment(eventCount + "," + vibrateMillis);
			event.setLongValue(eventCount);
			context.getStorage().saveEvent(event);
		}
	}

	/**
	 * Type 30 record written while thresholds are unmet, holding the observed and required count
	 * and duration, so stored data shows how far the pattern was from firing.
	 */
	private void logPhaseEvent(final long phaseCount, final long phaseDuration) {
		if (PreferenceStore.getInstance().getBoolean("saveSnoreStopEvents", false)) {
			final Event event = new Event();

			event.setStatisticsId(context.getStats().getEventId());
			event.setType(30);
			event.setMilliseconds(System.currentTimeMillis());
			event.setComment(phaseCount + "," + minPatternCount + "," + phaseDuration + "," + "," + minPhaseDuration);
			event.setLongValue(eventCount);
			context.getStorage().saveEvent(event);
		}
	}

	@Override
	public void reset() {
		stopAction = PreferenceStore.getInstance().getInt("snoreStop1", 0);
		minPatternCount = PreferenceStore.getInstance().getLong("snoreStopPatternCount1", 2);
		// Defaults: no action, more than 2 tracker events and more than 60,000 of sample time.
		minPhaseDuration = PreferenceStore.getInstance().getLong("snoreStopMinTime", 1 * 60 * 1000);
		snoreAnalyser.loadConfig();
		phaseTracker.loadConfig();
	}

	@Override
	public long getFirstMillis() {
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
		// Detection uses samples gathered by appendSample, not this call's arguments.
		final boolean bSnore = snoreAnalyser.detect();
		if (PreferenceStore.getInstance().getBoolean("saveSnoreAnalyseEvents", false)) {
			final Event event = new Event();

			event.setStatisticsId(context.getStats().getEventId());
			event.setType(10);
			event.setMilliseconds(samplesCount);
			event.setComment(snoreAnalyser.toString());
			event.setBooleanValue(bSnore);
			// The analysis event stores the analyser's peak count as its long value.
			event.setLongValue(snoreAnalyser.getPeakCount());
			context.getStorage().saveEvent(event);
		}

		if (bSnore) {
			phaseTracker.addEvent(samplesCount, value);
			boolean bResult = false;

			if (phaseTracker.evaluate()) {
				// phaseStartTime follows each passing evaluation until storeSample sets snoring,
				// then stays fixed for the pattern.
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

		// No debounce: once both thresholds hold, every further storeSample call in the pattern
		// fires again and escalates.
		if (stopAction != SnoreStopAction.NO.ordinal()) {
			final long phaseCount = phaseTracker.getEventCount();
			final long phaseDuration = samplesCount - phaseStartTime;

			// Strict checks: with defaults at least 3 tracker events and more than 60,000 since
			// phaseStartTime.
			if (phaseCount > minPatternCount && phaseDuration > minPhaseDuration) {
				int type = 40;

				eventCount++;
				vibrateMillis = 200 * eventCount;
				// Volume goes 25, 50, 75, then stays capped at 100 from the fourth action, while
				// vibration length keeps growing by 200 per action.
				float fVolume = 25 * eventCount;

				if (fVolume > 100) {
					fVolume = 100;
				}

				// VIBRATE leaves type 40, sounds log 41, the notification 42; values above 8 fire
				// nothing but still log 40.
				if (stopAction == SnoreStopAction.VIBRATE.ordinal()) {
					Vibration.vibrate2(context.getContext(), vibrateMillis);
				} else if (stopAction == SnoreStopAction.PLAY_SOUND.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.do_not_snore, fVolume);
					type = 41;
				} else if (stopAction == SnoreStopAction.ANDIS_GIRLFRIND.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.andis_girlfriend, fVolume);
					type = 41;
				} else if (stopAction == SnoreStopAction.BIRGITS_BOYFRIEND.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.birgits_boyfriend, fVolume);
					type = 41;
				} else if (stopAction == SnoreStopAction.RING.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.ring, fVolume);
					type = 41;
				} else if (stopAction == SnoreStopAction.PLOPP.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.plopp3, fVolume);
					type = 41;
				} else if (stopAction == SnoreStopAction.BANG.ordinal()) {
					SoundPlayer.getInstance().play(context.getContext(), R.raw.bang, fVolume);
					type = 41;
				} else if (stopAction == SnoreStopAction.NOTIFICATION.ordinal()) {
					NotificationHelper.notifySnoreStop(context.getContext().getApplicationContext(), R.drawable.ic_stat_notify_running,
							context.getContext().getString(R.string.snore_detected_event), 
							context.getContext().getApplicationContext().getString(R.string.channel_description_snore_stop) + "(" + NotificationHelper.getNotifyCount() + ")");
					type = 42;
				}

				cooldownUntil = 5000;
				logStopEvent(type);
			} else {
				// Below threshold nothing fires; only the phase state is logged.
				logPhaseEvent(phaseCount, phaseDuration);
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
		return snoreAnalyser.getSampleCount();
	}

	@Override
	public void recordSample(final long samplesCount, final double value) {
		// Acts only if storeSample started a pattern; repeated calls do nothing.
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
	 * Order fixes the ordinals stored in snoreStop1, and the other detector also tests
	 * NOTIFICATION's ordinal, so new values belong at the end.
	 */
	public enum SnoreStopAction {
		NO, VIBRATE, PLAY_SOUND, ANDIS_GIRLFRIND, BIRGITS_BOYFRIEND, RING, PLOPP, BANG, NOTIFICATION
	}
}
