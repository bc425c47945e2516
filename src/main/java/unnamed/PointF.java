/*
 * Mutable point with float coordinates, built from integers or left at zero.
 */
package unnamed;

public class PointF {
    public float posX;
    public float posY;

    public PointF(int x, int y) {
        posX = (float)x;
        posY = (float)y;
    }

    public PointF() {
    }

}
