/*
 * Lazily created single store that passes "NAVMAP" and "NAVMAP_INDEX" to its IndexedStore
 * superclass.
 */
package unnamed;

public class NavMapStore extends IndexedStore {

	private static NavMapStore instance = null;
	
	private NavMapStore(){
		super("NAVMAP", "NAVMAP_INDEX");
	}
	
	/**
	 * 获得NavMapStore实例
	 * @return  本类实例
	 */
	public static synchronized NavMapStore getInstance() {
		// Because the method is synchronized, concurrent first calls create only one store.
		if (instance == null) {
			instance = new NavMapStore();
		}
		return instance;
	}	
	
}
