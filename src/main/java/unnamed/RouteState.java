package unnamed;

/**
 * A position as the map matcher (GeoMath.queryInfo) gives it, the fix of a LocationEvent:
 * the position as received (raw) and on the route (snapped), the segment of the route it
 * lies on (offset) and the fraction along it, the speed in cm/s (groundSpeed), the time of
 * day in ms, onRoute != 0 when it lies on the route, deviationLevel the deviation level 0..3.
 */
public class RouteState {
    /**
     * Both points are created with the object, so their coordinates can be filled in place for
     * each fix.
     */
    public MapPoint raw = new MapPoint();
    public int rawBearing;
    public MapPoint snapped = new MapPoint();
    public int snappedBearing;
    public int groundSpeed;
    public int timeMs;
    public int distance;
    public byte mode;
    public byte onRoute;
    public boolean valid;
    public int cost;
    public byte deviationLevel;
    public int offset;
    public float fraction;
}
