/*
 * Builds a plain-text diagnostic report on how the device's permission, notification, power and
 * background settings may affect a long-running recording service, and adds advice for the user.
 * buildReport looks up the system services it needs at the start. It then writes one labelled line
 * per check into a report buffer, and each check that finds a risk appends a bullet to a separate
 * recommendations buffer. The two buffers are joined at the end under a Recommendations heading.
 * Private helpers format bullets, turn standby-bucket and thermal codes into names, list recent
 * exit reasons and test whether a named service is running. Several probes sit in catch blocks, so
 * a failure there falls back to a default or an "unknown" line instead of aborting the report.
 */
package app.billing2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.ApplicationExitInfo;
import android.app.NotificationManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.List;

/**
 * Collects Android service-related environment details to help the user adjust settings.
 */
public abstract class EnvironmentReport {

    /**
     * Ends each bullet with CRLF, the same line ending buildReport uses, so the recommendations
     * buffer can be appended to the report as it is.
     */
    private static void appendBullet(StringBuilder sb, String text) {
        sb.append("• ").append(text).append("\r\n");
    }

    /**
     * The ActivityManager is only tested for null here; the exit records themselves come from
     * ExitInfoReader.readExitInfos, which is passed count. A null or empty result prints "None".
     * Any Throwable from reading or describing the records is caught and its message printed, so
     * this section can never abort buildReport.
     */
    private static void appendRecentExitReasons(
            Context ctx, ActivityManager am, StringBuilder sb, int count, String nl) {
        sb.append("--- Recent Exit Reasons ---").append(nl);
        if (am != null) {
            try {
                List<ApplicationExitInfo> exits = ExitInfoReader.readExitInfos(ctx, count);
                if (exits == null || exits.isEmpty()) {
                    sb.append("None").append(nl);
                } else {
                    for (ApplicationExitInfo e : exits) {
                        sb.append("• ").append(ExitInfoReader.describe(e)).append(nl);
                    }
                }
            } catch (Throwable t) {
                sb.append("Failed to read exit reasons: ").append(t.getMessage()).append(nl);
            }
        } else {
            sb.append("Not available on this API level.").append(nl);
        }
    }

    /**
     * Asks for Integer.MAX_VALUE entries so the running-service list is not cut short, then
     * compares each entry's class name exactly against the fully qualified name given. Any
     * exception yields false, so false means either "not running" or "could not tell".
     */
    private static boolean isServiceRunning(Context ctx, String serviceClass) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(
                Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        try {
            List<ActivityManager.RunningServiceInfo> services =
                    am.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info != null && info.service != null) {
                    if (serviceClass.equals(info.service.getClassName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignore) {
        }
        return false;
    }

    /**
     * Maps the platform's standby-bucket constants to labels; any other value, including buckets
     * not listed here, prints UNKNOWN.
     */
    private static String standbyBucketName(int b) {
        switch (b) {
            case UsageStatsManager.STANDBY_BUCKET_ACTIVE:
                return "ACTIVE";
            case UsageStatsManager.STANDBY_BUCKET_WORKING_SET:
                return "WORKING_SET";
            case UsageStatsManager.STANDBY_BUCKET_FREQUENT:
                return "FREQUENT";
            case UsageStatsManager.STANDBY_BUCKET_RARE:
                return "RARE";
            case UsageStatsManager.STANDBY_BUCKET_RESTRICTED:
                return "RESTRICTED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * The negative codes are sentinels handled before the switch: -2 is what buildReport keeps
     * when the thermal status could not be read, -3 has its own label, and any other negative
     * prints UNKNOWN(n). Non-negative values map to PowerManager's thermal constants, and any
     * unmatched value also prints UNKNOWN(n).
     */
    private static String thermalStatusName(int status) {
        if (status == -3) return "UNSUPPORTED(API<29)";
        if (status == -2) return "UNAVAILABLE";
        if (status < 0) return "UNKNOWN(" + status + ")";
        switch (status) {
            case PowerManager.THERMAL_STATUS_NONE:
                return "NONE";
            case PowerManager.THERMAL_STATUS_LIGHT:
                return "LIGHT";
            case PowerManager.THERMAL_STATUS_MODERATE:
                return "MODERATE";
            case PowerManager.THERMAL_STATUS_SEVERE:
                return "SEVERE";
            case PowerManager.THERMAL_STATUS_CRITICAL:
                return "CRITICAL";
            case PowerManager.THERMAL_STATUS_EMERGENCY:
                return "EMERGENCY";
            case PowerManager.THERMAL_STATUS_SHUTDOWN:
                return "SHUTDOWN";
            default:
                return "UNKNOWN(" + status + ")";
        }
    }

    /**
     * Build a formatted report with CRLF newlines and suggestions.
     */
    public static String buildReport(Context ctx) {
        // Facts go into report. Advice goes into recs, which is appended only at the end, so
        // whether recs is empty decides between the bullet list and the "no obvious risks" text.
        StringBuilder report = new StringBuilder();
        StringBuilder recs = new StringBuilder();
        String nl = "\r\n";

        // getSystemService may return null, so each later use of these managers is guarded.
        PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
        ActivityManager am = (ActivityManager) ctx.getSystemService(
                Context.ACTIVITY_SERVICE);
        UsageStatsManager usm = (UsageStatsManager) ctx.getSystemService(
                Context.USAGE_STATS_SERVICE);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(
                Context.NOTIFICATION_SERVICE);
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(
                Context.ALARM_SERVICE);

        String pkg = ctx.getPackageName();

        // Header
        report.append("=== SnoreClock Service Environment ===").append(nl);
        report.append("Manufacturer: ").append(Build.MANUFACTURER).append(nl);
        report.append("Model       : ").append(Build.MODEL).append(nl);
        report.append("Android     : ")
                .append(Build.VERSION.RELEASE)
                .append(" (API ").append(Build.VERSION.SDK_INT).append(")")
                .append(nl);

        // Permissions
        boolean hasRecordAudio =
                androidx.core.content.ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED;
        report.append("perm.RECORD_AUDIO: ").append(hasRecordAudio).append(nl);
        if (!hasRecordAudio) {
            appendBullet(recs, "Grant microphone access: Settings → Apps → " +
                    "SnoreClock → Permissions → Microphone → Allow.");
        }

        // Notifications enabled (global)
        boolean notificationsEnabled = nm != null && nm.areNotificationsEnabled();
        // A null NotificationManager counts as "disabled" and therefore also produces the
        // recommendation.
        report.append("notificationsEnabled: ").append(notificationsEnabled)
                .append(nl);
        if (!notificationsEnabled) {
            appendBullet(recs, "Enable notifications for SnoreClock (the foreground " +
                    "service needs a visible notification).");
        }

        // POST_NOTIFICATIONS (API 33+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // This permission is checked only on API 33 and above; on older versions the report
            // has no line for it.
            boolean postNotif =
                    androidx.core.content.ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED;
            report.append("perm.POST_NOTIFICATIONS(33+): ")
                    .append(postNotif)
                    .append(nl);
            if (!postNotif) {
                appendBullet(recs, "Allow notifications (Android 13+): open SnoreClock " +
                        "→ allow the notification permission.");
            }
        }

        // Battery optimization exemption
        boolean ignoring = false;
        // ignoring starts false, so a null PowerManager or an exception produces the
        // battery-optimization recommendation, just as a real "not exempt" answer does.
        if (pm != null) {
            try {
                ignoring = pm.isIgnoringBatteryOptimizations(pkg);
            } catch (Throwable ignore) {
            }
        }
        report.append("batteryOptimizationIgnored: ")
                .append(ignoring)
                .append(nl);
        if (!ignoring) {
            appendBullet(recs, "Exclude from battery optimization: Settings → " +
                    "Apps → SnoreClock → Battery → Unrestricted (or Don’t optimize).");
        }

        // Power save & idle
        boolean powerSave = pm != null && pm.isPowerSaveMode();
        // Both flags read false when the PowerManager is null, so neither recommendation appears
        // in that case.
        boolean idleMode = pm != null && pm.isDeviceIdleMode();
        report.append("powerSaveMode: ").append(powerSave).append(nl);
        report.append("deviceIdleMode: ").append(idleMode).append(nl);
        if (powerSave)
            appendBullet(recs, "Turn off Battery Saver during recording.");
        if (idleMode)
            appendBullet(recs, "Wake device briefly before starting recording, " +
                    "or set app to Unrestricted battery.");

        // Background restricted
        boolean bgRestricted = false;
        // This call is not inside a try block, unlike the neighbouring probes; with a null manager
        // the flag stays false.
        if (am != null) {
            bgRestricted = am.isBackgroundRestricted();
        }
        report.append("backgroundRestricted: ").append(bgRestricted).append(nl);
        if (bgRestricted) {
            appendBullet(recs,
                    "System is restricting background activity. Set SnoreClock to " +
                            "Unrestricted battery and disable ‘Remove permissions and free up " +
                            "space’.");
        }

        // App standby bucket
        if (usm != null) {
            // The platform's bucket constants grow with restriction (ACTIVE 10, WORKING_SET 20,
            // FREQUENT 30, RARE 40, RESTRICTED 45). The >= RARE test below therefore flags RARE
            // and RESTRICTED: 40 prints "40 (RARE)" plus a bullet, while 30 prints no bullet.
            int bucket = usm.getAppStandbyBucket();
            report.append("standbyBucket: ")
                    .append(bucket).append(" (").append(standbyBucketName(bucket))
                    .append(")").append(nl);
            if (bucket >= UsageStatsManager.STANDBY_BUCKET_RARE) {
                appendBullet(recs, "Open app daily and start recordings to keep it " +
                        "Active/Working Set. Ensure Unrestricted battery.");
            }
        }

        // Adaptive battery
        try {
            // Read by key with a default of 0, so a missing setting reads as "off"; any exception
            // prints "unknown" instead of a boolean.
            int adaptive = Settings.Global.getInt(ctx.getContentResolver(),
                    "adaptive_battery_management_enabled", 0);
            boolean adaptiveOn = adaptive == 1;
            report.append("adaptiveBatteryEnabled*: ").append(adaptiveOn).append(nl);
            if (adaptiveOn) {
                appendBullet(recs, "Temporarily disable Adaptive Battery while testing " +
                        "long recordings.");
            }
        } catch (Throwable ignore) {
            report.append("adaptiveBatteryEnabled*: unknown").append(nl);
        }

        // Unused app restrictions (API 31+). Setting is “1” when auto-revoke enabled.
        try {
            // The secure setting is read only on API 31 and above; older versions print "n/a", and
            // a failing read prints "unknown".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int unusedRestrictions = Settings.Secure.getInt(
                        ctx.getContentResolver(),
                        "auto_revoke_permissions_if_unused", 0);
                boolean autoRevoke = unusedRestrictions == 1;
                report.append("unusedAppRestrictions: ")
                        .append(autoRevoke)
                        .append(nl);
                if (autoRevoke) {
                    appendBullet(recs, "Disable ‘Remove permissions and free up space’ " +
                            "for SnoreClock.");
                }
            } else {
                report.append("unusedAppRestrictions: n/a").append(nl);
            }
        } catch (Throwable ignore) {
            report.append("unusedAppRestrictions: unknown").append(nl);
        }

        // Exact alarms capability (API 31+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmMgr != null) {
            // Checked only on API 31 and above with a non-null AlarmManager; otherwise the report
            // has no exact-alarm line at all.
            boolean canExact = alarmMgr.canScheduleExactAlarms();
            report.append("canScheduleExactAlarms(31+): ").append(canExact).append(nl);
            if (!canExact) {
                appendBullet(recs, "If you rely on exact alarms, allow exact alarms " +
                        "for SnoreClock in system settings.");
            }
        }

        // Thermal status
        int thermal = -2; // -2 = unavailable
        // thermal keeps -2 when the PowerManager is null or the call throws. thermalStatusName
        // prints that as UNAVAILABLE, and -2 is below THERMAL_STATUS_SEVERE, so it never triggers
        // the heat warning.
        if (pm != null) {
            try {
                thermal = pm.getCurrentThermalStatus();
            } catch (Throwable ignore) {
            }
        }
        report.append("thermalStatus: ")
                .append(thermalStatusName(thermal))
                .append(nl);
        // Fires for SEVERE and every hotter level (CRITICAL, EMERGENCY, SHUTDOWN); NONE, LIGHT and
        // MODERATE do not.
        if (thermal >= PowerManager.THERMAL_STATUS_SEVERE) {
            appendBullet(recs, "Device is very hot. Let it cool before long recordings.");
        }

        // Recent exit reasons (best-effort)
        appendRecentExitReasons(ctx, am, report, 5, nl);

        // Quick liveness hint
        boolean svcUp = isServiceRunning(ctx,
                "de.pelnevan.snorecontrol.services.SnoreClockAndroidService");
        // Reports only whether the named service appears in the running-service list at the moment
        // the report is built.
        report.append("SnoreClockAndroidService.runningNow: ")
                .append(svcUp)
                .append(nl);

        // Recommendations
        report.append("--- Recommendations ---").append(nl);
        // The fallback text is used only when no check above added a bullet.
        if (recs.length() == 0) {
            report.append("No obvious risks detected. If recording still stops: " +
                            "collect logs and exit reasons; test with screen on for 5 min.")
                    .append(nl);
        } else {
            // The bullets already end in CRLF, so no extra line ending is added after them.
            report.append(recs);
        }

        // Every line in the result ends in CRLF, including the last one.
        return report.toString();
    }
}
