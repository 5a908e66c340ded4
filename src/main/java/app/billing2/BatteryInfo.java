/*
 * Reads the battery state on demand, with nothing cached. Level and charging come from the
 * BatteryManager system service, and plugged-in comes from the last battery broadcast.
 */
package app.billing2;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery's state: charge level in percent, charging, and plugged in.
 */
public abstract class BatteryInfo {

    public static int getBatteryLevel(Context context) {
        return batteryManager(context).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    public static boolean isCharging(Context context) {
        return batteryManager(context).isCharging();
    }

    /**
     * Read from the sticky battery broadcast; without one, not plugged in.
     */
    public static boolean isPluggedIn(Context context) {
        final Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // EXTRA_PLUGGED is 0 on battery and any other value names a power source; a missing extra
        // also reads as 0, so it counts as unplugged.
        return status != null && status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    private static BatteryManager batteryManager(Context context) {
        return (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }
}
