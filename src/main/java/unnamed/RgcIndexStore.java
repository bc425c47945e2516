/*
 * Holds one shared IndexedStore built with the EN_RGC and EN_RGC_INDEX names.
 */
package unnamed;

public class RgcIndexStore extends IndexedStore {
	private static RgcIndexStore instance = null;

	private RgcIndexStore() {
		super("EN_RGC", "EN_RGC_INDEX");
	}

	/**
	 * Locking makes concurrent first calls share one instance.
	 */
	public static synchronized RgcIndexStore getInstance() {
		if (instance == null) {
			instance = new RgcIndexStore();
		}
		return instance;
	}
}
