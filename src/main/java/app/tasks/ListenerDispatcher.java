/*
 * Delivers a completed ResultHolder to one OnCompleteListener on a given Executor. dispatch drops
 * the call when the listener is null. Otherwise it hands a NotifyRunnable to the executor, and
 * that runnable checks the listener again under the shared lock before calling it.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class ListenerDispatcher implements TaskDispatcher{

    private final  Object lock = new Object();
    private final Executor executor;
    private OnCompleteListener listener;
    
    public ListenerDispatcher(Executor executor,OnCompleteListener listener)
    {
        this.executor = executor;
        this.listener = listener; 
    }
 
    @Override
   public final void dispatch(ResultHolder task) {
        synchronized(lock)
        {
           if (listener==null)
               return;
        }
      this.executor.execute(new NotifyRunnable(this,task));
    }
   final Object getLock()
    {
        return lock;
    }
   final OnCompleteListener  getListener()
   {
       return this.listener;
   }
    
}
