package syvaro;

import android.app.Service;
import android.content.Intent;
import android.os.PowerManager;

import app.billing2.ExceptionUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.billing2.StringIds2;
import app.chart.MemorySeries;
import app.notify.NotificationHelper;
import app.prefs.PreferenceStore;
import audio.AudioRecorder;
import audio.PlaybackController;
import de.pelnevan.tools.activities.AskForHelpActivity;
import errors.RecorderException;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Service that sets up the audio recording and does the recording.
 * 
 */
public class SyvaRoService {

	private static final Logger logger = Logger.getLogger(SyvaRoService.class.getName());

	public static String ACTION_MEASUREMENT_STARTED = "com.example.syvaro.NoiseCalibrationService.NOISE_MEASUREMENT_STARTED";
	public static String ACTION_MEASUREMENT_STOPPED = "com.example.syvaro.NoiseCalibrationService.NOISE_MEASUREMENT_STOPPED";

	private final Service service;

	/** if the recording thread must be stopped */
	private boolean stopped = true;

	/** the last level after calibration */
	private double calibratedDb;
	/** the last amplitude read */
	private double amplitude;
	private double calibrationValue;
	private final MemorySeries shortTermWindow = new MemorySeries("Noise Data Short Time", 1000L);

	private long sampleCount = 0;
	/** samples counted in the last completed one second window */
	private long previousWindowCount = 0;
	/**
	 * Counts samples with a positive amplitude since windowStartMillis.
	 */
	private long windowCount = 0;
    /**
     * Starts at 0, so the first positive sample always opens a new window.
     */
    private long windowStartMillis;

    /** correction values indexed by the rounded level in dB */
	private double[] calibrationTable = new double[141];

	/**
	 * Loops until stopped is true. The calibration value is read from preferences once, when the
	 * task starts.
	 */
	private final Runnable recordingTask = new Runnable() {

		@Override
    public void run() {
      broadcast(buildStartIntent());
      calibrationValue = PreferenceStore.getInstance().getDouble("calibrationValue", 0.0);
      try {
        // loop that does the recording and broadcasts the levels
        while (!stopped) {
        	long sampleMillis = System.currentTimeMillis();
          amplitude = readLevel();
          rawDb = toDecibels(amplitude);

        	// A zero amplitude is not counted or added to the window. Its levels are broadcast as
        	// 0.
        	if (amplitude > 0.0) {
            sampleCount++;
            windowCount++;

            // subtract the calibration value
          	calibratedDb = lookupCorrection(rawDb, calibrationTable, false);
          	calibratedDb = subtractCalibration(rawDb, calibrationValue, false);

            // count the samples per 1 second window
            if (sampleMillis - windowStartMillis > 1000) {
            	// The sample that closes a window was already counted, so it belongs to the
            	// finished window. The test is strictly greater than 1000 ms.
            	previousWindowCount = windowCount;
              windowCount = 0;
              windowStartMillis = sampleMillis;
            }
            shortTermWindow.add(calibratedDb, sampleMillis);
            
            // publish values
            broadcast(buildDetectedIntent(calibratedDb, amplitude, rawDb));

          }
          else {
            broadcast(buildDetectedIntent(0.0, amplitude, 0.0));
        	}
        	// finally sleep
          Thread.sleep(sleepIntervalMillis);
        }
     }
		  catch (InterruptedException e) {
			// An interrupt ends the loop, logs the error and posts an error notification.
			logger.logp(Level.SEVERE, "SyvaRoService", "mDelayRecordingTask.run", e.getMessage(), ExceptionUtils.getStackTraceReport(e));
  		NotificationHelper.notifyError(service, e, "Exception", e.getMessage(), AskForHelpActivity.class, "ERROR", service.getResources().getString(StringIds2.error_notification_text));
			}
		  finally {
				// Runs on every exit from the loop, both after a normal stop and after an
				// interrupt.
				finishRecording();
    	}
	 }

  };
  /**
   * Level in dB is 20 * log10(amplitude); for example, amplitude 1000 gives 60.0. Zero maps to 1.0
   * instead of negative infinity. Amplitudes below 1 give negative levels.
   */
  private static double toDecibels(final double amplitude) {
		return amplitude == 0.0 ? 1.0 : 20.0 * Math.log10(amplitude / 1.0);
  }

	/**
	 * Subtracts the calibration value. A result at or below zero resets the stored calibration value
	 * unless {@code isActive} is set.
	 */
	private double subtractCalibration(final double value, final double calibrationValue, final boolean isActive) {
		double result = value - calibrationValue;
		// Results are clamped to 0; for example, 40 - 45 gives 0.0.
		if (result <= 0) {
			result = 0.0d;
			if (!isActive) {
			PreferenceStore.getInstance().put(service, "calibrationValue", result);
			}
		}
		return result;
	}
	
	/**
	 * Pause between samples, so the loop reads about four levels per second.
	 */
	private final long sleepIntervalMillis = 250L;
	private final AudioRecorder levelMeter = new AudioRecorder();
	private double rawDb;

	/**
	 * Subtracts the correction value found for the rounded level.
	 */
	private double lookupCorrection(final double value, final double[] calibrationTable, final boolean isActive) {
		// Rounds half up; for example, 60.4 uses index 60 and 60.5 uses index 61.
		final int index = (int) Math.floor(0.5 + value);
		return value - calibrationTable[index];
	}

	/**
	 * The AMPLITUDE extra gets originDb, which the recording loop passes the raw amplitude.
	 * DB_ORIGIN gets the uncalibrated level.
	 */
	private Intent buildDetectedIntent(final double calibratedDb, double originDb, double rawDb) {
		Intent intent = new Intent("com.example.syvaro.NoiseCalibrationService.NOISE_DETECTED");
		intent.putExtra("DB", calibratedDb);
		intent.putExtra("DB_ORIGIN", rawDb);
		intent.putExtra("AMPLITUDE", originDb);
		return intent;
	}

	private Intent buildStartIntent() {
		Intent startIntent = new Intent(ACTION_MEASUREMENT_STARTED);
		startIntent.putExtra("StartTime", System.currentTimeMillis());
		return startIntent;
	}
	private Intent buildStopIntent() {
		Intent stopIntent = new Intent(ACTION_MEASUREMENT_STOPPED);
		stopIntent.putExtra("StopTime", System.currentTimeMillis());
		return stopIntent;
	}

	private double readLevel() {
		return levelMeter.getAmplitude();
	}

	private void broadcast(final Intent intent) {
		LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
	}

	/**
	 * Stops the recording and the foreground notification, then stops the service.
	 */
	private void finishRecording() {
		levelMeter.stopRecording();
		// Needs the tag given to setTag; without it, null is passed.
		NotificationHelper.stopForeground(service, this.tag);
		broadcast(buildStopIntent());
		service.stopSelf();
	}

  public SyvaRoService(final Service service) {
    super();
    this.service = service;

	}

  /**
   * The wake lock is cleared after release, so a second call does not release it again.
   */
  public void release() {
	  if (levelMeter != null) {
		levelMeter.release();
	  }
	PlaybackController.getInstance(service).release();
    if (this.wakeLock != null) {
      this.wakeLock.release();
	    this.wakeLock = null;
    }
  }

  /**
   * Opens the microphone and runs the level loop on its own thread until requestStop.
   */
  public void start() throws RecorderException, IOException {
    levelMeter.startListening();
    stopped = false;
    new Thread(recordingTask, "NoiseMeasure").start();
  }

  public void setTag(final String tag) {
  	this.tag = tag;
  }
  
  /**
   * Only sets the flag. The loop ends after its current sleep, up to 250 ms later.
   */
  public void requestStop() {
      stopped = true;
  }
  
  private String tag;
  private PowerManager.WakeLock wakeLock;

}
