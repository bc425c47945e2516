/*
 * Holds one position sample on a route; copyFrom overwrites every field from another snapshot.
 */
package unnamed;

class Snapshot {
    public MapPoint point = new MapPoint();
    public int bearing;
    public int speed;
    public int segmentIndex;
    public float fraction;
    public byte onRoute;
    public byte deviationLevel;

    Snapshot() {
    }

    public void copyFrom(Snapshot other) {
        // The point's contents are copied rather than the reference being replaced.
        point.copyFrom(other.point);
        bearing = other.bearing;
        speed = other.speed;
        segmentIndex = other.segmentIndex;
        fraction = other.fraction;
        onRoute = other.onRoute;
        deviationLevel = other.deviationLevel;
    }
}
