/*
 * Creates and releases partial wake locks that keep the CPU running, each with an automatic
 * timeout. acquire builds a lock only when the caller passes null; otherwise it hands back the
 * caller's lock untouched. release returns null so callers can store the result back into their
 * own field. The static acquiredAt and timeoutMillis hold the values from the most recent
 * acquisition, shared by every lock this class creates.
 */
package app.billing2;

import android.content.Context;
import android.os.PowerManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class WakeLocks {
    private static final Logger logger = Logger.getLogger(WakeLocks.class.getName());
    /**
     * Static fields hold the acquisition time and timeout of the latest lock, which each new lock
     * overwrites.
     */
    private static long acquiredAt = 0;
    private static long timeoutMillis = 0;

    public static PowerManager.WakeLock acquire(
            Context context, String lockName,
            PowerManager.WakeLock wakeLock, long inactivityTimeoutMillis) {

        // A non-null lock is returned unchanged without being reacquired, so repeated calls do not
        // stack acquisitions.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, lockName);
            // Without reference counting, a single release frees the lock however many times it
            // was acquired.
            wakeLock.setReferenceCounted(false);

            long timeout;
            if (inactivityTimeoutMillis == 0) {
                // A zero inactivity timeout falls back to 12 hours, which is 43,200,000 ms.
                timeout = 12 * 60 * 60 * 1000;
            } else {
                // Adds a ten-second margin: an inactivity timeout of 60,000 ms gives a lock
                // timeout of 70,000 ms.
                timeout = inactivityTimeoutMillis + 10 * 1000;
            }
            timeoutMillis = timeout;
            // The lock releases itself once the timeout passes, even if release is never called.
            wakeLock.acquire(timeout);
            acquiredAt = System.currentTimeMillis();

            String msg = String.format("wake lock acquired with timeout %d %s", timeout, wakeLock.toString());
            logger.log(Level.INFO, msg);
        }

        return wakeLock;
    }

    public static PowerManager.WakeLock release(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                String msg = "release wake lock " + wakeLock.toString();
                logger.log(Level.INFO, msg);
            } else {
                String msg = "wake lock already released " + wakeLock.toString();
                logger.log(Level.WARNING, msg);
            }
            // release is called whether or not the lock is still held; the held check above only
            // changes the log level.
            wakeLock.release();
            // Returns null so the caller can drop its reference in one assignment.
            wakeLock = null;
        } else {
            logger.log(Level.WARNING, "wake lock already null");
        }
        return wakeLock;
    }
}
