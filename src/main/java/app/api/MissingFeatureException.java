/*
 * Unchecked exception for a required Feature that is unavailable.
 */
package app.api;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException
{

  private final Feature	feature;


  public MissingFeatureException(Feature feature)
  {
    this.feature = feature;
  }


  /**
   * The message is rebuilt from the feature's string form on each call, e.g. "Missing " followed
   * by it.
   */
  @Override
  public String getMessage()
  {
    return "Missing " + feature;
  }

}
