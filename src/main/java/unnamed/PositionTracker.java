/*
 * Snaps each GPS fix onto a route polyline and decides whether the position is still on it. The
 * decision is smoothed by two counters: lostCount counts consecutive poor matches and stableCount
 * counts consecutive off-route results. setRoute must run before update, because it creates the
 * snapshot that update reads when no segment matches and into which every result is copied. Both
 * counters are mirrored into AppConfig after each successful update.
 */
package unnamed;

class PositionTracker {
    GpsFix current;
    int stableCount;
    int lostCount;
    Snapshot state;
    MapPoint[] route;

    PositionTracker() {
    }

    public int update(GpsFix gps, Snapshot result) {
        MapPoint linePos;
        // Without a route, update returns -5 before it reads or changes any state.
        if (this.route == null || this.route.length == 0) {
            return -5;
        }
        this.current = gps;
        PointF offset = new PointF(0, 0);
        MapPoint snappedPoint = new MapPoint(0, 0);
        MapPoint location = new MapPoint();
        location.x = gps.x;
        location.y = gps.y;
        PointF direction = GeoMath.vectorFromBearing(location, gps.heading);
        RouteMatch best = GeoMath.snapToPath(location, 60, direction, this.route, snappedPoint, offset, true);
        // If the first match (arguments 60 and true) lies farther than 30 units, since 900 is 30
        // squared, matching is retried with 200 and false.
        if (best.distanceSquared > 900.0f) {
            best = GeoMath.snapToPath(location, 200, direction, this.route, snappedPoint, offset, false);
        }
        float bestDist = best.distanceSquared;
        int segmentIndex = best.segmentIndex;
        float fraction = best.fraction;
        int matchedBearing = GeoMath.bearing(snappedPoint, offset);
        int maxDistance = 60;
        result.onRoute = 1;
        if (gps.speed > 1000 && gps.speed != Integer.MAX_VALUE) {
            // Fast fixes tie the distance limit to accuracy: an accuracy of 50 gives 60, squared
            // to 3600, and anything under 45 gives 45.
            maxDistance = gps.accuracy < 45.0f ? 45 : (int) (gps.accuracy * 1.2d);
        }
        int maxDistanceSquared = maxDistance * maxDistance;
        if (segmentIndex < 0) {
            if (this.state.onRoute != 0) {
                linePos = this.state.point;
                matchedBearing = this.state.bearing;
                segmentIndex = this.state.segmentIndex;
                fraction = this.state.fraction;
            } else {
                linePos = snappedPoint;
                linePos.x = gps.x;
                linePos.y = gps.y;
                matchedBearing = gps.heading;
                result.onRoute = 0;
            }
            this.lostCount++;
        } else if (bestDist > maxDistanceSquared) {
            this.lostCount++;
            linePos = snappedPoint;
        } else if (gps.speed <= 200 || bestDist <= 225.0f || GeoMath.dotProduct(offset, direction) >= 0.8f) {
            this.lostCount = 0;
            linePos = snappedPoint;
        } else {
            this.lostCount++;
            linePos = snappedPoint;
        }
        // A seventh consecutive poor match forces the result off-route.
        if (this.lostCount > 6) {
            result.onRoute = 0;
        }
        if (result.onRoute == 0) {
            this.stableCount++;
            result.point.x = gps.x;
            result.point.y = gps.y;
            result.bearing = gps.heading;
            result.segmentIndex = this.state.segmentIndex;
            result.fraction = this.state.fraction;
        } else {
            this.stableCount = 0;
            result.point = linePos;
            result.bearing = matchedBearing;
            result.segmentIndex = segmentIndex;
            result.fraction = fraction;
        }
        // From the fourth consecutive off-route result on, the deviation level grows with
        // distance: beyond 180 units (32400) it is 3, beyond 90 (8100) it is 2, otherwise 1.
        if (this.stableCount > 3) {
            if (bestDist > 32400.0f) {
                result.deviationLevel = 3;
            } else if (bestDist > 8100.0f) {
                result.deviationLevel = 2;
            } else {
                result.deviationLevel = 1;
            }
        } else {
            result.deviationLevel = 0;
        }
        result.speed = gps.speed;
        this.state.copyFrom(result);
        AppConfig.gpsLostCount = this.lostCount;
        AppConfig.gpsStableCount = this.stableCount;
        return 0;
    }

    public void setRoute(MapPoint[] routePoints) {
        this.state = new Snapshot();
        this.route = routePoints;
        this.stableCount = 0;
        this.lostCount = 0;
    }
}
