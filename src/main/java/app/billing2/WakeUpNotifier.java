/*
 * Posts a warning notification that launches the app. It passes the reason and the wake-up time as
 * HH:MM (7 and 5 give 07:05) to NotificationHelper, together with the warning channel's name.
 */
package app.billing2;

import android.content.Context;

import java.util.Locale;

import app.notify.NotificationHelper;

/**
 * Tells the user, in wake-up mode, that the night's recording ended early, with the wake-up time.
 */
public abstract class WakeUpNotifier {

    public static void showAlert(Context context, String reason, int hours, int minutes) {
        // Locale.US keeps the digits ASCII whatever the device language.
        NotificationHelper.notifyWithLaunch(context, context.getPackageName(), reason,
                String.format(Locale.US, "%02d:%02d", hours, minutes), 4, "WARNING",
                context.getString(StringIds2.channelWarning));
    }
}
