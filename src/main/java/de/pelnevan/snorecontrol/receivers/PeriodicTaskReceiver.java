/*
 * Runs a once-a-day alarm that posts a usage reminder when the newest statistics record started
 * more than two weeks ago, at most once a week unless a network connection is present.
 * scheduleHeartBeat registers an inexact daily broadcast to this receiver with the heart-beat
 * action, and onReceive routes that broadcast through onHeartBeat to showUsageReminder.
 * Battery-low and battery-okay broadcasts switch the shared "backgroundService" preference and
 * cancel or reschedule the alarm, and scheduleHeartBeat reads that preference back. The
 * "usageReminderShown" preference holds the time of the last reminder.
 */
package de.pelnevan.snorecontrol.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.billing2.StringIds2;
import app.billing2.SystemDiagnostics;
import app.notify.NotificationHelper;
import app.sleep.xml.StatisticsDatabase;
import syvaro.EventSummary;
import de.pelnevan.snorecontrol.R;

import java.util.concurrent.TimeUnit;

/**
 * Receiver for a periodic task of once a day
 * |br| It first checks if the usage of the app is older than two weeks and makes a usage reminder if so.
 */
public class PeriodicTaskReceiver extends BroadcastReceiver {

    /**
     * Dismiss the usage reminder
     *
     * @param context Context
     */
    public static void dismissNotification(final Context context) {
        // Must stay equal to the id passed to notifyWithLaunch in showUsageReminder, or this
        // cancels nothing.
        NotificationHelper.cancelNotification(context, 987445112);
    }

    /**
     * Show a notification about usage
     *
     * @param context Context
     */
    private void showUsageReminder(Context context) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // With a network connection the stored reminder time is reset to 0, so the one-week
            // check below passes on every such heart beat.
            if (SystemDiagnostics.hasNetworkConnection(context)) {
                prefs.edit().putLong("usageReminderShown", 0).apply();
            }
            long lastReminderShown = prefs.getLong("usageReminderShown", 0);
            // 604,800,000 ms is seven days, so if a reminder was shown six days ago, the method
            // stops here.
            if (lastReminderShown < System.currentTimeMillis() - 604800000L) {
                final EventSummary usageRecord = StatisticsDatabase.getInstance().getLatestStatistics();
                if (usageRecord != null) {
                    // Holds the record's start time in epoch milliseconds; the 1,209,600,000 ms
                    // below is fourteen days.
                    final long msSinceLastUsage = usageRecord.getStartMillis();
                    if (msSinceLastUsage < System.currentTimeMillis() - 1209600000L) {
                        // A record that started 20 days ago gives days = 20 in the hint text.
                        final long days = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - msSinceLastUsage);
                        final String hint = String.format(context.getString(R.string.hint_usage), days);
                        NotificationHelper.notifyWithLaunch(context, context.getPackageName(), context.getString(R.string.app_name), hint, 987445112, "HINT", context.getString(StringIds2.channelHint));
                        // The time is stored only after a reminder is posted, so a check that
                        // finds recent usage does not restart the week.
                        prefs.edit().putLong("usageReminderShown", System.currentTimeMillis()).apply();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure from the preferences, database or notification calls is only logged, and
            // the heart beat ends.
            Log.d("PeriodicTaskReceiver", e.getMessage());
        }
    }

    /**
     * Do some heart beat stuff
     *
     * @param context Context
     */
    private void onHeartBeat(Context context) {
        showUsageReminder(context);
    }

    /**
     * Schedule the hear beat
     *
     * @param context Context
     */
    public void scheduleHeartBeat(Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean isBackgroundServicePermitted = prefs.getBoolean("backgroundService", true);
        // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this only tests
        // whether a matching one already exists; the class, action and request code 0 must equal
        // those used below for the match to work.
        final boolean isScheduled = PendingIntent.getBroadcast(context, 0, new Intent(context, PeriodicTaskReceiver.class).setAction("de.pelnevan.snorecontrol.PERIODIC_TASK_HEART_BEAT"), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;

        if (isBackgroundServicePermitted && !isScheduled) {
            final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent intent = new Intent(context, PeriodicTaskReceiver.class);
            intent.setAction("de.pelnevan.snorecontrol.PERIODIC_TASK_HEART_BEAT");
            PendingIntent p = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            // The first run is due right away on the elapsed-realtime clock, then about every 24
            // hours; the WAKEUP type lets it fire while the device sleeps.
            am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 24 * 60 * 60L * 1000, p);
        }
    }

    /**
     * Cancel the heart beat
     *
     * @param context Context
     */
    public void cancelHeartBeat(Context context) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, PeriodicTaskReceiver.class);
        intent.setAction("de.pelnevan.snorecontrol.PERIODIC_TASK_HEART_BEAT");
        // Built the same way as in scheduleHeartBeat so it matches the registered alarm.
        PendingIntent p = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        am.cancel(p);
        // Cancelling the PendingIntent itself makes the FLAG_NO_CREATE lookup in scheduleHeartBeat
        // return null, so a later schedule registers a new alarm.
        p.cancel();
    }

    /**
     * Receive broadcasts
     *
     * @param context Context
     * @param intent  Intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored.
        if (!TextUtils.isEmpty(intent.getAction())) {
            final Context appContext = context.getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                prefs.edit().putBoolean("backgroundService", false).apply();
                cancelHeartBeat(context);
            } else if (intent.getAction().equals(Intent.ACTION_BATTERY_OKAY)) {
                prefs.edit().putBoolean("backgroundService", true).apply();
                scheduleHeartBeat(appContext);
            } else if (intent.getAction().equals("de.pelnevan.snorecontrol.PERIODIC_TASK_HEART_BEAT")) {
                onHeartBeat(appContext);
            }
        }
    }
}
