package unnamed;

/**
 * A position as the map matcher (GeoMath.queryInfo) gives it, the fix of a LocationEvent:
 * the position as received (raw) and on the route (snapped), the segment of the route it
 * lies on (offset) and the fraction along it, the speed in cm/s (lookAhead), the time of
 * day in ms, reroute != 0 when it lies on the route, turnType the deviation level 0..3.
 */
public class RouteState {
    public Point2 raw = new Point2();
    public int startIndex;
    public Point2 snapped = new Point2();
    public int endIndex;
    public int lookAhead;
    public int timeMs;
    public int distance;
    public byte mode;
    public byte reroute;
    public boolean valid;
    public int cost;
    public byte turnType;
    public int offset;
    public float fraction;
}
