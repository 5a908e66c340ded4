/*
 * Holds the alarm settings from the setters and registers one RTC_WAKEUP alarm that opens the
 * app's launch intent. schedule and cancel use the same request code and intent, so rescheduling
 * replaces the pending alarm and cancel finds it.
 */
package app.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The wake-up alarm of wake-up mode: at the set time, less mode minutes, it opens the app.
 */
public class WakeUpScheduler {

    private static final int REQUEST_CODE = 4712;
    private final Context context;
    private boolean enabled;
    private long time;
    private int mode;

    public WakeUpScheduler(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void start() {
        enabled = true;
        schedule();
    }

    public void schedule() {
        // Does nothing while disabled or with no time set (0 or less).
        if (enabled && time > 0) {
            // mode counts minutes: time 1 000 000 000 with mode 30 fires at 1 000 000 000 − 1 800
            // 000 = 998 200 000.
            alarmManager().set(AlarmManager.RTC_WAKEUP, time - mode * 60000L, pendingIntent(PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public void cancel() {
        enabled = false;
        // FLAG_NO_CREATE yields null when no matching intent exists, so cancel never creates one
        // just to cancel it.
        final PendingIntent pendingIntent = pendingIntent(PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager().cancel(pendingIntent);
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pendingIntent(int flags) {
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_IMMUTABLE is added to every request, whatever flags the caller passes.
        return PendingIntent.getActivity(context, REQUEST_CODE, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }
}
