/*
 * Bound service that owns the recording controller. onCreate obtains the controller, hands it the
 * statistics database, registers it for preference changes and sets its tag and name. Clients bind
 * and reach the controller through LocalBinder.getService() and then getController(). If the
 * controller is still busy in onDestroy, the service records an "#E4" error event, saves the stats
 * and posts a notification. The memory callbacks only log, and onStartCommand returns
 * START_NOT_STICKY, so the system does not recreate the service after killing it.
 */
package de.pelnevan.snorecontrol.services;

import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.billing2.SystemDiagnostics;
import app.notify.NotificationHelper;
import app.prefs.AppPreferences;
import app.sleep.xml.StatisticsDatabase;
import store.StatisticsStore;

import de.pelnevan.snorecontrol.R;

import syvaro.SyvaRoService2;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A service holding the recording controller.
 * 
 */
public class SnoreClockAndroidService extends Service implements ComponentCallbacks2 {

	/** The log. */
	private static final Logger logger = Logger.getLogger(SnoreClockAndroidService.class.getName());

	/** The controller. */
	private SyvaRoService2 controller = null;

	/** The binder handed to clients. */
	private final IBinder binder = new LocalBinder();

	/** Flag to know of this object is bound. */
	private boolean bound = true;

	/**
	 * Returns the controller.
	 * 
	 * @return the controller
	 */
	public SyvaRoService2 getController() {
		return controller;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(final Intent intent) {
		// Every client receives the same LocalBinder, which hands out this service instance
		// directly.
		return binder;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// The controller comes from a getInstance factory given this service. Whether other code
		// shares it depends on that factory.
		controller = SyvaRoService2.getInstance(this);

        // Same database name and version as the update receiver opens, so both read the same
        // statistics.
        StatisticsStore storage = StatisticsDatabase.open(this, "snorecontrol.db", 37);
        controller.setStorage(storage);

        // Registers the controller with AppPreferences so it is told about preference changes.
        AppPreferences.registerListener(this, controller);
		controller.setTag(this.getApplication().getPackageName());
		controller.setName(SnoreClockAndroidService.class.getName());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// onCreate sets controller before onDestroy can run, so it is not null here.
		if (controller.isBusy()) {
            // mark stats as aborted / canceled
            SystemDiagnostics.recordErrorEvent(controller.getStorage(), controller.getStats().getEventId(), "#E4");
			// Saved after the error event is recorded, so the stored stats reflect the aborted
			// recording.
			controller.saveStats();

            String msgTitle = "Destroy";
            String msgText = "Service destroyed while recording ";
            NotificationHelper.notifyWithLaunch(this, getPackageName(), msgTitle, msgText, (int) System.currentTimeMillis(), "ERROR" , getResources().getString(R.string.error));
		}

		super.onDestroy();
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Each figure is divided by 1048576 (bytes per MiB) using integer division. For example,
        // 3,500,000 free bytes is logged as 3MB.
        long freeMemory = Runtime.getRuntime().freeMemory() / 1048576L;// Bytes bis MB
        long totalMemory = Runtime.getRuntime().totalMemory() / 1048576L;
        long maxMemory = Runtime.getRuntime().maxMemory() / 1048576L;

        logger.log(Level.WARNING, "MemoryMonitor onTrimMemory:  | free=" + freeMemory + "MB, total=" + totalMemory + "MB, max=" + maxMemory + "MB");
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onRebind(android.content.Intent)
	 */
	@Override
	public void onRebind(final Intent intent) {
		bound = false;
		super.onRebind(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Not sticky: if the process is killed, the service is not restarted until a client binds
		// again.
		return START_NOT_STICKY;
	}

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        String levelText;
        Level logLevel = Level.INFO;

        // Maps the trim level to a text and a log level. RUNNING_LOW, RUNNING_CRITICAL and
        // COMPLETE log at WARNING, the other named levels at INFO, and any unlisted level logs its
        // number.
        switch (level) {
            case TRIM_MEMORY_RUNNING_LOW:
                levelText = "RUNNING_LOW – system is running low on memory while app is running";
                logLevel = Level.WARNING;
                break;

            case TRIM_MEMORY_RUNNING_CRITICAL:
                levelText = "RUNNING_CRITICAL – system is running very low on memory, app may be killed soon";
                logLevel = Level.WARNING;
                break;

            case TRIM_MEMORY_UI_HIDDEN:
                levelText = "UI_HIDDEN – app’s UI is hidden, expected when user leaves app";
                break;

            case TRIM_MEMORY_BACKGROUND:
                levelText = "BACKGROUND – app is no longer visible, system may reclaim memory";
                break;

            case TRIM_MEMORY_COMPLETE:
                levelText = "COMPLETE – app is in background and at risk of termination";
                logLevel = Level.WARNING;
                break;

            default:
                levelText = "Level=" + level;
                break;
        }

        // The heap text from SystemDiagnostics is appended, so every trim entry also records the
        // memory state.
        String heapInfo = SystemDiagnostics.getMemoryStateText(this);

        logger.log(logLevel, "MemoryMonitor onTrimMemory: " + levelText + " " + heapInfo);
    }

    @Override
	public boolean onUnbind(final Intent intent) {
		bound = false;
		return super.onUnbind(intent);
	}

	/**
	 * The Class LocalBinder.
	 */
	public class LocalBinder extends Binder {

		/**
		 * Gets the service.
		 * 
		 * @return this service
		 */
		public SnoreClockAndroidService getService() {
			// Returns the outer service instance, which gives a bound client in the same process
			// direct access to getController.
			return SnoreClockAndroidService.this;
		}
	}
}
