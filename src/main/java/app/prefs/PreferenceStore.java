package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Manager for application preferences.
 */
public class PreferenceStore
{

  private static final Logger				logger		= Logger.getLogger(AppPreferences.class.getName());

  /**
   * Singleton instance of that registry.
   */
  private static final PreferenceStore	instance	= new PreferenceStore();

  /**
   * Dictionary of registered application preferences.
   */
  private final Map											entries		= new HashMap();


  /**
   * Constructor.
   */
  private PreferenceStore()
  {
    // nothing
  }


  /**
   * Helper method to convert a value from its source type (String) to its
   * target type.
   * 
   * @param value
   *          The value to convert.
   * @param toType
   *          The type we are going to convert to.
   * @return The value in the requested type.
   */
  public static Object convertValue(Object value, Class toType)
  {
    // The same type passes through unchanged. Only a String can be parsed into Double, Integer,
    // Long or Float, e.g. "42" to Integer gives 42. An unparsable string throws
    // NumberFormatException, and a null value throws NullPointerException.
    if (value.getClass() == toType) return value;

    if ((value.getClass() == String.class) && (toType == Double.class)) return Double.valueOf((String) value);

    if ((value.getClass() == String.class) && (toType == Integer.class)) return Integer.valueOf((String) value);

    if ((value.getClass() == String.class) && (toType == Long.class)) return Long.valueOf((String) value);

    if ((value.getClass() == String.class) && (toType == Float.class)) return Float.valueOf((String) value);

    // Every other pair ends here, including Integer to Long or Integer to String.
    throw new ClassCastException("Can not convert from " + value.getClass().getName() + " to " + toType.getName());
  }


  /**
   * @return The singleton instance of that registry.
   */
  public static PreferenceStore getInstance()
  {
    return instance;
  }


  /**
   * Private helper method to write any value into a preferences entity.
   * 
   * @param prefs
   *          The preferences target entity.
   * @param key
   *          The key of that preference entry.
   * @param value
   *          The value to write.
   */
  private void writeToPreferences(SharedPreferences prefs, String key, Object value)
  {
    // Dispatch is by exact runtime class. Each branch commits its own editor synchronously, so the
    // value is stored before this returns.
    if (value.getClass() == Integer.class)
    {
      final SharedPreferences.Editor updated = prefs.edit();

      updated.putInt(key, (Integer) value);
      updated.commit();
    }

    else if (value.getClass() == boolean.class)
    {
      final SharedPreferences.Editor updated = prefs.edit();

      updated.putBoolean(key, (Boolean) value);
      updated.commit();
    }

    else if (value.getClass() == Boolean.class)
    {
      final SharedPreferences.Editor updated = prefs.edit();

      updated.putBoolean(key, (Boolean) value);
      updated.commit();
    }

    else if (value.getClass() == String.class)
    {
      final SharedPreferences.Editor updated = prefs.edit();

      updated.putString(key, (String) value);
      updated.commit();
    }

    else if (value.getClass() == Long.class)
    {
      final SharedPreferences.Editor updated = prefs.edit();

      updated.putLong(key, (Long) value);
      updated.commit();
    }

    else if (value.getClass() == Float.class)
    {
      final SharedPreferences.Editor updated = prefs.edit();

      updated.putFloat(key, (Float) value);
      updated.commit();
    }

    else
    {
      // Any class not listed above ends here, Double included. writeEntry wraps the exception with
      // the key as its message.
      throw new RuntimeException();
    }
  }


  /**
   * Register a new application preference to this application's registry.
   * 
   * @param prefEntry
   */
  public void register(PreferenceEntry prefEntry)
  {
    // A second entry with the same key replaces the first.
    entries.put(prefEntry.getKey(), prefEntry);
  }


  /**
   * Accessor method for a boolean application preference.
   * 
   * @param key
   *          The preference entry's key.
   * @param defaultValue
   *          The value returned if no entry is registered for that key.
   * @return The current value of that preference.
   */
  public boolean getBoolean(String key, boolean defaultValue)
  {
    // Search for that key in the registry
    final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(key);
    // Only a missing entry yields defaultValue. A null value fails on unboxing, and a non-Boolean
    // value throws ClassCastException.
    if (prefEntry == null) return defaultValue;

    return ((Boolean) prefEntry.getValue()).booleanValue();
  }


  /**
   * Accessor method for a double application preference.
   * 
   * @param key
   *          The preference entry's key.
   * @param defaultValue
   *          The default value if no preference has been set.
   * @return The current value of that preference.
   */
  public double getDouble(String key, double defaultValue)
  {
    // Search for that key in the registry
    final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(key);
    if (prefEntry == null) return defaultValue;

    final Object value = prefEntry.getValue();
    if (value == null) return defaultValue;

    // A stored string is parsed, e.g. "1.5" gives 1.5. Any other type must be a Double, or a
    // ClassCastException follows.
    if (value.getClass() == String.class) return Double.valueOf((String) value);

    return ((Double) value).doubleValue();
  }


  /**
   * Accessor method for an integer application preference.
   * 
   * @param key
   *          The preference entry's key.
   * @param defaultValue
   *          The default value if no preference has been set.
   * @return The current value of that preference.
   */
  public int getInt(String key, int defaultValue)
  {
    // Search for that key in the registry
    final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(key);
    if (prefEntry == null) return defaultValue;

    // A Long outside int range, e.g. 3000000000, throws NumberFormatException in the conversion
    // below.
    final Object value = prefEntry.getValue();
    if (value == null) return defaultValue;

    // A Long value is converted through its string form.
    if (value.getClass() == Long.class) return Integer.valueOf(String.valueOf(value));

    // Any type other than Long or Integer throws ClassCastException.
    return ((Integer) value).intValue();
  }


  /**
   * Accessor method for a long application preference.
   * 
   * @param key
   *          The preference entry's key.
   * @param defaultValue
   *          The default value if no preference has been set.
   * @return The current value of that preference.
   */
  public long getLong(String key, long defaultValue)
  {
    // Search for that key in the registry
    final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(key);
    if (prefEntry == null) return defaultValue;

    final Object value = prefEntry.getValue();
    if (value == null) return defaultValue;

    // An Integer value is converted through its string form.
    if (value.getClass() == Integer.class) return Long.valueOf(String.valueOf(value));

    // An Integer always fits, e.g. 7 becomes 7L. Any other non-Long type throws
    // ClassCastException.
    return ((Long) value).longValue();
  }


  /**
   * Accessor method for a string application preference.
   * 
   * @param key
   *          The preference entry's key.
   * @param defaultValue
   *          The default value if no preference has been set.
   * @return The current value of that preference.
   */
  public String getString(String key, String defaultValue)
  {
    // Search for that key in the registry
    final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(key);
    if (prefEntry == null) return defaultValue;

    final Object value = prefEntry.getValue();
    if (value == null) return defaultValue;

    // A non-String value throws ClassCastException, since no conversion is done here.
    return ((String) value);
  }


  /**
   * Load all registered application preferences from persistent storage.
   * Values are only taken over when their stored type matches the entry's
   * source type.
   * 
   * @param context
   *          The caller's context.
   * @return The global application preferences map.
   */
  public PreferenceStore loadFromPreferences(Context context)
  {
    // Only keys that are both stored and registered are touched. A registered entry with no stored
    // value keeps its current value.
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    final Map<String, ?> all = prefs.getAll();

    // --------------------------------------------------------------
    // Iterate over all values in the current shared preferences.
    // --------------------------------------------------------------
    for (Map.Entry<String, ?> entry : all.entrySet())
    {
      // Registered entry for that key?
      final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(entry.getKey());
      // Stored keys with no registered entry are skipped.
      if (prefEntry == null) continue;

      // int -> int
      try
      {
        // A stored value is taken only when its class equals the entry's source type, and it is
        // then converted to the target type. For example, a stored "2.5" with source String and
        // target Double becomes 2.5. A mismatch is skipped without a log.
        if (entry.getValue().getClass() == Integer.class)
        {
          if (prefEntry.getSourceType() == Integer.class) prefEntry.setValue(convertValue(entry.getValue(),
              prefEntry.getTargetType()));
        }

        // boolean -> boolean
        else if (entry.getValue().getClass() == Boolean.class)
        {
          if (prefEntry.getSourceType() == Boolean.class) prefEntry.setValue(convertValue(entry.getValue(),
              prefEntry.getTargetType()));
        }

        // String -> String
        else if (entry.getValue().getClass() == String.class)
        {
          if (prefEntry.getSourceType() == String.class) prefEntry.setValue(convertValue(entry.getValue(),
              prefEntry.getTargetType()));
        }

        // long -> long
        else if (entry.getValue().getClass() == Long.class)
        {
          if (prefEntry.getSourceType() == Long.class) prefEntry.setValue(convertValue(entry.getValue(),
              prefEntry.getTargetType()));
        }

        // float -> float
        else if (entry.getValue().getClass() == Float.class)
        {
          if (prefEntry.getSourceType() == Float.class) prefEntry.setValue(convertValue(entry.getValue(),
              prefEntry.getTargetType()));
        }

        else
        {
          // Other stored types, such as a string set, are only logged.
          logger.logp(Level.WARNING, PreferenceStore.class.getName(), "loadPreferencesBundle",
              "Typ not supported " + entry.getValue().getClass());
        }
      }
      catch (Exception e)
      {
        // The first failure stops the whole load, and entries already handled keep their new
        // values. The key becomes the exception message.
        throw new RuntimeException(prefEntry.getKey(), e);
      }
    }

    // Returns this so calls can be chained.
    return this;
  }


  /**
   * Reset all auto-save entries to their default values and write them.
   * 
   * @param context
   *          The caller's context.
   */
  public void saveAutoSaveEntries(Context context)
  {
    // Each auto-save entry's value is replaced by its default before writing, so any value set in
    // memory is lost for those keys. Every entry commits separately.
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    for (final String key : (Set<String>) entries.keySet())
    {
      final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(key);

      if (prefEntry.isAutoSave())
      {
        prefEntry.setValue(prefEntry.getDefaultValue());

        writeEntry(prefs, prefEntry);
      }
    }
  }


  /**
   * Write all entries marked as restorable.
   * 
   * @param context
   *          The caller's context.
   */
  public void saveRestorableEntries(Context context)
  {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    // Both PreferenceEntry constructors set restorable, so every registered entry is written.
    for (final String key : (Set<String>) entries.keySet())
    {
      final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(key);

      if (prefEntry.isRestorable())
      {
        writeEntry(prefs, prefEntry);
      }
    }
  }


  /**
   * Modifies a registered preference and writes it.
   * 
   * @param context
   *          The caller's context.
   * @param key
   *          The preference's key.
   * @param value
   *          The new value of the preference.
   */
  public void put(Context context, String key, Object value)
  {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // key must be registered. An unknown key gives null, and setValue then throws
    // NullPointerException.
    final PreferenceEntry prefEntry = (PreferenceEntry) entries.get(key);

    // The value is kept in memory before the write, so it stays even if writeEntry throws.
    prefEntry.setValue(value);

    writeEntry(prefs, prefEntry);
  }


  /**
   * Write a preference entry to a shared preferences entity.
   * 
   * @param prefs
   *          A shared preferences entity.
   * @param prefEntry
   *          Entry instance to write to the preferences entity.
   */
  public void writeEntry(SharedPreferences prefs, PreferenceEntry prefEntry)
  {
    try
    {
      Object value = null;
      // Matching source and target types write the value as it is. Otherwise only Double, Integer,
      // Long and Float targets with a String source are converted, e.g. target Integer 42 is
      // written as "42".
      if (prefEntry.getSourceType() == prefEntry.getTargetType())
      {
        value = prefEntry.getValue();
      }

      // Double -> String
      else if ((prefEntry.getTargetType() == Double.class) && (prefEntry.getSourceType() == String.class))
      {
        // Target Double 0.1 is written as the string "0.1".
        value = String.valueOf(((Double) prefEntry.getValue()).doubleValue());
      }

      // Int -> String
      else if ((prefEntry.getTargetType() == Integer.class) && (prefEntry.getSourceType() == String.class))
      {
        value = String.valueOf(((Integer) prefEntry.getValue()).intValue());
      }

      // Long -> String
      else if ((prefEntry.getTargetType() == Long.class) && (prefEntry.getSourceType() == String.class))
      {
        value = String.valueOf(((Long) prefEntry.getValue()).longValue());
      }

      // Float -> String
      else if ((prefEntry.getTargetType() == Float.class) && (prefEntry.getSourceType() == String.class))
      {
        value = String.valueOf(((Float) prefEntry.getValue()).floatValue());
      }

      else
      {
        // Every other pair ends here, e.g. target Integer with source Long.
        throw new ClassCastException("Can not convert from " + prefEntry.getTargetType().getName() + " to "
            + prefEntry.getSourceType().getName());
      }

      writeToPreferences(prefs, prefEntry.getKey(), value);
    }
    catch (Exception e)
    {
      // Every failure, a cast or a write error included, is rethrown with the key as its message.
      throw new RuntimeException(prefEntry.getKey(), e);
    }
  }


  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    {
      for (final String key : (Set<String>) entries.keySet())
      {
        // Each value is a PreferenceEntry, so its toString already ends in CRLF and the class
        // shown is PreferenceEntry.
        final Object entry = entries.get(key);

        sb.append(key);
        sb.append("=");
        sb.append(entry.toString());
        sb.append(" (");
        sb.append(entry.getClass().toString());
        sb.append(")");
        sb.append("\r\n");
      }
    }

    return sb.toString();
  }

}
