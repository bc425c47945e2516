package unnamed;

import java.util.Timer;

/**
 * Watches the GPS receiver (GpsReceiver): each fix goes to the GPS indicator (GpsIndicator), the
 * listener, AppConfig.lastFix and the navigator's location service; when no fix has come
 * for RETRIES seconds while connected, SignalLossTask reports the signal lost.
 */
public class GpsMonitor {
	/**
	 * With the check running once a second, this is about ten seconds without a fix.
	 */
	static final int RETRIES = 10;
	private GpsIndicator gpsIndicator = null;
	private GpsListener listener = null;
	private GpsReceiver receiver = null;
	private int retriesLeft = RETRIES;
	/** -1 never fixed, 1 fixed, 4 lost */
	private int fixState = -1;
	private Timer timer = null;

	public void setGpsIndicator(GpsIndicator gpsIndicator) {
		this.gpsIndicator = gpsIndicator;
	}

	public GpsListener getListener() {
		return listener;
	}

	public void setListener(GpsListener listener) {
		this.listener = listener;
	}

	/** Connects the receiver and checks the signal every second. */
	public void start() {
		receiver = AppConfig.navigator.gpsReceiver;
		// Wakes the receiver's thread, which waits for a monitor before connecting.
		receiver.locate(this);
		timer = new Timer();
		timer.schedule(new SignalLossTask(this), 1000, 1000);
	}

	/** A fix from the receiver: position (map units), bearing (1/1000 degree), speed (cm/s), accuracy (m), time of day (ms). */
	void onFix(int x, int y, int bearing, int speed, int accuracy, int timeMs) {
		// Every fix restarts the signal-loss countdown.
		retriesLeft = RETRIES;
		// Indicator and listener are told only when the state changes to fixed.
		if (fixState != 1) {
			fixState = 1;
			if (gpsIndicator != null) {
				gpsIndicator.setState((byte) 1);
			}
			if (listener != null) {
				listener.onGpsStatus(1);
			}
		}
		// A new record per fix, so anyone holding the previous AppConfig.lastFix sees it
		// unchanged.
		GpsPosition record = new GpsPosition();
		record.point = new MapPoint(x, y);
		// Device clock time. The receiver's time of day goes only to the location service.
		record.timestamp = System.currentTimeMillis();
		AppConfig.lastFix = record;
		if (listener != null) {
			listener.onGpsFix(record);
		}
		AppConfig.navigator.locationService.onFix(x, y, bearing, speed, accuracy, timeMs);
	}

	static GpsReceiver getReceiver(GpsMonitor m) {
		return m.receiver;
	}

	static int getRetriesLeft(GpsMonitor m) {
		return m.retriesLeft;
	}

	static void decrementRetries(GpsMonitor m) {
		m.retriesLeft--;
	}

	static void setRetriesLeft(GpsMonitor m, int retries) {
		m.retriesLeft = retries;
	}

	static GpsListener getListener(GpsMonitor m) {
		return m.listener;
	}

	static int getFixState(GpsMonitor m) {
		return m.fixState;
	}

	static void setFixState(GpsMonitor m, int state) {
		m.fixState = state;
	}
}
