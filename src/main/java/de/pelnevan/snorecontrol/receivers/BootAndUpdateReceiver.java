/*
 * When the app's package has been replaced, posts a reminder notification if the newest statistics
 * record started more than two weeks ago. onReceive picks the case from the intent action, and
 * showUsageReminder reads the latest record from StatisticsDatabase and builds the hint text.
 */
package de.pelnevan.snorecontrol.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.billing2.StringIds2;
import app.notify.NotificationHelper;
import app.sleep.xml.StatisticsDatabase;
import syvaro.EventSummary;
import de.pelnevan.snorecontrol.R;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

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
        final EventSummary usageRecord = StatisticsDatabase.getInstance().getLatestStatistics();
        // With no statistics record yet, no reminder is shown.
        if (usageRecord != null) {
            final long msSinceLastUsage = System.currentTimeMillis() - usageRecord.getStartMillis();
            // 14 * 24 * 60 * 60 * 1000 is 1,209,600,000 ms, or fourteen days; the long literal
            // keeps the product in long arithmetic.
            if (msSinceLastUsage > 14 * 24 * 60 * 60L * 1000) {
                final long days = TimeUnit.MILLISECONDS.toDays(msSinceLastUsage);
                final long hours = TimeUnit.MILLISECONDS.toHours(msSinceLastUsage);
                // hint_usage receives whole days, because toDays truncates: a record 20.5 days old
                // gives 20.
                final String hint = String.format(context.getResources().getString(R.string.hint_usage), days);
                NotificationHelper.notifyWithLaunch(context, context.getPackageName(), context.getString(R.string.app_name), hint, 87626, "HINT", context.getString(StringIds2.channelHint));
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
        // Only ACTION_MY_PACKAGE_REPLACED leads to the reminder; a boot broadcast is received but
        // does nothing here.
        if (!isBootIntent && isAppReplaceIntent) {
            showUsageReminder(context);
        }
    }
}
