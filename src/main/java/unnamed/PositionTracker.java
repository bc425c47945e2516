package unnamed;

class PositionTracker {
    GpsFix current;
    int stableCount;
    int lostCount;
    Snapshot state;
    Point2[] route;

    PositionTracker() {
    }

    public int update(GpsFix gps, Snapshot result) {
        Point2 linePos;
        if (this.route == null || this.route.length == 0) {
            return -5;
        }
        this.current = gps;
        PointF offset = new PointF(0, 0);
        Point2 linePos2 = new Point2(0, 0);
        Point2 location = new Point2();
        location.x = gps.x;
        location.y = gps.y;
        PointF direction = GeoMath.vectorFromBearing(location, gps.heading);
        RouteMatch best = GeoMath.snapToPath(location, 60, direction, this.route, linePos2, offset, true);
        if (best.distanceSquared > 900.0f) {
            best = GeoMath.snapToPath(location, 200, direction, this.route, linePos2, offset, false);
        }
        float bestDist = best.distanceSquared;
        int segmentIndex = best.segmentIndex;
        float distance = best.fraction;
        int routeIndex = GeoMath.bearing(linePos2, offset);
        int angle = 60;
        result.layer = 1;
        if (gps.speed > 1000 && gps.speed != Integer.MAX_VALUE) {
            angle = gps.accuracy < 45.0f ? 45 : (int) (((double) gps.accuracy) * 1.2d);
        }
        int angle2 = angle * angle;
        if (segmentIndex < 0) {
            if (this.state.layer != 0) {
                linePos = this.state.style;
                routeIndex = this.state.x;
                segmentIndex = this.state.width;
                distance = this.state.scale;
            } else {
                linePos = linePos2;
                linePos.x = gps.x;
                linePos.y = gps.y;
                routeIndex = gps.heading;
                result.layer = 0;
            }
            this.lostCount++;
        } else if (bestDist > ((float) angle2)) {
            this.lostCount++;
            linePos = linePos2;
        } else if (gps.speed <= 200 || bestDist <= 225.0f || GeoMath.dotProduct(offset, direction) >= 0.8f) {
            this.lostCount = 0;
            linePos = linePos2;
        } else {
            this.lostCount++;
            linePos = linePos2;
        }
        if (this.lostCount > 6) {
            result.layer = 0;
        }
        if (result.layer == 0) {
            this.stableCount++;
            result.style.x = gps.x;
            result.style.y = gps.y;
            result.x = gps.heading;
            result.width = this.state.width;
            result.scale = this.state.scale;
        } else {
            this.stableCount = 0;
            result.style = linePos;
            result.x = routeIndex;
            result.width = segmentIndex;
            result.scale = distance;
        }
        if (this.stableCount > 3) {
            if (bestDist > 32400.0f) {
                result.flags = 3;
            } else if (bestDist > 8100.0f) {
                result.flags = 2;
            } else {
                result.flags = 1;
            }
        } else {
            result.flags = 0;
        }
        result.y = gps.speed;
        this.state.copyFrom(result);
        AppConfig.gpsLostCount = this.lostCount;
        AppConfig.gpsStableCount = this.stableCount;
        return 0;
    }

    public void setRoute(Point2[] route2) {
        this.state = new Snapshot();
        this.route = route2;
        this.stableCount = 0;
        this.lostCount = 0;
    }
}
