package unnamed;

public class WorkerPool
{
	private static WorkerPool instance = null;

	private static Listener listener = null;
	
	public static final Object lock = new Object();

	private final Worker[] workers = new Worker[AppConfig.retryCount];

	private int nextWorker = 0;

	private WorkerPool()
	{
		for (int i = 0; i < this.workers.length; i++)
		{
			this.workers[i] = new Worker(i);
			this.workers[i].start();
		}
	}

	public static synchronized WorkerPool getInstance()
	{
		if (instance == null)
		{
			instance = new WorkerPool();
		}
		return instance;
	}
	
	public static void setListener(Listener l) {
		listener = l;
	}

	public void submit(HttpRequest request) {
		submit(request, true);
	}
	
	public synchronized void submit(HttpRequest request, boolean interrupt)
	{
		if (interrupt){
			this.stopWorkers();
		}
		int ind = (this.nextWorker++) % workers.length;
		if(ind < 0){
			ind = -ind;
		}
		this.workers[ind].setRequest(request);
		synchronized (workers[ind]) {
			workers[ind].notify();
			if (listener != null)
				listener.onShow();
		}
	}
	
	public synchronized void resetWorkers() {
		for (int i = 0; i < this.workers.length; i++)	{
			workers[i].cancel();
			workers[i].setLock(lock);
		}
		TileCache.clearPending();
	}
	
	void stopWorkers() {
		for (int i = 0; i < this.workers.length; i++)
		{
			this.workers[i].cancel();
		}	
		TileCache.clearPending();
	}
	
	public boolean isIdle() {
		boolean idle = true;
		for (int i = 0; i < workers.length; i++) {
			if (!workers[i].isIdle()) {
				idle = false;
				break;
			}
		}
		if (idle && (listener != null))
			listener.onHide();
		return idle;
	}

}
