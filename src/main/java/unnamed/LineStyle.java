package unnamed;

/**
 * Line style (style layer kind 2): the strokes a line is drawn with, one over the
 * other. Little-endian: int count, then count entries of 20 bytes (see Entry).
 */
public class LineStyle extends BaseRecord {
	/** One stroke, or the fill of an area. */
	public static class Entry {
		/** pen colour */
		public int color;
		/** background colour: the gaps of a dashed line, the holes of an area */
		public int background;
		/** 0: the entry sets the pen; else it keeps the pen of the entry before */
		public int mode;
		/** pen width in pixels */
		public int width;
		/** line type: 5 no line, 7 dashed, else solid (fill type for an area: 0 or 1 solid) */
		public byte type;
		/** dash lengths in pixels (on, off, ...), or null */
		public byte[] pattern;

		/**
		 * Entry layout: colour at 0, background at 4, mode at 8, a signed 16-bit width at 12, type
		 * at 14 and a 4-byte pattern at 16; byte 15 is not read.
		 */
		int parse(byte[] b, int o) {
			color = TileBytes.readInt(b, o);
			background = TileBytes.readInt(b, o + 4);
			mode = TileBytes.readInt(b, o + 8);
			width = (short) TileBytes.readShortLE(b, o + 12);
			type = b[o + 14];
			// A zero first dash length means a solid line, and pattern stays null.
			if (b[o + 16] != 0) {
				pattern = new byte[4];
				System.arraycopy(b, o + 16, pattern, 0, 4);
			}
			return 20;
		}
	}

	public int count;
	public Entry[] entries;

	int parse(byte[] b, int o, int l) {
		if (l < 4) {
			throw new IllegalArgumentException("line style");
		}
		count = TileBytes.readInt(b, o);
		// The whole table is checked against l before anything is allocated.
		if (l < 4 + count * 20) {
			throw new IllegalArgumentException("line style");
		}
		entries = new Entry[count];
		int n = o + 4;
		for (int i = 0; i < count; i++) {
			entries[i] = new Entry();
			n += entries[i].parse(b, n);
		}
		// Bytes consumed: 4 + 20 * count, so 2 entries take 44.
		return n - o;
	}
}
