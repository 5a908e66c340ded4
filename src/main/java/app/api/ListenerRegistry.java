package app.api;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class ListenerRegistry
{

  /**
   * Weakly referenced set; entries are dropped once they are garbage
   * collected.
   */
  private static final Set<Object>	registeredListeners	= Collections
																												.newSetFromMap(new WeakHashMap<Object, Boolean>());


  /**
   * Adds no members, so any implementation is also a ConnectionCallbacks.
   */
  public interface ConnectionCallbacks extends com.google.android.gms.common.api.internal.ConnectionCallbacks
  {
  }


  /**
   * Adds no members, so any implementation is also an OnConnectionFailedListener.
   */
  public interface ConnectionFailedListener extends com.google.android.gms.common.api.internal.OnConnectionFailedListener
  {
  }

}
