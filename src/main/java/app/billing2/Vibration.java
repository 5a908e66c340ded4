/*
 * Vibrates the device once for the given number of milliseconds, using the system vibrator
 * service.
 */
package app.billing2;

import android.content.Context;
import android.os.Vibrator;

public abstract class Vibration {
    public static void vibrate2(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
