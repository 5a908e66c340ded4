package app.prefs;

import app.errors.SameTypeException;

/**
 * Class representing a single entry in the application preferences.
 */
public class PreferenceEntry
{

  /**
   * The entry's key.
   */
  private final String	key;

  /**
   * Current entry value.
   */
  private Object				value;

  /**
   * The default value.
   */
  private final Object	defaultValue;

  /**
   * The target type of the entry.
   */
  private final Class		targetType;

  /**
   * The source type of the entry in the shared preferences.
   */
  private final Class		sourceType;

  /**
   * Whether the entry is written by saveRestorableEntries.
   */
  private final boolean	restorable;

  /**
   * Whether the entry is reset to its default and written by
   * saveAutoSaveEntries.
   */
  private final boolean	autoSave;


  /**
   * Entries built here are both restorable and auto-save.
   */
  public PreferenceEntry(String key, Class targetType, Class sourceType, Object defaultValue)
  {
    this.key = key;
    this.value = defaultValue;
    this.targetType = targetType;
    this.sourceType = sourceType;
    // defaultValue must not be null, because the check below calls getClass on it.
    this.defaultValue = defaultValue;

    // Rejects a default value that is itself a Class object
    if (defaultValue.getClass().equals(targetType.getClass())) throw new SameTypeException(key, targetType.getClass()
        .getName(), defaultValue.getClass().getName());

    this.autoSave = true;
    this.restorable = true;
  }


  /**
   * Passing autoSave as false keeps the entry out of the reset done by saveAutoSaveEntries. The
   * entry is still always restorable.
   */
  public PreferenceEntry(String key, Class targetType, Class sourceType, Object defaultValue, boolean autoSave)
  {
    this.key = key;
    this.value = defaultValue;
    this.targetType = targetType;
    this.sourceType = sourceType;
    this.defaultValue = defaultValue;

    // Rejects a default value that is itself a Class object
    if (defaultValue.getClass().equals(targetType.getClass())) throw new SameTypeException(key, targetType.getClass()
        .getName(), defaultValue.getClass().getName());

    this.autoSave = autoSave;
    this.restorable = true;
  }


  public Object getDefaultValue()
  {
    return defaultValue;
  }


  public String getKey()
  {
    return key;
  }


  public Class getSourceType()
  {
    return sourceType;
  }


  public Class getTargetType()
  {
    return targetType;
  }


  public Object getValue()
  {
    return value;
  }


  public boolean isRestorable()
  {
    return restorable;
  }


  public boolean isAutoSave()
  {
    return autoSave;
  }


  /**
   * There is no type check here. The PreferenceStore getters cast this value, so a mismatched type
   * fails there instead.
   */
  public void setValue(Object value)
  {
    this.value = value;
  }


  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // value and defaultValue must not be null. Output looks like "vol=3 (java.lang.Integer ->
    // java.lang.String) default=5", with target before source, followed by CRLF.
    StringBuilder sb = new StringBuilder();
    {
      sb.append(key);
      sb.append("=");
      sb.append(value.toString());
      sb.append(" (");
      sb.append(getTargetType().getName());
      sb.append(" -> ");
      sb.append(getSourceType().getName());
      sb.append(") ");

      sb.append("default=");
      sb.append(defaultValue.toString());

      sb.append("\r\n");
    }

    return sb.toString();
  }

}
