package unnamed;

/**
 * A rectangle in screen pixels.
 */
public class Rect {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect() {
    }

    /** Builds the rectangle from its left, top, right and bottom edges. */
    public Rect(int left, int top, int right, int bottom) {
        ByteReader.fillRect(this, left, top, right, bottom);
    }
}
