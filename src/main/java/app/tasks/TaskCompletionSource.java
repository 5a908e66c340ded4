/*
 * Producer side of a task: the constructor creates one TaskImpl, getTask exposes it as a
 * ResultHolder, and the set methods forward results or exceptions to it.
 */
package app.tasks;

public class TaskCompletionSource {
   final private TaskImpl task;
   /*
    *  taskCompletionSource controls the completion of the task object
    */
   public TaskCompletionSource()
   {
       task = new TaskImpl();
   }
   /*
    *  gets task corresponding to this task completion source
    */
   public ResultHolder getTask()
   {
       return this.task;
   }

    public void setResult(Object result) {
        task.setResult(result);
    }

    /**
     * Both try methods return the task's boolean outcome, while setResult returns nothing.
     */
    public boolean trySetException(Exception e)
    {

        return task.trySetException(e);
    }

    public boolean trySetResult(Object o) {
        return task.trySetResult(o);
    }
}
