/*
 * Worker thread that calls the task from setTask repeatedly until shutdown sets stopped, so
 * setTask must precede start; wakeUp and waitForWork notify and wait on this object.
 */
package unnamed;

public class TaskThread extends Thread implements TaskWorker {

	boolean stopped = false;
	Task task;
	
	public synchronized void wakeUp(Task task) {
		notifyAll();
	}

	public synchronized void waitForWork(Task task) {
		try {
			wait();
		} catch (InterruptedException e) {
		}
	}

	public void setTask(Task task)
	{
		this.task = task;
	}

	public void shutdown() {
		stopped = true;
		wakeUp(null);
	}

	@Override
	public void run() {
		try {
			while (!stopped)
				task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
