package unnamed;

public class PendingTask extends Task {

	PendingAction pending;
	Object lock = new Object();
	
	public PendingTask(Owner owner) {
		setOwner(owner);
	}
	
	public void runPending() {
		PendingAction r;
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
				owner.unschedule(this);
			}
		}
	}

	public void setPending(PendingAction r) {
		synchronized (lock) {
			pending = r;
		}
		synchronized (owner) {
			owner.schedule(this);
		}
	}
	
}
