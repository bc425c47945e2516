package unnamed;

public class TaskThread extends Thread implements ItemActionListener {

	boolean stopped = false;
	Task task;
	
	public synchronized void onFinish(Task task) {
		notifyAll();
	}

	public synchronized void onProgress(Task task) {
		try {
			wait();
		} catch (InterruptedException e) {
		}
	}

	public void onStart(Task task)
	{
		this.task = task;
	}

	public void shutdown() {
		stopped = true;
		onFinish(null);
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
