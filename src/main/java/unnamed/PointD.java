package unnamed;

/** A point with fractional coordinates, for clipping arithmetic. */
public class PointD {
    public double x;
    public double y;
}
