package unnamed;

/**
 * The navigator's location pipeline: each GPS fix is smoothed and matched to the route
 * (the GeoMath in AppInitializer.mapMatcher), and every position, GPS or simulated, goes
 * to guidance through LocationUpdater; it keeps the last position matched.
 */
public class LocationService {
	private final AppInitializer owner;
	private LocationUpdater updater = null;
	private int positionX = 0;
	private int positionY = 0;

	public LocationService(AppInitializer owner) {
		this.owner = owner;
	}

	public void start() {
		owner.mapMatcher = new GeoMath();
		updater = new LocationUpdater(owner);
	}

	/**
	 * Only valid after start: updater is null before it and after a first stop.
	 */
	public synchronized void stop() {
		updater.stop();
		updater = null;
	}

	/**
	 * A GPS fix: position (map units), bearing (1/1000 degree), speed (cm/s), accuracy (m), time of day (ms).
	 * It goes on to guidance unless the start was chosen by hand (a route that can only be simulated).
	 */
	public void onFix(int x, int y, int bearing, int speed, int accuracy, int timeMs) {
		GeoMath matcher = owner.mapMatcher;
		RouteState state = new RouteState();
		// Update and query happen under the matcher's lock, so state matches the fix just given.
		synchronized (matcher) {
			// Time goes in as tenths of a second: 12345 ms gives 123.
			matcher.updatePosition(x, y, bearing, accuracy, speed, timeMs / 100, 0);
			matcher.queryInfo(0, state);
		}
		if (!GuideState.getInstance().isSimulationOnly()) {
			// The event is stamped with the device clock, not the fix's time of day.
			post(new LocationEvent(2, state, System.currentTimeMillis()));
		}
	}

	/** Hands a position to guidance. */
	public synchronized void post(LocationEvent event) {
		// Events posted after stop are dropped.
		if (updater != null) {
			updater.onDataReceived(event);
		}
	}

	/**
	 * Only stores the position for the getters; nothing is forwarded.
	 */
	public void record(SnapshotCopy snapshot) {
		positionX = snapshot.point.x;
		positionY = snapshot.point.y;
	}

	public int getPositionX() {
		return positionX;
	}

	public int getPositionY() {
		return positionY;
	}
}
