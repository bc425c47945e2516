package unnamed;

/** Listens to the GPS (GpsMonitor): its state (GpsIndicator's: -1 off, 1 fixed, 2 lost, 4 searching) and each fix. */
public interface GpsListener {
	/**
	 * From onFix this comes only on the first fix after having none, not with every fix.
	 */
	void onGpsStatus(int status);

	void onGpsFix(GpsPosition fix);
}
