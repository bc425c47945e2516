package unnamed;

public class PendingTask implements Task {

	Task pending;
	Object lock = new Object();
	TaskThread owner;
	
	public PendingTask(TaskThread owner) {
		this.owner = owner;
		owner.setTask(this);
	}
	
	/**
	 * Taking and clearing pending under lock runs each task once; with none pending, the thread
	 * waits on owner, whose monitor setPending holds to wake it.
	 */
	public void execute() {
		Task r;
		synchronized (lock) {
			r = pending;
			pending = null;
		}
		if (r != null) {
			try {
				r.execute();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			synchronized (owner) {
				// an action set since the look above has already notified: do not wait for the next one
				if (pending == null) {
					owner.waitForWork(this);
				}
			}
		}
	}

	public void setPending(Task r) {
		synchronized (lock) {
			pending = r;
		}
		synchronized (owner) {
			owner.wakeUp(this);
		}
	}
	
}
