package unnamed;

/** Told by TileCache when downloaded tiles have arrived, so the map is drawn again. */
public interface CacheListener {
	/**
	 * Takes no arguments, so which tiles arrived is not passed on.
	 */
	void refresh();
}
