/*
 * Holds one shared IndexedStore built with the POIMAP and POIMAP_INDEX names.
 */
package unnamed;

public class PoiMapIndexStore extends IndexedStore {
	private static PoiMapIndexStore instance = null;

	private PoiMapIndexStore() {
		super("POIMAP", "POIMAP_INDEX");
	}

	/**
	 * Synchronized, so racing first calls build just one instance.
	 */
	public static synchronized PoiMapIndexStore getInstance() {
		if (instance == null) {
			instance = new PoiMapIndexStore();
		}
		return instance;
	}
}
