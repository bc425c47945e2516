package unnamed;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Background helpers of the start: moves the splash screen's progress bar on while the start
 * waits (FrameTimerTask, once a second, reaching the end after AppConfig.timeoutMs), and keeps
 * the bytes of resources read once (CachedResourceStream) by their cache key.
 */
public class TaskManager {
	private static TaskManager instance = null;

	private Vector pending = new Vector(2);
	private Timer timer = null;
	private int running = 0;
	private Hashtable cache = new Hashtable(8);

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/** A progress bar to move on at the next start(). */
	public synchronized void addTask(ProgressBar bar) {
		pending.addElement(bar);
	}

	/** Moves the added bars on, each until it is no longer shown. */
	public synchronized void start() {
		if (timer == null) {
			timer = new Timer();
		}
		for (int i = 0; i < pending.size(); i++) {
			final ProgressBar bar = (ProgressBar) pending.elementAt(i);
			final FrameTimerTask step = new FrameTimerTask(bar, AppConfig.timeoutMs, null);
			timer.schedule(new TimerTask() {
				public void run() {
					if (bar.isVisible()) {
						step.run();
					} else {
						cancel();
						finished();
					}
				}
			}, 1000L, 1000L);
			running++;
		}
		pending.removeAllElements();
	}

	/** A bar is no longer shown: the timer stops with the last one. */
	private synchronized void finished() {
		if (--running == 0) {
			timer.cancel();
			timer = null;
		}
	}

	public synchronized byte[] fetch(int key) {
		return (byte[]) cache.get(new Integer(key));
	}

	public synchronized void store(byte[] data, int key) {
		cache.put(new Integer(key), data);
	}
}
