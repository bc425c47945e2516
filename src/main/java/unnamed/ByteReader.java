package unnamed;

/**
 * Big-endian reads over byte arrays (tile bundles from the server, traffic tables),
 * plus the small rectangle and colour helpers the map code shares.
 */
public class ByteReader {
    private ByteReader() {
    }

    public static int readInt(byte[] b, int pos) {
        // Masking each byte stops sign extension: bytes 00 00 01 2C give 300.
        return (b[pos] & 0xff) << 24 | (b[pos + 1] & 0xff) << 16 | (b[pos + 2] & 0xff) << 8 | (b[pos + 3] & 0xff);
    }

    public static short readShort(byte[] b, int pos) {
        return (short) ((b[pos] & 0xff) << 8 | (b[pos + 1] & 0xff));
    }

    public static long readLong(byte[] b, int pos) {
        // The low half is masked so a negative low int does not fill the high 32 bits.
        return ((long) readInt(b, pos) << 32) | (readInt(b, pos + 4) & 0xffffffffL);
    }

    public static boolean isEmpty(Point p) {
        // A point with either coordinate zero or negative counts as empty.
        return p.x <= 0 || p.y <= 0;
    }

    public static boolean isEmpty(GeoRect r) {
        return r.right <= r.left || r.bottom <= r.top;
    }

    /**
     * Converts edges to origin and size: left 10, right 30 gives width 20.
     */
    public static void fillRect(Rect r, int left, int top, int right, int bottom) {
        r.x = left;
        r.y = top;
        r.width = right - left;
        r.height = bottom - top;
    }

    public static int packRgb(int red, int green, int blue) {
        return (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
    }
}
