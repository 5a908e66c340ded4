/*
 * Runnable queued by ListenerDispatcher; it calls the dispatcher's listener with the stored
 * result.
 */
package app.tasks;

import java.util.Objects;

final class NotifyRunnable implements Runnable  {

     final ResultHolder result;
     final ListenerDispatcher dispatcher;  

    NotifyRunnable(ListenerDispatcher dispatcher, ResultHolder result) {
        this.result = result;
        this.dispatcher=Objects.requireNonNull(dispatcher);
    }

    @Override
    public final void run()      {
      ListenerDispatcher  d = this.dispatcher;
      // Holds the dispatcher's lock for the whole call, so the null check and the callback cannot
      // interleave with other holders of that lock.
      synchronized (d.getLock())
      {
          if (d.getListener() != null)
          d.getListener().onComplete(result);
      }
    }


}
