package app.api;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import app.connection.ApiCallbacks;
import app.connection.ApiListener;

public abstract class ListenerRegistry
{

  /**
   * Weakly referenced set; entries are dropped once they are garbage
   * collected.
   */
  private static final Set<Object>	registeredListeners	= Collections
																												.newSetFromMap(new WeakHashMap<Object, Boolean>());


  /**
   * Adds no members, so any implementation is also an ApiCallbacks.
   */
  public interface ConnectionCallbacks extends ApiCallbacks
  {
  }


  /**
   * Adds no members, so any implementation is also an ApiListener.
   */
  public interface ConnectionFailedListener extends ApiListener
  {
  }

}
