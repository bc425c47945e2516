package unnamed;

/**
 * A rectangle in map units (lon/lat * 100000). As the tile data has it, top is the
 * smaller y and bottom the larger y.
 */
public class GeoRect {
    /**
     * No order is enforced. ByteReader.isEmpty treats right <= left or bottom <= top as empty.
     */
    public int left;
    public int top;
    public int right;
    public int bottom;

    public GeoRect() {
    }

    public GeoRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
