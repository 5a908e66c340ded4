/*
 * Static helpers over the default shared preferences that accumulate, replace and read long
 * counters and a flag. Play and recording times are each added twice: under a plain key, which the
 * getters read, and under that key prefixed by the string SystemDiagnostics.getVersionCodeString
 * returns, which keeps a separate total per prefix. Each write reads the current value, adds or
 * replaces it, and commits synchronously. dumpPreferences renders every stored pair as text.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.logging.Logger;

import app.billing2.SystemDiagnostics;
import app.billing2.TimeUtils;

public abstract class AppPreferences
{

  private static final Logger	logger	= Logger.getLogger(AppPreferences.class.getName());


  /**
   * Adds to the stored value; setAskBuyPlusVersion replaces it instead.
   */
  public static void addAskBuyPlusVersion(Context context, long millis)
  {
    addLong(context, millis, "askBuyPlusVersion");
  }


  public static void addTotalPlayTime(Context context, long millis)
  {
    // The getters read only the unprefixed total written next.
    addDeviceLong(context, millis, "totalPlayTimeMillies");
    addLong(context, millis, "totalPlayTimeMillies");
  }


  public static void addTotalRecordingTime(Context context, long millis)
  {
    addDeviceLong(context, millis, "totalRecordingTimeMillies");
    addLong(context, millis, "totalRecordingTimeMillies");
  }


  /**
   * A missing key counts as 0, so the first call stores millis itself: 0 + 1500 = 1500, then 1500
   * + 500 = 2000. The sum follows Java long arithmetic and wraps on overflow.
   */
  private static void addLong(Context context, long millis, final String name)
  {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    final long playTime = prefs.getLong(name, 0);
    final long updatedTime = playTime + millis;

    final SharedPreferences.Editor updated = prefs.edit();

    updated.putLong(name, updatedTime);
    // commit writes to storage before returning.
    updated.commit();
  }


  private static void addDeviceLong(Context context, long millis, final String name)
  {
    // Prefix and name are joined with no separator, e.g. "12" and "totalPlayTimeMillies" give
    // "12totalPlayTimeMillies".
    final String deviceIdEx = SystemDiagnostics.getVersionCodeString(context);

    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    final long playTime = prefs.getLong(deviceIdEx + name, 0);
    final long updatedTime = playTime + millis;

    final SharedPreferences.Editor updated = prefs.edit();

    updated.putLong(deviceIdEx + name, updatedTime);
    updated.commit();
  }


  public static long getTotalPlayTime(Context context)
  {
    // Reads the unprefixed total only; 0 when nothing was recorded.
    return getLong2(context, "totalPlayTimeMillies");
  }


  public static String getTotalPlayTimeFormatted(Context context)
  {
    return TimeUtils.formatSignedDuration(getTotalPlayTime(context));
  }


  public static long getTotalRecordingTime(Context context)
  {
    return getLong2(context, "totalRecordingTimeMillies");
  }


  public static String getTotalRecordingTimeFormatted(Context context)
  {
    return TimeUtils.formatSignedDuration(getTotalRecordingTime(context));
  }


  /**
   * Returns 0 for a missing key; a key holding another type makes getLong throw
   * ClassCastException.
   */
  private static long getLong2(Context context, String name)
  {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    final long longValue = prefs.getLong(name, 0);

    return longValue;
  }


  public static String dumpPreferences(Context context)
  {
    StringBuilder sb = new StringBuilder();
    {
      // Output begins and ends with a CRLF and puts each entry on its own line as name = value
      // (class).
      sb.append("\r\n");

      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
      Map<String, ?> map = prefs.getAll();
      for (Map.Entry<String, ?> e : map.entrySet())
      {
        String name = (String) e.getKey();
        Object value = e.getValue();

        // A key equal to DEVICEIDEX, ignoring case, is left out of the dump.
        if (name.equalsIgnoreCase("DEVICEIDEX")) continue;

        sb.append(name);
        sb.append(" = ");
        sb.append(value.toString());
        sb.append(" (");
        sb.append(value.getClass().toString());
        sb.append(")");

        sb.append("\r\n");
      }

      sb.append("\r\n");
    }

    return sb.toString();
  }


  /**
   * Shared preferences hold listeners weakly, so the caller must keep its own reference for
   * callbacks to keep arriving.
   */
  public static void registerListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener)
  {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    prefs.registerOnSharedPreferenceChangeListener(listener);
  }


  public static void setAskBuyPlusVersion(Context context, long millis)
  {
    putLong(context, millis, "askBuyPlusVersion");
  }


  public static void setUseEqualizer(Context context, boolean newValue)
  {
    final String name = "useEqualizer";

    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final SharedPreferences.Editor updated = prefs.edit();

    updated.putBoolean(name, newValue);
    updated.commit();
  }


  /**
   * Stores the count as given, replacing any earlier value.
   */
  public static void setNewShowRateDlg(Context context, long dlgCount)
  {
    putLong(context, dlgCount, "newShowRateDlg");
  }


  /**
   * Unlike addLong, overwrites without reading the old value.
   */
  private static void putLong(Context context, long newValue, final String name)
  {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    final SharedPreferences.Editor updated = prefs.edit();

    updated.putLong(name, newValue);
    updated.commit();
  }

}
