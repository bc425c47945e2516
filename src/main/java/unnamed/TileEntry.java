package unnamed;

/**
 * One cached map tile. state bit 1: just added, not yet referenced by a renderer;
 * state bit 2: data still in the packed server form (HitResult unpacks it on first use).
 */
public class TileEntry {
	/** tile bytes */
	public byte[] data;
	/** number of tile bytes */
	public int size;
	/** ageing counter, the eviction order */
	public long age;
	/** header flags of the tile */
	public byte flags;
	/**
	 * Bit flags, set and cleared separately; the class comment gives bits 1 and 2.
	 */
	public int state;
	/** packed tile key (TileBytes.packLong) */
	public long key;
	/** number of renderers holding the tile */
	public int refCount;
}
