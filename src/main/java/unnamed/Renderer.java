package unnamed;

/**
 * The tiles TileCache found for one drawing rectangle, pinned in the cache while
 * they are drawn, and the keys of the tiles still missing.
 */
public class Renderer {
	TileCache cache;
	TileEntry[] tiles;
	int tileCount;
	long[] missing;
	int missingCount;
	boolean pinned;
	GeoRect rect;
	boolean complete;
	int counter;

	void allocTiles(int n) {
		tiles = new TileEntry[n];
		tileCount = 0;
	}

	void allocMissing(int n) {
		missing = new long[n];
		missingCount = 0;
	}

	/** Drops the renderer's hold on its tiles. */
	public void clear() {
		for (int i = 0; i < tileCount; i++) {
			// Decrements only a positive count, so a count never goes below zero. Cleared slots
			// let the cache drop the tiles.
			if (tiles[i].refCount > 0) {
				tiles[i].refCount--;
			}
			tiles[i] = null;
		}
		tileCount = 0;
	}

	/** Releases the tiles and unpins the cache. */
	public void dispose() {
		clear();
		// The pinned flag makes a second dispose leave pinCount alone.
		if (pinned) {
			pinned = false;
			cache.pinCount--;
		}
	}

	/**
	 * Starts a walk over the records of group code whose sub-code lies in lo..hi.
	 * The result holds its own pin on the tiles until it is released.
	 */
	public HitResult hitTest(short code, int lo, int hi) {
		// The copy takes its own tile references and cache pin. Disposing this renderer then
		// leaves the hit walk's tiles intact, and the walk's renderer must be disposed to release
		// them. Missing keys are not copied.
		Renderer copy = new Renderer();
		copy.cache = cache;
		copy.rect = rect;
		copy.allocTiles(tileCount);
		for (int i = 0; i < tileCount; i++) {
			copy.tiles[i] = tiles[i];
			tiles[i].refCount++;
		}
		copy.tileCount = tileCount;
		copy.pinned = true;
		cache.pinCount++;
		HitResult hit = new HitResult();
		hit.renderer = copy;
		hit.groupCode = code;
		hit.lowCode = lo;
		hit.highCode = hi;
		hit.tileShift = cache.settings.tileShift;
		return hit;
	}
}
