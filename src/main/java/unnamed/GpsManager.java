package unnamed;

/** Holds the GPS monitor the splash screen registers and starts locating on request. */
public class GpsManager {
	private static GpsManager instance = null;
	private GpsMonitor monitor = null;

	private GpsManager() {
	}

	public static synchronized GpsManager getInstance() {
		if (instance == null) {
			instance = new GpsManager();
		}
		return instance;
	}

	public void register(GpsMonitor monitor) {
		this.monitor = monitor;
	}

	public GpsMonitor getMonitor() {
		return monitor;
	}

	/** Connects the GPS receiver and starts watching its signal. */
	public void startLocating() {
		monitor.start();
	}
}
