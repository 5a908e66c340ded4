package de.pelnevan.snorecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.pelnevan.syvaro.UsageRecord;
import de.pelnevan.snorecontrol.R;
import de.pelnevan.snorecontrol.data.SessionStore;
import de.pelnevan.tools.DurationUtils;
import de.pelnevan.tools.notification.NotificationHelper;

import java.text.DecimalFormat;

/**
 * Receiver for ACTION_BOOT_COMPLETED and ACTION_MY_PACKAGE_REPLACED
 */
public class BootAndUpdateReceiver extends BroadcastReceiver {

    /**
     * integer formatter
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("0");

    /**
     * Construct
     */
    public BootAndUpdateReceiver() {
    }

    /**
     * Show a notification about usage
     *
     * @param context Context
     */
    private void showUsageReminder(Context context) {
        // Without a recorded usage there is nothing to measure from, so no reminder is shown.
        final UsageRecord usageRecord = SessionStore.getInstance().getLastUsage();
        if (usageRecord != null) {
            final long msSinceLastUsage = System.currentTimeMillis() - usageRecord.getTimestamp();
            // 14 days in ms: 14 * 24 * 60 * 60 * 1000 = 1,209,600,000. The L suffix keeps the
            // product in long arithmetic.
            if (msSinceLastUsage > 14 * 24 * 60 * 60L * 1000) {
                final long days = DurationUtils.toDays(msSinceLastUsage);
                final long hours = DurationUtils.toHours(msSinceLastUsage);
                final String hint = String.format(context.getResources().getString(R.string.hint_usage), days);
                // Id 87626 differs from the periodic reminder's id, so
                // PeriodicTaskReceiver.dismissNotification does not cancel this notification.
                NotificationHelper.showNotification(context, context.getPackageName(), hint, context.getString(R.string.app_name), 87626);
            }
        }
    }

    /**
     * Handle boot and package replacement actions
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final boolean isBootIntent = action.equals(Intent.ACTION_BOOT_COMPLETED);
        final boolean isAppReplaceIntent = action.equals(Intent.ACTION_MY_PACKAGE_REPLACED);
        // Only a package replacement shows the reminder; a boot broadcast is accepted but does
        // nothing here.
        if (!isBootIntent && isAppReplaceIntent) {
            showUsageReminder(context);
        }
    }
}
