/*
 * Contract for a worker that is handed a task, waits on it for work and is woken for it.
 */
package unnamed;

public interface TaskWorker
{
    void setTask(Task task);
    void waitForWork(Task task);
    void wakeUp(Task task);
}
