package unnamed;

/**
 * The app's settings and cached pages: one record-store pair, key -> byte[].
 */
public class Storage extends IndexedStore {
	private static Storage instance = null;

	private Storage() {
		super("SETTINGS", "SETTINGS_INDEX");
	}

	public static synchronized Storage getInstance() {
		if (instance == null) {
			instance = new Storage();
		}
		return instance;
	}
}
