/*
 * Gathers past process exits of this package from ActivityManager and renders each one as a single
 * line of text. readExitInfos yields an empty list on older platforms or without the service, so
 * callers can loop over the result without their own version check. describe formats one entry: it
 * maps reason codes to short names and flattens the description onto one line.
 */
package app.billing2;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads why the app's processes ended before (API 30 and later).
 */
public abstract class ExitInfoReader {

    /**
     * At most max exits of this package, newest first; empty before API 30.
     */
    public static List<ApplicationExitInfo> readExitInfos(Context context, int max) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Build.VERSION_CODES.R is API 30, the first level with getHistoricalProcessExitReasons;
        // the null check covers a missing service.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || am == null) {
            return new ArrayList<>();
        }
        // A pid of 0 asks for exits of every process in the package, and max caps how many come
        // back.
        return am.getHistoricalProcessExitReasons(context.getPackageName(), 0, max);
    }

    /**
     * The reason, importance, status, memory and description of one exit, on one line.
     */
    public static String describe(ApplicationExitInfo e) {
        // Produces comma-separated key=value pairs in a fixed order, e.g. "reason=CRASH,
        // importance=100, status=0, pssKb=…, rssKb=…, description=…". PSS and RSS are in kilobytes
        // as the platform reports them, and the free-text description comes last.
        return new StringBuilder()
                                .append("reason=").append(exitReasonName(e.getReason())).append(", ")
                                .append("importance=").append(e.getImportance()).append(", ")
                                .append("status=").append(e.getStatus()).append(", ")
                                .append("pssKb=").append(e.getPss()).append(", ")
                                .append("rssKb=").append(e.getRss()).append(", ")
                                .append("description=").append(singleLine(e.getDescription()))
                                .toString();
    }

    /**
     * Unlisted codes show their raw number, for example "UNKNOWN(99)", so reasons added by newer
     * platforms still appear in the report.
     */
    private static String exitReasonName(int reason) {
        // A few names are shortened, e.g. EXCESSIVE_RESOURCE_USAGE becomes EXCESSIVE_RESOURCE,
        // INITIALIZATION_FAILURE becomes INIT_FAILURE and PACKAGE_UPDATED becomes PKG_UPDATED.
        switch (reason) {
            case ApplicationExitInfo.REASON_ANR:
                return "ANR";
            case ApplicationExitInfo.REASON_CRASH:
                return "CRASH";
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
                return "CRASH_NATIVE";
            case ApplicationExitInfo.REASON_DEPENDENCY_DIED:
                return "DEPENDENCY_DIED";
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
                return "EXCESSIVE_RESOURCE";
            case ApplicationExitInfo.REASON_EXIT_SELF:
                return "EXIT_SELF";
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return "INIT_FAILURE";
            case ApplicationExitInfo.REASON_LOW_MEMORY:
                return "LOW_MEMORY";
            case ApplicationExitInfo.REASON_OTHER:
                return "OTHER";
            case ApplicationExitInfo.REASON_PERMISSION_CHANGE:
                return "PERMISSION_CHANGE";
            case ApplicationExitInfo.REASON_SIGNALED:
                return "SIGNALED";
            case ApplicationExitInfo.REASON_USER_REQUESTED:
                return "USER_REQUESTED";
            case ApplicationExitInfo.REASON_USER_STOPPED:
                return "USER_STOPPED";
            case ApplicationExitInfo.REASON_PACKAGE_STATE_CHANGE:
                return "PKG_STATE_CHANGE";
            case ApplicationExitInfo.REASON_PACKAGE_UPDATED:
                return "PKG_UPDATED";
            default:
                return "UNKNOWN(" + reason + ")";
        }
    }

    /**
     * Null becomes the empty string. Each CR and each LF becomes one space, so "a\r\nb" turns into
     * "a  b" with two spaces.
     */
    private static String singleLine(CharSequence cs) {
        if (cs == null) return "";
        String s = cs.toString();
        return s.replace("\r", " ").replace("\n", " ");
    }
}
