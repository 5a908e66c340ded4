/*
 * Checked exception carrying a Play services Status, which getStatus returns unchanged.
 */
package app.api;

import com.google.android.gms.common.api.Status;

public class ApiStatusException extends Exception
{

  protected final Status	status;


  public ApiStatusException(Status status)
  {
    // Message is code, colon, space, then the status message, e.g. "7: " when the message is null.
    super(status.getStatusCode() + ": " + (status.getStatusMessage() != null ? status.getStatusMessage() : ""));

    this.status = status;
  }


  public Status getStatus()
  {
    return status;
  }

}
