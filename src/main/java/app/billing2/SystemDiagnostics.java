/*
 * Static helpers that read app version and device facts, check system state such as network,
 * battery restrictions and memory, record log and error events into a StatisticsStore, write and
 * zip diagnostic files, restart the app and open settings or store pages. The central path is
 * getSystemInformation, which calls most of the other readers and joins their results through
 * appendLabeledLine into one CRLF-separated report. startAskForHelpActivity packs that report into
 * intent extras with a stack trace, version, language, a preference dump and purchase text, and
 * reportException supplies the purchase text from BillingManager. Its only fields are static
 * finals, and the first-install version is kept in default SharedPreferences under "firstInstall".
 */
package app.billing2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import app.billing.BillingManager;
import app.crash.CrashHandler;
import app.prefs.AppPreferences;
import store.Event;
import store.StatisticsStore;

import de.pelnevan.tools.activities.AskForHelpActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*********************************************************************************
 *                    System diagnostics and debugging aids
    Contains code for getting version information of the app and device.
    Contains debugging aids, e.g. system reports, event logging, compressing files, exception reporter
    Contains code to restart the app and to open system and store pages
 **********************************************************************************/
public abstract class SystemDiagnostics {


    /**
     * Shared java.util.logging logger for the event recorders and openBatterySettings; failures
     * while saving events are reported only here and are never thrown to callers.
     */
    private static final Logger logger = Logger.getLogger(SystemDiagnostics.class.getName());
    /**
     * Formats megabyte floats with one decimal for the storage section of the report, e.g. 3.14159
     * becomes "3.1" and 12.0 becomes "12.0".
     */
    private static final DecimalFormat sizeFormat = new DecimalFormat("0.0");
    /**
     * Carriage-return plus line-feed separator used by every text this class builds: the system
     * report, service list, app list and logcat dump.
     */
    private static final String CRLF = "\r\n";

    /**
     * Build.DEVICE is the hardware code name; getSystemInformation reads the same field directly
     * for its "Device" line.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceName() {
        return Build.DEVICE;
    }

    /**
     * The user-visible release string, not the integer API level; getSystemInformation prints both
     * side by side.
     */
    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Reads versionCode from getPackageInfo2, which returns null when the lookup fails, so a
     * failed lookup surfaces here as a NullPointerException.
     */
    public static int getVersionCode(Context context) {
        return getPackageInfo2(context).versionCode;
    }

    /**
     * Returns the version code written by storeFirstInstallVersion, or 0 until that method has
     * stored one.
     */
    public static int getFirstInstallVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("firstInstall", 0);
    }

    /**
     * True when "RATE" is set or "RATE_SHOW_AGAIN" has been stored as false; with neither key
     * present the defaults give false || !true, which is false, so nothing is suppressed.
     */
    public static boolean shouldSuppressRate(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean showAgain = prefs.getBoolean("RATE_SHOW_AGAIN", true);
        return prefs.getBoolean("RATE", false) || !showAgain;
    }

    /**
     * The country comes from getSimCountry, which yields "" instead of null; because
     * isEuropeanCountryCode starts from true, even that empty code gives true.
     */
    public static boolean isInEuropeanCountry(Context context) {
        return isEuropeanCountryCode(getSimCountry(context));
    }

    // Every country code is treated as European.
    public static boolean isEuropeanCountryCode(String countryCode) {
        boolean result = true;
        if (countryCode.equalsIgnoreCase("BE")) // Belgium
            result = true;
        else if (countryCode.equalsIgnoreCase("BG")) // Bulgaria
            result = true;
        else if (countryCode.equalsIgnoreCase("DK")) // Denmark
            result = true;
        else if (countryCode.equalsIgnoreCase("DE")) // Germany
            result = true;
        else if (countryCode.equalsIgnoreCase("EE")) // Estonia
            result = true;
        else if (countryCode.equalsIgnoreCase("FI")) // Finland
            result = true; else
        if (countryCode.equalsIgnoreCase("FR")) // France
            result = true; else
        if (countryCode.equalsIgnoreCase("GR")) // Greece
            result = true; else
        if (countryCode.equalsIgnoreCase("IE")) // Ireland
            result = true; else
        if (countryCode.equalsIgnoreCase("IT")) // Italy
            result = true; else
        if (countryCode.equalsIgnoreCase("HR")) // Croatia
            result = true;
        else if (countryCode.equalsIgnoreCase("LV")) // Latvia
            result = true;
        else if (countryCode.equalsIgnoreCase("LT")) // Lithuania
            result = true;
        else if (countryCode.equalsIgnoreCase("LU")) // Luxembourg
            result = true;
        else if (countryCode.equalsIgnoreCase("MT")) // Malta
            result = true;
        else if (countryCode.equalsIgnoreCase("NL")) // Netherlands
            result = true;
        else if (countryCode.equalsIgnoreCase("AT")) // Austria
            result = true;
        else if (countryCode.equalsIgnoreCase("PL")) // Poland
            result = true;
        else if (countryCode.equalsIgnoreCase("PL")) // Poland
            result = true;
        else if (countryCode.equalsIgnoreCase("RO")) // Romania
            result = true;
        else if (countryCode.equalsIgnoreCase("SE")) // Sweden
            result = true;
        else if (countryCode.equalsIgnoreCase("SK")) // Slovakia
            result = true; else
            if (countryCode.equalsIgnoreCase("SI")) // Slovenia
                result = true;
            else if (countryCode.equalsIgnoreCase("ES")) // Spain
                result = true;
            else if (countryCode.equalsIgnoreCase("CZ")) // Czechia
                result = true;
            else if (countryCode.equalsIgnoreCase("HU")) // Hungary
                result = true;
            else if (countryCode.equalsIgnoreCase("GB")) // United Kingdom
                result = true;
            else if (countryCode.equalsIgnoreCase("CY")) // Cyprus
                result = true;
            else
                // non-EU members:
                if (countryCode.equalsIgnoreCase("IS")) // Iceland
                    result = true;
                else if (countryCode.equalsIgnoreCase("NO")) // Norway
                    result = true;
                else if (countryCode.equalsIgnoreCase("LI")) // Liechtenstein
                    result = true;
        // A null countryCode throws NullPointerException at the first equalsIgnoreCase before any
        // branch runs; every case-insensitive match and the fallthrough both end with true.
        return result;
    }

    /**
     * ActivityManager.isBackgroundRestricted exists only from API level P; TargetApi merely
     * silences lint, so callers must check Build.VERSION.SDK_INT before calling.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean isBackgroundRestricted2(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.isBackgroundRestricted();
    }

    /**
     * Inverts isIgnoringBatteryOptimizations: true means the system may still apply battery
     * optimizations to this package; openBatterySettings is the way to send the user to exempt it.
     */
    public static boolean isBatteryOptimizationEnabled(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return !pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Constant false, so installCrashHandler never registers CrashHandler.
     */
    public static boolean isCrashReportingEnabled() {
        return false;
    }

    /**
     * Decides by the installer package that PackageManager recorded: null means none was recorded,
     * any other name means a different source, and only the exact name com.android.vending returns
     * true.
     */
    public static boolean isInstalledFromPlayStore(Context context) {

        final String PACKAGE_NAME = context.getPackageName();
        String installerPackageName = context.getPackageManager().getInstallerPackageName(PACKAGE_NAME);
        if (installerPackageName == null) {
            return false;  // sideloaded
        }
        // We definitely know it's not from the play store
        if (!installerPackageName.equals("com.android.vending")) {
            return false;
        }
        // We know it's from the play store
        return true;
    }

    /**
     * Any other value from getNetworkType, i.e. 0 for no active network or a transport that is
     * neither wifi nor cellular, counts as no connection.
     */
    public static boolean hasNetworkConnection(Context context) {
        final int networkType = getNetworkType(context);
        // 1 = mobile, 2 = wifi
        return networkType == 1
                || networkType == 2;
    }

    /*
     * Determine if the given service is running in the foreground.
     */
    public static boolean isServiceInForeground(Context context, String className) {
        // A null service handle is treated as "not running in the foreground".
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null ) {
            return false;
        }

        // Integer.MAX_VALUE asks for an uncapped list; the first entry whose fully qualified class
        // name matches decides, and a service that is not listed at all also returns false.
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(className)) {
                return service.foreground;
            }
        }
        return false;
    }

    /**
     * Check if the given application is a system application
     */
    public static boolean isSystemApp(ResolveInfo resolveInfo) {
        // Tests FLAG_SYSTEM on the owning application; preinstalled apps that were later updated
        // keep this flag, so they also count as system apps here.
        return (resolveInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * The window flag keeps the display on only while this activity's window is visible; clearing
     * it hands control back to the normal screen timeout.
     */
    public static void setKeepScreenOn(Activity activity, boolean screenOn) {
        if (screenOn)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /*
     * Get the source paths of all installed packages.
     */
    public static List getInstalledApkPaths(Context context) {
        // Flags 0 asks for basic package info only; sourceDir is the path of each package's base
        // APK, added in the order PackageManager returns the packages.
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packs = pm.getInstalledPackages(0);
        List result = new ArrayList();
        for (PackageInfo pi : packs) {
            result.add(pi.applicationInfo.sourceDir);
        }
        return result;
    }

    /**
     * Collects non-system launcher apps whose package name contains "battery" or "oasisfeng" for
     * the diagnostic report, one name per line.
     */
    public static String getBatteryLikeApps(Context context) {
        try {

            PackageManager pacman = context.getPackageManager();

            ArrayList similarApps = new ArrayList<String>();

            // ACTION_MAIN with CATEGORY_LAUNCHER matches activities that appear in the launcher,
            // giving one ResolveInfo per launchable activity.
            Intent mainIntent = new Intent(
                    Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mainIntent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // An app with several launcher activities resolves once per activity, so its package
            // name can be listed more than once.
            List<ResolveInfo> pkgAppsList =
                    pacman.queryIntentActivities(mainIntent, 0);

            for (ResolveInfo info : pkgAppsList) {

                ActivityInfo activityInfo = info.activityInfo;

                if (!isSystemApp(info)) {

                    // Lowercased only for matching, so a name like com.example.MyBatteryTool still
                    // matches "battery"; the original casing is what gets added to the list.
                    String packageName = activityInfo.applicationInfo.packageName.toLowerCase();

                    if (packageName.contains("battery")
                            || packageName.contains("oasisfeng")) {

                        similarApps.add(activityInfo.applicationInfo.packageName);
                    }
                }
            }

            // The text starts with CRLF and puts CRLF after each name, so an empty match list
            // yields a single line break.
            StringBuilder sb = new StringBuilder();
            sb.append(CRLF);
            for (Object appName : similarApps) {
                sb.append(((String) appName));
                sb.append(CRLF);
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure in the query or loop becomes this fixed message, so the caller's report
            // still completes.
            return "Could not resolve installed packages";
        }
    }

    /*
         * Add stars at the beginning of the given menu item.
         */
    public static void prefixMenuItemStars(Menu menu, int menuItemId) {
        // An id that is not in the menu is ignored.
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem != null) {
            CharSequence title = menuItem.getTitle();
            // Skips when "**" already appears anywhere in the title, so repeated calls don't stack
            // prefixes; "Pro" becomes "**Pro" once and stays that way.
            if (title.toString().indexOf("**") == -1)
                menuItem.setTitle("**" + title);
        }
    }

    /*
* Add a plus sign at the beginning of the given menu item.
*/
    public static void prefixMenuItemPlus(Menu menu, int menuItemId) {
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem != null) {
            CharSequence title = menuItem.getTitle();
            // Same guard with "+": a title that already contains a plus sign anywhere, such as
            // "C++", is left unchanged.
            if (title.toString().indexOf("+") == -1)
                menuItem.setTitle("+" + title);
        }
    }

    /*
     * Restarts the given activity by starting it via the Android alarm manager and closes the app.
     */
    public static void restartActivity(Context context, Class klass) {

        // Explicit intent for the activity class to bring back after the process has ended.
        Intent mStartActivity = new Intent(context, klass);
        int mPendingIntentId = 1234567;
        // FLAG_CANCEL_CURRENT discards an earlier pending intent with the same request code and
        // intent so this fresh one is delivered; FLAG_IMMUTABLE stops the sending side from
        // altering it.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,
                mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC at the current wall time makes the alarm due at once; it is held by the system,
        // which is why it still fires after System.exit ends this process, and RTC does not wake a
        // sleeping device.
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
        // Terminates the process without running activity lifecycle callbacks; no code after this
        // call runs.
        System.exit(0);
    }

    /*
     * Restarts the given application by starting it via the normal Android intent and closes the app.
     */
    public static void restartApplication(Context context) {
        // makeRestartActivityTask builds an intent that clears the existing task and starts the
        // launcher activity as its new root; getLaunchIntentForPackage supplies that launcher
        // activity's component.
        Intent i = Intent.makeRestartActivityTask(context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())
                .getComponent());

        i.setPackage(context.getPackageName());
        // The start request goes to the system before the process exits, so the new task comes up
        // in a fresh process once Runtime.exit has run.
        context.startActivity(i);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Builds one line per running service: short component name, activeSince passed through
     * TimeUtils.formatSignedDuration, crash count and foreground flag, separated by spaces and
     * ended with CRLF; activeSince is an elapsedRealtime timestamp, so the formatted value is the
     * time since boot at which the service started.
     */
    public static String getRunningServicesText(Context context) {

        StringBuffer sb = new StringBuffer();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> procList = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo obj : procList) {

            String duration = TimeUtils.formatSignedDuration(obj.activeSince);
            String name = obj.service.flattenToShortString();
            int crashCount = obj.crashCount;
            boolean foreGround = obj.foreground;

            sb.append(name + " " + duration + " " + crashCount + " " + foreGround + CRLF);
        }
        return sb.toString();
    }

    /**
     * A null text returns null before any file is touched; otherwise the file is overwritten, and
     * on IOException the stack trace is printed and the File is still returned, so a returned File
     * doesn't prove the write succeeded.
     */
    public static File writeTextFile(String text, String fileName, File outputDir) {

        File f = new File(outputDir, fileName);
        if (text == null) {
            return null;
        }
        try {
            FileWriter fw = new FileWriter(f);
            fw.append(text);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;
    }


    /**
     * Quality hint passed to Bitmap.compress on a 0–100 scale; JPEG uses it to trade file size
     * against detail.
     */
    private static final int JPEG_QUALITY = 90;
    /**
     * PNG compression is lossless and ignores the quality value, so this number doesn't change the
     * output.
     */
    private static final int PNG_QUALITY  = 90;

    /*
     * Saves a bitmap as a jpg file in the internal cache directory of the given context.
     */
    public static File saveBitmapToCache(Context context, Bitmap bitmap, String fileName) {
        // A null bitmap returns null; otherwise a JPEG is written to the app's cache directory,
        // which the system may clear when storage runs low. On a failed write the stack trace is
        // printed and the possibly missing or partial File is still returned.
        File cacheDir = context.getCacheDir();
        File imageFile = new File(cacheDir,fileName);
        if (bitmap == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFile;

    }


    /*
    * Record error event.
    */
    public static void recordErrorEvent(StatisticsStore store, long sessionId, String s) {
        // Logs at SEVERE with the uptime since boot, then saves an Event for the session with
        // wall-clock time and the message; the two timestamps come from different clocks. Any
        // store failure is only logged, so this can be called from error paths without a try.
        logger.log(Level.SEVERE, s + " " + TimeUtils.formatSignedDuration(SystemClock.uptimeMillis()));

        Event e;
        try {
            e = new Event();
            e.setStatisticsId(sessionId);
            e.setType(222);
            e.setMilliseconds(System.currentTimeMillis());
            e.setComment(s);
            store.saveEvent(e);
        } catch (Exception ee) {
            logger.log(Level.SEVERE, "Could not save error event " + s);
        }
    }

    /*
    * Record log event.
    */
    public static void recordLogEvent(StatisticsStore store, long sessionId, String s) {
        // Same steps as recordErrorEvent at INFO level with type 100, which recordDelayEvent also
        // uses, so those two kinds of event are told apart by their comment text and long value.
        logger.log(Level.INFO, s + " uptime = " + TimeUtils.formatSignedDuration(SystemClock.uptimeMillis()));
        Event e;
        try {
            e = new Event();
            e.setStatisticsId(sessionId);
            e.setType(100);
            e.setMilliseconds(System.currentTimeMillis());
            e.setComment(s);
            store.saveEvent(e);
        } catch (Exception ee) {
            logger.log(Level.SEVERE, "Could not save log event " + s);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own entry in the recents screen;
     * openMarketPage uses it for the store page.
     */
    private static void addNewDocumentFlag(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    }

    /*
     * Record delay event.
     */
    public static void recordDelayEvent(StatisticsStore store, long sessionId, long delayMillis) {
        // Fixed marker stored as the event comment; the delay itself goes into the event's long
        // value, while the log line prints it formatted.
        String s = "#S1";
        logger.log(Level.INFO, s + " delay = " + TimeUtils.formatSignedDuration(delayMillis));
        Event e;
        try {
            e = new Event();
            e.setStatisticsId(sessionId);
            e.setType(100);
            e.setMilliseconds(System.currentTimeMillis());
            e.setComment(s);
            e.setLongValue(delayMillis);
            store.saveEvent(e);
        } catch (Exception ee) {
            logger.log(Level.SEVERE, "Could not save log event " + s);
        }
    }

    /**
     * Puts CRLF before, not after, each entry, then the label, ": " and the value, so "Model "
     * with value "X1" becomes "\r\nModel : X1"; a null value is appended as "null".
     */
    private static void appendLabeledLine(StringBuffer sb, String label, String value) {
        sb.append(CRLF);
        sb.append(label);
        sb.append(": ");
        sb.append(value);
    }


    /**
     * Stores a screenshot of the root of the given view as a png file in the cache directory.
     *
     * @return the path of the file, or null if no screenshot could be taken.
     */
    public static String saveViewScreenshot(Context context, View rootView, String fileName) {

        // Captures the whole root through captureViewBitmap and writes a PNG into the cache
        // directory; null comes back only when no bitmap could be taken, while a failed write just
        // prints a stack trace and the path is still returned.
        File cacheDir = context.getCacheDir();
        File imageFile = new File(cacheDir,fileName);

        Bitmap bitmap = captureViewBitmap(rootView);

        if (bitmap == null) {
            return null;
        }
        try {
            FileOutputStream fos = new FileOutputStream(imageFile);

            bitmap.compress(Bitmap.CompressFormat.PNG, PNG_QUALITY, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageFile.getAbsolutePath();
    }

    /**
     * Returns null after printing the stack trace when the class can't be found, so callers must
     * null-check; Class.forName also initializes the class, running its static initializers.
     */
    public static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * Capture the given view as a bitmap.
     */
    public static Bitmap captureViewBitmap(View view) {
        // Always switches to the root view, so the capture covers the whole window whichever child
        // is passed in.
        view = view.getRootView();
        // The drawing cache must be enabled before getDrawingCache can return a bitmap; a view
        // with no size gives null.
        view.setDrawingCacheEnabled(true);
        Bitmap b = null;
        if (view.getDrawingCache() == null) {
            return null;
        }
        // Copies the cache bitmap because the cache is released when it is turned off on the next
        // line.
        b = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return b;
    }

    /**
     * Copies in 8096-byte chunks until read returns -1; only the input is closed, and the caller
     * keeps owning the output so zipFiles can write further entries into it.
     */
    private static void copyFileToStream(OutputStream outputStream, File f) throws IOException {
        InputStream inputStream = new FileInputStream(f);
        try {
            byte[] anyByte = new byte[8096];
            int len;
            while ((len = inputStream.read(anyByte)) >= 0) {
                outputStream.write(anyByte, 0, len);
            }
        } finally {
            inputStream.close();
        }
    }

    /*
     * Set music as audio content type.
     */
    public static void configureMediaPlayer(MediaPlayer mediaPlayer) {
        // Tags the player's audio as music content; MediaPlayer requires this to be set before
        // prepare or prepareAsync for it to take effect.
        mediaPlayer.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build());
    }

    /**
     * Returns "0" instead of throwing when the package can't be found.
     */
    public static String getVersionCodeString(Context context) {
        PackageManager manager = context.getPackageManager();
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
         }
        return String.valueOf(versionCode);
    }

    /**
     * Registers CrashHandler as the default handler for uncaught exceptions on all threads,
     * replacing any handler set before, but only when isCrashReportingEnabled returns true.
     */
    public static void installCrashHandler(Context context) {
        if (SystemDiagnostics.isCrashReportingEnabled()) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context));
        }
    }

    /**
     * TimeZone.getDisplayName(Locale) gives the long standard-time name, e.g. "Central European
     * Standard Time", even while daylight saving time is in effect.
     */
    public static String getTimeZoneName(Context Res) {
        TimeZone df = TimeZone.getDefault();
        return df.getDisplayName(Locale.getDefault());
    }

    /**
     * Returns "" when the package lookup fails; versionName itself can be null if the manifest
     * sets none.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * The index is an absolute step on the music stream, from 0 to getMaxMusicVolume; flags 0
     * shows no volume UI and plays no feedback sound.
     */
    public static void setMusicVolume(Context context, int volume) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Joins name and code with a dot: name "2.1" with code 57 gives "2.1.57"; when the lookup
     * fails both defaults remain and the result is ".0".
     */
    public static String getVersionNameAndCode(Context context) {
        PackageManager manager = context.getPackageManager();
        String versionName = "";
        int versionCode = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
             }
        return versionName + "." + String.valueOf(versionCode);
    }

    public static void reportException(Context context, Throwable e) {
        // Pulls the purchase description from the BillingManager singleton so the help screen gets
        // purchases along with the crash details; everything else is gathered in
        // startAskForHelpActivity.
        BillingManager manager = BillingManager.getInstance(context);
        String purchases = manager.describePurchases();
        startAskForHelpActivity(context, e, purchases);
    }

    /*
     * Total main memory of the device in MB, or an empty string on failure.
     */
    public static String getTotalMemoryText(Context context) {
        try {
            // 1048576 is 1024 × 1024 bytes per MB; float division then %.0f rounds, so a totalMem
            // of 3,925,000,000 bytes gives 3743.18 and prints "3743 MB"; String.format uses the
            // default locale here.
            return String.format("%.0f MB", getMemoryInfo(context).totalMem / 1048576f);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fills a fresh MemoryInfo whose availMem, totalMem, threshold and lowMemory describe the
     * whole device, not this process.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    public static void startAskForHelpActivity(Context context, Throwable e, String purchaseInfo) {
        Intent intent = new Intent(context, AskForHelpActivity.class);
        // Everything, including the full getSystemInformation scan of storage, packages and
        // services, runs synchronously on the caller's thread before the activity starts;
        // e.getMessage() may be null.
        String stackTrace = getStackTraceString(e);

        intent.putExtra("Stacktrace", stackTrace);
        intent.putExtra("ExceptionMessage", e.getMessage());
        intent.putExtra("SystemInformation", getSystemInformation(context));
        intent.putExtra("VersionInformation", getVersionName(context));
        intent.putExtra("Language", getIsoLanguageCode());
        intent.putExtra("Preferences", AppPreferences.dumpPreferences(context));
        intent.putExtra("PurchaseInformation", purchaseInfo);
        // setFlags replaces all flags, so it must come before addFlags; NEW_TASK allows starting
        // from a non-Activity context, and REORDER_TO_FRONT brings an existing AskForHelpActivity
        // forward instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Checks the active network and returns 2 for wifi, 1 for cellular and 0 otherwise.
     */

    public static int getNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing connectivity service gives 0.
        if (cm != null) {
            // Capabilities are null when there is no usable active network, which also falls
            // through to 0.
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null) {
                // Wifi is checked first, so a network reporting both wifi and cellular transports
                // yields 2; other transports such as ethernet yield 0.
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 2;
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /*
     * Open battery optimization settings.
     */
    public static void openBatterySettings(Context context) {
        // Opens the system list where the user picks apps to exempt; no package is passed, and
        // both catch branches only log, so a device without this screen simply shows nothing.
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logger.log(Level.SEVERE, e.toString());
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.toString());
        }
    }

    public static String readTextFile(File f) {
        StringBuilder text = new StringBuilder();

        try {
            // Reads line by line and re-adds '\n' after each, so CRLF line endings become LF and a
            // file without a final newline gains one.
            BufferedReader br = new BufferedReader(new FileReader(f));
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
            // On IOException the exception message is returned in place of file text, so callers
            // can't tell contents from an error by the return type.
            return e.getMessage();
        }
        return text.toString();
    }

    /*
     * Open the store page of the given package.
     */
    public static boolean openMarketPage(Context Res, String url) {
        Intent i;
        i=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        addNewDocumentFlag(i);
        try {
            Res.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // false only when no installed app handles market: links; other exceptions propagate
            // to the caller.
            return false;
        }
        return true;
    }

    public static String getSimCountry(Context context) {
        // Despite the name, this is the country of the registered mobile network, usually a
        // lowercase two-letter ISO code such as "de", and empty when there is no registration;
        // null is mapped to "" so callers can call string methods on it.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm.getNetworkCountryIso();
        if (simCountry == null) simCountry = "";
        return simCountry;
    }


    // first install
    public static void storeFirstInstallVersion(Context context) {

        // Version code of the currently running build; getPackageInfo2 returns null on a failed
        // lookup, which would throw here.
        int versionCode = getPackageInfo2(context).versionCode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // store version code of first start of the app
        if (prefs.getInt("firstInstall", 0) == 0) {
            // commit writes synchronously. Because of the guard only the first call stores a value
            // and later upgrades never change it, unless the stored code was 0, which keeps the
            // guard open for the next call.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("firstInstall", versionCode);
            editor.commit();
        }
    }

    public static int getSchemaVersion() {
        return 6;
    }

    /**
     * Overwrites any existing target file; exceptions from creating the file or copying propagate
     * to the caller.
     */
    public static File zipFiles(File[] files, String targetFileName, File outputDir) throws IOException {
        File targetFile = new File(outputDir, targetFileName);
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetFile));
        try {
            for (File f : files) {
                // Entries are named by the file name only, without directories, so two inputs with
                // the same name produce a duplicate entry, which ZipOutputStream rejects with a
                // ZipException.
                String entryName = f.getName();
                ZipEntry entry = new ZipEntry(entryName);
                zos.putNextEntry(entry);
                copyFileToStream(zos, f);
                zos.closeEntry();
            }
            // finish writes the zip central directory; close in the finally block releases the
            // file even when a copy fails, which leaves a partial archive on disk.
            zos.finish();
        } finally {
            zos.close();
        }
        return targetFile;
    }

    public static String getLogcat() {
        String retStr = "logcat not found";
        try {
            // "-d" dumps the current log buffer and exits, so the read loop ends at end of stream
            // instead of waiting; an app without log-reading permission normally sees only its own
            // lines.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(process.getInputStream()));

            StringBuilder log=new StringBuilder();
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line).append(CRLF);
            }
            retStr = log.toString();
        }
        catch (IOException ex) { }
        catch (SecurityException ex) { retStr = ex.toString(); }
        // IOException keeps the default "logcat not found" text, while SecurityException returns
        // its own toString.
        return retStr;
    }

    public static String getMemoryStateText(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);

            final long MB = 1024L * 1024L;
            long availMB = memInfo.availMem / MB;
            long totalMB = memInfo.totalMem / MB;
            long thresholdMB = memInfo.threshold / MB;
            // Integer division truncates: 1536 MB available of 4096 MB gives 100 × 1536 / 4096 =
            // 37, not 38; a totalMB of 0 gives -1 instead of dividing by zero.
            int percentAvail = totalMB > 0 ? (int) (100L * availMB / totalMB) : -1;

            Runtime rt = Runtime.getRuntime();
            // Java heap in use is the runtime's allocated total minus its free part; heapMaxMB is
            // the ceiling the VM will grow to.
            long heapUsedMB = (rt.totalMemory() - rt.freeMemory()) / MB;
            long heapMaxMB = rt.maxMemory() / MB;

            Debug.MemoryInfo[] mem = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            Debug.MemoryInfo dbg = (mem != null && mem.length > 0) ? mem[0] : null;
            // getTotalPss reports kilobytes, so dividing by 1024 gives MB; -1 marks a missing
            // process entry.
            long pssMB = (dbg != null)
                    ? dbg.getTotalPss() / 1024
                    : -1;

            // Locale.US keeps ASCII digits regardless of device locale, e.g. "Heap=23/256MB
            // PSS=88MB  SystemAvail=1536/4096MB (37%)  Threshold=216MB", with " [LOW]" appended
            // only while lowMemory is set.
            return String.format(java.util.Locale.US,
                    "Heap=%d/%dMB  PSS=%dMB  SystemAvail=%d/%dMB (%d%%)  Threshold=%dMB%s",
                    heapUsedMB, heapMaxMB, pssMB,
                    availMB, totalMB, percentAvail,
                    thresholdMB,
                    memInfo.lowMemory ? " [LOW]" : "");
        } catch (Throwable t) {
            // Any Throwable, including errors, turns into this one line naming only the exception
            // class.
            return "MemoryState: unavailable (" + t.getClass().getSimpleName() + ")";
        }
    }

    public static String getIsoCountryCode() {
        // Three-letter ISO code of the default locale's country, e.g. "DEU" for Locale.GERMANY; ""
        // when the locale has no country, and MissingResourceException when no three-letter code
        // exists.
        return Locale.getDefault().getISO3Country();
    }

    public static String getIsoLanguageCode() {
        // Three-letter ISO language code of the default locale, e.g. "deu" for German.
        return Locale.getDefault().getISO3Language();
    }

    public static String[] localizeFileNames(Context context, String[] fileNames) {
        List<String> localizedFileNames = new ArrayList<String>();

        for (String fileName : fileNames) {
            // Splits at the first dot: "help.png" with language "de" becomes "help_de.png", while
            // "a.b.png" becomes "a_de.b.png"; a name without a dot makes substring throw.
            String name = fileName.substring(0, fileName.indexOf("."));
            String extension = fileName.substring(fileName.indexOf("."), fileName.length());
            String localName = name + "_" + Locale.getDefault().getLanguage() + extension;

           // Falls back to the original name when no localized asset exists, so the result has the
           // same length and order as the input.
           if (FileUtils.assetImageExists(context, localName)) {
                localizedFileNames.add(localName);
            } else {
                // use default
                localizedFileNames.add(fileName);
            }
        }
        return (String[]) localizedFileNames.toArray(new String[localizedFileNames.size()]);
    }

    public static int getMaxMusicVolume(Context context) {
        AudioManager audioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Highest index accepted by setMusicVolume for the music stream.
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

    }

    public static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo=null;
        try {
            // GET_ACTIVITIES also fills the activities array of the result; on a failed lookup
            // null is returned, so callers that read fields from it throw.
            packageInfo=context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            RuntimeException runtimeException=new RuntimeException(e.getMessage());
        }
        return packageInfo;
    }

    public static String getAppPackageName(Context context) {
        // Returns the package name recorded in PackageInfo, or "" when the lookup fails.
        PackageManager manager = context.getPackageManager();
        String packageName = "";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }

    public static String getStackTraceString(Throwable e) {
        // PrintWriter writes straight into the StringWriter, so the full trace, including causes,
        // is already in the buffer when toString is called before close.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String string = sw.toString();
        pw.close();
        return string;
    }

    public static String[] getStringArray2(Context context, int id) {
        String[] result;
        // Throws Resources.NotFoundException when the id is not a string-array resource.
        result = context.getResources().getStringArray(id);
        return result;
    }

    /**
     * Builds the full text report: the package lookup, basic device and locale lines, the
     * environment report, storage paths, an optional media listing, uptime, running services and
     * battery-like apps; any failure not caught by an inner guard makes it return "".
     */
    public static String getSystemInformation(Context context) {
        PackageManager pacman = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pacman.getPackageInfo(context.getPackageName(), 0);
            String appVersionName = SystemDiagnostics.getVersionNameAndCode(context);
            String appPackageName=packageInfo.packageName;
            String appFilesDirPath = context.getFilesDir().getAbsolutePath();
            String deviceModel = SystemDiagnostics.getDeviceModel();
            String deviceAndroidVersion = Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
            String deviceBoard = Build.BOARD;
            String deviceBrand = Build.BRAND;
            String deviceName = Build.DEVICE;
            String deviceDisplay =Build.DISPLAY;
            String deviceUser =Build.USER;
            String deviceVersion = System.getProperty("os.version");
            String appLanguage = getIsoLanguageCode();
            String appCountry = getIsoCountryCode();
            String simCountry = getSimCountry(context);
            isInEuropeanCountry(context);
            String appTimeZone = getTimeZoneName(context);
            String androidEnvironmentReport = EnvironmentReport.buildReport(context);
            String androidPrivateDirPath=null;
            String androidPublicDirPath=null;
            String[] androidOtherDirPath=null;
            String freeMemorySdCard=null;
            String freeMemoryDevice=null;
            // Each storage probe has its own try, so a failure only replaces that one value with
            // the exception message (or a one-element array holding its toString) instead of
            // dropping the whole report.
            try {
                androidPrivateDirPath = StoragePaths.getInternalFilesPath(context);
            } catch (Throwable e) {
                androidPrivateDirPath=e.getMessage();
            }
            try {
                androidPublicDirPath = StoragePaths.getExternalFilesPath(context);
            } catch (Throwable e) {
                androidPublicDirPath=e.getMessage();
            }
            try {
                androidOtherDirPath = StoragePaths.getExternalStorageDirs(context);
            } catch (Throwable e) {
                androidOtherDirPath= new String[]{e.toString()};
            }
            try {
                freeMemorySdCard = StoragePaths.formatFreeSpaceMb(context);
            } catch (Throwable e) {
                freeMemorySdCard=e.getMessage();
            }
            try {
                freeMemoryDevice = FileUtils.formatAvailableSpace(context.getFilesDir());
            } catch (Throwable e) {
                freeMemoryDevice=e.getMessage();
            }
            File[] imageDirPrivate=null;
            File[] imageDirPublic=null;
            File[] imageDirSD=null;
            String spaceSD="O";
            String spaceDevicePrivate="O";
            String spaceDevicePublic="O";
            String sizeSD="O";
            String sizeDevicePrivate="O";
            String sizeDevicePublic="O";
            String emulated="";
            boolean foundMedia=false;
            // All-or-nothing: foundMedia is set only after every listing, size and space value has
            // been computed, so any Throwable leaves it false, the media section is skipped, and
            // the "O" placeholders never reach the output.
            try {
                File srcDirPrivate = StoragePaths.getInternalFilesDir(context);
                File srcDirPublic = StoragePaths.getExternalFilesDir(context);
                File srcDirSD = StoragePaths.getSdCardDir(context);
                emulated=StoragePaths.isEmulated(srcDirSD)?"YES":"NO";
                imageDirPrivate=FileUtils.listMediaFiles(srcDirPrivate);
                imageDirPublic=FileUtils.listMediaFiles(srcDirPublic);
                imageDirSD=FileUtils.listMediaFiles(srcDirSD);

                float usedSpaceDevicePrivate=FileUtils.getTotalSizeMb(imageDirPrivate);
                float usedSpaceDevicePublic=FileUtils.getTotalSizeMb(imageDirPublic);
                float usedSpaceSD=FileUtils.getTotalSizeMb(imageDirSD);
                sizeDevicePrivate=sizeFormat.format(usedSpaceDevicePrivate)+" MB";
                sizeDevicePublic=sizeFormat.format(usedSpaceDevicePublic)+" MB";
                sizeSD=sizeFormat.format(usedSpaceSD)+" MB";
                float dataSpaceDevicePrivate=FileUtils.getTotalSpaceMb(srcDirPrivate);
                float dataSpaceDevicePublic=FileUtils.getTotalSpaceMb(srcDirPublic);
                float dataSpaceSD=FileUtils.getTotalSpaceMb(srcDirSD);
                spaceDevicePrivate=sizeFormat.format(dataSpaceDevicePrivate)+" MB";
                spaceDevicePublic=sizeFormat.format(dataSpaceDevicePublic)+" MB";
                spaceSD=sizeFormat.format(dataSpaceSD)+" MB";
                foundMedia=true;
            } catch (Throwable e)  {
                }
            // getTotalMemoryText catches its own exceptions and returns "", so "error" stays only
            // if something around that call throws.
            String memoryText="error";
            try {
                memoryText=SystemDiagnostics.getTotalMemoryText(context);
            } catch (Throwable e) {
            }

            // Layout: labeled header lines, a blank line, the environment report, storage paths,
            // the media section, uptime, the service list, then the battery-like apps.
            StringBuffer sb = new StringBuffer();

            appendLabeledLine(sb,"Date ", TimeUtils.currentDateString(context));
            appendLabeledLine(sb,"Timezone ",appTimeZone );
            appendLabeledLine(sb,"Language ",appLanguage );
            appendLabeledLine(sb,"Country ",appCountry );
            appendLabeledLine(sb,"Sim ",simCountry );
            appendLabeledLine(sb,"Versionname ",appVersionName );
            appendLabeledLine(sb,"Packagename ",appPackageName);
            appendLabeledLine(sb,"Files dir ",appFilesDirPath);
            appendLabeledLine(sb,"Model ",deviceModel);
            appendLabeledLine(sb,"Android Version ",deviceAndroidVersion);
            appendLabeledLine(sb,"Board ",deviceBoard);
            appendLabeledLine(sb,"Brand ",deviceBrand);
            appendLabeledLine(sb,"Device ", deviceName);
            appendLabeledLine(sb,"Display ", deviceDisplay);
            appendLabeledLine(sb,"Version ", deviceVersion);
            appendLabeledLine(sb,"User ", deviceUser);
            appendLabeledLine(sb,"Free device memory ",freeMemoryDevice);
            appendLabeledLine(sb,"Free memory sd card ",freeMemorySdCard);
            appendLabeledLine(sb,"Available main memory ",memoryText);

            sb.append(CRLF).append(CRLF);
            sb.append(androidEnvironmentReport);
            sb.append(CRLF);
            appendLabeledLine(sb,"Storage path device private", androidPrivateDirPath);
            appendLabeledLine(sb,"Storage path device public ", androidPublicDirPath);

            // One line per external storage directory, or a single line carrying the exception
            // text when that probe failed.
            for (String dir : androidOtherDirPath)
                appendLabeledLine(sb, "SD card path ", dir);

            // Not guarded by its own try: an exception here jumps to the outer catch and the whole
            // report becomes "".
            appendLabeledLine(sb,"Storage path prefered ", StoragePaths.getBestStorageFile(context,"").getAbsolutePath());

            // The three listings print each media file name followed by the folder's used size;
            // the SD card block also reports whether that storage is emulated.
            if (foundMedia) {
                sb.append(CRLF).append(CRLF);
                sb.append("Device private");
                for (File file : imageDirPrivate)
                    appendLabeledLine(sb,"File", file.getName());
                appendLabeledLine(sb,"Size", sizeDevicePrivate);
                sb.append(CRLF).append(CRLF);
                sb.append("Device public");
                for (File file : imageDirPublic)
                    appendLabeledLine(sb,"File", file.getName());
                appendLabeledLine(sb,"Size", sizeDevicePublic);
                sb.append(CRLF).append(CRLF);
                sb.append("SD card");
                for (File file : imageDirSD)
                    appendLabeledLine(sb,"File", file.getName());
                // The label already ends in "= ", so the line reads like "Size = : 3.2 MB".
                appendLabeledLine(sb,"Size = ", sizeSD);
                appendLabeledLine(sb,"SD card emulated", emulated);
                sb.append(CRLF);
                appendLabeledLine(sb,"Total space device private ", spaceDevicePrivate);
                appendLabeledLine(sb,"Total space device public ", spaceDevicePublic);
                appendLabeledLine(sb,"Total space sd card ", spaceSD);
            }

            // uptimeMillis stops during deep sleep, so this is time awake since boot rather than
            // wall-clock time since boot.
            appendLabeledLine(sb,"Uptime ",TimeUtils.formatSignedDuration(SystemClock.uptimeMillis()));
            sb.append(CRLF).append(
                    getRunningServicesText(context));

             // getBatteryLikeApps begins with its own CRLF and catches its own failures, so it
             // can't abort the report.
             sb.append(getBatteryLikeApps(context));

            sb.append(CRLF);

            return sb.toString();

        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup, or any other Throwable not caught by the inner guards,
            // prints a stack trace and the method falls through to return "".
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
