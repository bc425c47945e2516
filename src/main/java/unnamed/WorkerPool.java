/*
 * Keeps one shared pool of RequestWorker threads, created and started on the first getInstance
 * call, and spreads HTTP requests over them round-robin. By default a submit first clears every
 * worker's queues and the pending tiles. An optional static listener hears onShow on each submit
 * and onHide when isIdle finds all workers idle.
 */
package unnamed;

public class WorkerPool
{
	private static WorkerPool instance = null;

	private static NetworkActivityListener listener = null;
	
	public static final Object stopMarker = new Object();

	private final RequestWorker[] workers = new RequestWorker[AppConfig.workerCount];

	private int nextWorker = 0;

	private WorkerPool()
	{
		for (int i = 0; i < this.workers.length; i++)
		{
			this.workers[i] = new RequestWorker(i);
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
	
	public static void setListener(NetworkActivityListener l) {
		listener = l;
	}

	public void submit(HttpRequest request) {
		submit(request, true);
	}
	
	public synchronized void submit(HttpRequest request, boolean interrupt)
	{
		if (interrupt){
			this.cancelAll();
		}
		// Round-robin index. Once nextWorker overflows to negative, the remainder can be negative
		// and is negated, so -2 becomes 2.
		int ind = (this.nextWorker++) % workers.length;
		if(ind < 0){
			ind = -ind;
		}
		this.workers[ind].enqueue(request);
		// notify requires holding the worker's monitor.
		synchronized (workers[ind]) {
			workers[ind].notify();
			if (listener != null)
				listener.onShow();
		}
	}
	
	public synchronized void shutdownWorkers() {
		for (int i = 0; i < this.workers.length; i++)	{
			workers[i].clearQueues();
			workers[i].enqueueObject(stopMarker);
			synchronized (workers[i]) { workers[i].notify(); } // wake it to take the stop marker now
		}
		TileCache.clearPending();
	}
	
	void cancelAll() {
		for (int i = 0; i < this.workers.length; i++)
		{
			this.workers[i].clearQueues();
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
