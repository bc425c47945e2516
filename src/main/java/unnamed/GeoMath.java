/*
 * Matches GPS fixes to a route and supplies the spherical geometry this needs. It works on integer
 * map points in units of 1e-5 degree, with x as longitude and y as latitude. Fixes enter through
 * updatePosition into the PathTracker, and setRoute loads a route into the PositionTracker.
 * queryInfo takes a smoothed fix from the tracker, fills a RouteState from it and then overwrites
 * fields with the matcher's result. The static helpers convert between direction vectors and
 * compass bearings, snap a point onto a polyline and measure great-circle distances.
 */
package unnamed;

public class GeoMath
{
    public static float PI = (float) Math.PI;
    public static float DEG_TO_RAD = (float) (Math.PI / 180.0);

    public GeoMath()
    {
        // The field initializers at the end of the class have already run, so settings and
        // fixFilter exist here; the filter receives the settings object once, at construction.
        settings.mode = 1;
        settings.maxSpeed = 50;
        settings.speedThreshold = 50;
        fixFilter.setSettings(settings);
        position.x = position.y = 0;
    }

    public int setRoute(MapPoint[] data)
    {
        routeMatcher.setRoute(data);
        return 0;
    }

    public int queryInfo(int frameType, RouteState info)
    {
        // Only frame type 0 or a negative value is handled; any other type returns -4 and leaves
        // info untouched.
        if (frameType >= 1) {
            return -4;
        }
        GpsFix smoothedFix = new GpsFix();
        fixFilter.predict(smoothedFix);
        // Every output field is first filled from the smoothed fix alone, so info is complete even
        // when route matching fails.
        info.offset = 0;
        info.fraction = 0;
        info.rawBearing = smoothedFix.heading;
        info.raw.x = smoothedFix.x;
        info.raw.y = smoothedFix.y;
        info.valid = false;
        info.snapped.x = smoothedFix.x;
        info.snapped.y = smoothedFix.y;
        info.snappedBearing = smoothedFix.heading;
        info.onRoute = 0;
        info.mode = 0;
        info.groundSpeed = smoothedFix.speed;
        info.cost = 0;
        // The fix timestamp is scaled by 100 and truncated to int.
        info.timeMs = (int) (smoothedFix.timestamp * 100);
        Snapshot snap = new Snapshot();
        int matchResult = routeMatcher.update(smoothedFix, snap);
        // On a successful match the snapshot overrides the defaults. valid is true exactly when
        // the matcher reports onRoute 0. The snapped point and bearing are replaced only for a
        // nonzero onRoute, and then info.snapped refers to the snapshot's own point object.
        if (isNonNegative(matchResult)) {
            info.mode = snap.onRoute;
            info.onRoute = snap.onRoute;
            info.valid = (info.onRoute == 0);
            info.deviationLevel = snap.deviationLevel;
            info.offset = snap.segmentIndex;
            info.fraction = snap.fraction;
            info.groundSpeed = snap.speed;
            if (snap.onRoute != 0) {
                info.snapped = snap.point;
                info.snappedBearing = snap.bearing;
            }
        }
        // Integer.MAX_VALUE is treated as a missing value and reported as 0.
        if (info.groundSpeed == Integer.MAX_VALUE) {
            info.groundSpeed = 0;
        }
        if (info.snappedBearing == Integer.MAX_VALUE) {
            info.snappedBearing = 0;
        }
        return 0;
    }

    public static boolean isNegative(int i)
    {
        return i < 0;
    }

    public static boolean isNonNegative(int i)
    {
        return i >= 0;
    }

    public int updatePosition(int x, int y, int bearing, int accuracy, int speed, long time, float altitude)
    {
        // Forwards the fix with 0 in the third position and the accuracy moved to the end of the
        // argument list.
        fixFilter.addSample(x, y, 0, bearing, speed, time, accuracy);
        return 0;
    }

    /**
     * Converts fixed-point coordinates to degrees; for example 1234567 becomes 12.34567.
     */
    public static double toDegrees(int val)
    {
        return val / 100000.0;
    }

    public static float distance(MapPoint p1, MapPoint p2)
    {
        return greatCircleDistance(toDegrees(p1.x), toDegrees(p1.y), toDegrees(p2.x), toDegrees(p2.y));
    }

    public static int bearing(MapPoint p1, MapPoint p2)
    {
        PointF direction = directionVector(p1, p2);
        return bearing(p1, direction);
    }

    /**
     * Returns a unit vector in raw coordinate units with no latitude correction. Identical points
     * give the zero vector instead of dividing by zero.
     */
    public static PointF directionVector(MapPoint from, MapPoint to)
    {
        PointF result = new PointF();
        result.posX = to.x - from.x;
        result.posY = to.y - from.y;
        if (result.posX != 0 || result.posY != 0) {
            float invMag = 1 / (float) Math.sqrt(result.posX * result.posX + result.posY * result.posY);
            result.posX *= invMag;
            result.posY *= invMag;
        }
        return result;
    }

    /**
     * Walks each segment from data[i] to data[i+1] and keeps the candidate with the smallest
     * squared distance. It returns that segment's index, the fraction along the segment and the
     * distance. outPoint and outDirection are written only when some segment matched; otherwise
     * segmentIndex is -1. data must hold at least one point. On the main path it skips segments
     * whose bounding box misses the square of half-width snapRadius around the point, and segments
     * pointing against travelDirection (dot product below -0.5, more than 120 degrees apart for
     * unit vectors).
     */
    public static RouteMatch snapToPath(MapPoint point, int snapRadius, PointF travelDirection, MapPoint[] data, MapPoint outPoint, PointF outDirection, boolean isMainPath)
    {
        int segmentCount = data.length;
        int bestIndex = -1;
        MapPoint bestSnapPoint = new MapPoint();
        // The starting threshold is 1e10 plus the first vertex's squared distance, so any nearer
        // candidate can win.
        float bestDistance = 10000000000.0f;
        float fraction = 0;
        // squared distance from the point to the current segment's start, -1 when it must be recomputed
        float dist1 = squaredDistance(data[0], point);
        float dist2;
        bestDistance += dist1;
        int i = 0;
        while (i < segmentCount - 1) {
            MapPoint p1 = data[i];
            MapPoint p2 = data[i + 1];
            PointF direction = directionVector(p1, p2);
            GeoRect segmentBounds = new GeoRect();
            segmentBounds.left = (p1.x < p2.x ? p1.x : p2.x);
            segmentBounds.right = (p1.x > p2.x ? p1.x : p2.x);
            segmentBounds.top = (p1.y < p2.y ? p1.y : p2.y);
            segmentBounds.bottom = (p1.y > p2.y ? p1.y : p2.y);
            GeoRect posBounds = new GeoRect();
            posBounds.left = point.x - snapRadius;
            posBounds.right = point.x + snapRadius;
            posBounds.top = point.y - snapRadius;
            posBounds.bottom = point.y + snapRadius;
            if (isMainPath) {
                if (!boundsOverlap(segmentBounds, posBounds)) {
                    dist1 = -1;
                    i++;
                    continue;
                }
                if (dotProduct(direction, travelDirection) < -0.5) {
                    dist1 = -1;
                    i++;
                    continue;
                }
            }
            float length2 = squaredDistance(p1, p2);
            // Segments whose squared length is under 0.0001 are skipped, which keeps the later
            // divisions by length2 away from zero.
            if (length2 < 0.00010) {
                i++;
                continue;
            }
            if (dist1 < 0) {
                dist1 = squaredDistance(p1, point);
            }
            dist2 = squaredDistance(p2, point);
            // If dist1 + length2 < dist2, the angle at p1 is obtuse, so the foot of the
            // perpendicular lies before p1 and p1 itself is nearest (fraction 0). The mirrored
            // test picks p2 (fraction 1).
            if (dist1 + length2 < dist2) {
                if (dist1 < bestDistance) {
                    bestDistance = dist1;
                    bestSnapPoint = p1;
                    bestIndex = i;
                    fraction = 0;
                }
            }
            else if (dist2 + length2 < dist1) {
                if (dist2 < bestDistance) {
                    bestDistance = dist2;
                    bestSnapPoint = p2;
                    bestIndex = i;
                    fraction = 1;
                }
            }
            else {
                // project the point onto the line through the segment
                double dx = p1.x - p2.x;
                double dy = p1.y - p2.y;
                // With d = p1 - p2 and normal n = (-dy, dx), the determinant equals n·p1, so the
                // projection is ((P·d) d + det n) / |d|². Example: p1 = (0,0), p2 = (10,0) and P =
                // (3,4) give d = (-10,0), P·d = -30 and projection (3,0), and the fraction is
                // sqrt(9 / 100) = 0.3.
                double determinant = (double) p1.x * p2.y - (double) p1.y * p2.x;
                double dotPointSeg = dy * point.y + dx * point.x;
                double projX = (dotPointSeg * dx - dy * determinant) / length2;
                double projY = (dotPointSeg * dy + dx * determinant) / length2;
                MapPoint pSnap = new MapPoint();
                // Casting truncates the projected coordinates toward zero.
                pSnap.x = (int) projX;
                pSnap.y = (int) projY;
                float snapDistance = squaredDistance(pSnap, point);
                if (snapDistance < bestDistance) {
                    bestDistance = snapDistance;
                    bestSnapPoint = pSnap;
                    bestIndex = i;
                    // The fraction is the snapped point's distance from p1 as a share of the
                    // segment length, from 0 to 1.
                    fraction = (float) Math.sqrt(squaredDistance(pSnap, p1) / length2);
                }
            }
            // the end of this segment is the start of the next one
            dist1 = dist2;
            i++;
        }
        if (bestIndex >= 0) {
            outPoint.copyFrom(bestSnapPoint);
            PointF segDir = directionVector(data[bestIndex], data[bestIndex + 1]);
            outDirection.posX = segDir.posX;
            outDirection.posY = segDir.posY;
        }
        RouteMatch best = new RouteMatch();
        best.segmentIndex = bestIndex;
        best.fraction = fraction;
        best.distanceSquared = bestDistance;
        return best;
    }

    public static float dotProduct(PointF a, PointF b)
    {
        return a.posX * b.posX + a.posY * b.posY;
    }

    /**
     * Compares top/bottom as one axis and left/right as the other. The rectangles overlap when, on
     * both axes, the larger start is not past the smaller end, so rectangles that only touch at an
     * edge count as overlapping.
     */
    public static boolean boundsOverlap(GeoRect a, GeoRect b)
    {
        int r1x1 = a.top;
        int r1x2 = b.top;
        int r1y1 = a.left;
        int r1y2 = b.left;
        int r2x1 = a.bottom;
        int r2x2 = b.bottom;
        int r2y1 = a.right;
        int r2y2 = b.right;
        int maxX = (r1x1 > r1x2 ? r1x1 : r1x2);
        int maxY = (r1y1 > r1y2 ? r1y1 : r1y2);
        int minX = (r2x1 < r2x2 ? r2x1 : r2x2);
        int minY = (r2y1 < r2y2 ? r2y1 : r2y2);
        return maxX <= minX && maxY <= minY;
    }

    /**
     * Squared distance in coordinate units without latitude correction, used here to rank
     * candidates rather than as a distance in meters.
     */
    public static float squaredDistance(MapPoint point1, MapPoint point2)
    {
        float dx = point1.x - point2.x;
        float dy = point1.y - point2.y;
        return dx * dx + dy * dy;
    }

    // converts a direction at the given point into a bearing in thousandths of a degree
    public static int bearing(MapPoint p, PointF v)
    {
        // Scaling x by the cosine of the latitude makes east and north steps comparable before the
        // angle is taken.
        float cos = (float) Math.cos(toDegrees(p.y) * Math.PI / 180.0);
        float rotX = v.posX * cos;
        float rotY = v.posY;
        // The arccosine, scaled to degrees, gives the angle from east between 0 and 180; a
        // negative north component mirrors it into 180 to 360.
        double brg = MathUtil.acos(rotX / (float) Math.sqrt(rotX * rotX + rotY * rotY)) * 180.0 / Math.PI;
        if (rotY < 0) {
            brg = 360 - brg;
        }
        // 450 minus the counterclockwise angle from east gives the clockwise angle from north. A
        // vector (0,1) gives 450 - 90 = 360, wrapped to 0, and (1,0) gives 90, returned as 90000.
        brg = 450.0 - brg;
        if (brg >= 360.0) {
            brg -= 360.0;
        }
        int result = (int) (brg * 1000);
        // Clamps a value that rounds to 360000 back into the range 0 to 359999.
        if (result >= 360000) {
            result = 359999;
        }
        return result;
    }

    public static PointF vectorFromBearing(MapPoint p, int bearing)
    {
        float cos = (float) Math.cos(toDegrees(p.y) * Math.PI / 180.0);
        // Inverts bearing(): 90000 gives alpha 360 and the east-pointing vector (1/cos, 0), which
        // normalizes to (1,0). Dividing x by the latitude cosine turns the result back into
        // coordinate units.
        float alpha = 450 - (float) bearing / 1000;
        PointF v = new PointF();
        v.posX = (float) Math.cos(alpha * Math.PI / 180.0) / cos;
        v.posY = (float) Math.sin(alpha * Math.PI / 180.0);
        float len = (float) Math.sqrt(v.posX * v.posX + v.posY * v.posY);
        v.posX /= len;
        v.posY /= len;
        return v;
    }

    /**
     * Takes longitudes and latitudes in degrees and returns meters.
     */
    public static float greatCircleDistance(double lonDeg1, double latDeg1, double lonDeg2, double latDeg2)
    {
        double lon1 = lonDeg1 * DEG_TO_RAD;
        double lat1 = latDeg1 * DEG_TO_RAD;
        double lon2 = lonDeg2 * DEG_TO_RAD;
        double lat2 = latDeg2 * DEG_TO_RAD;
        double sinLon1 = Math.sin(lon1);
        double sinLat1 = Math.sin(lat1);
        double cosLon1 = Math.cos(lon1);
        double cosLat1 = Math.cos(lat1);
        double sinLon2 = Math.sin(lon2);
        double sinLat2 = Math.sin(lat2);
        double cosLon2 = Math.cos(lon2);
        double cosLat2 = Math.cos(lat2);
        // Each point becomes a unit vector on the sphere; half the chord length between them is
        // the sine of half the central angle.
        double wx1 = cosLat1 * cosLon1;
        double wy1 = cosLat1 * sinLon1;
        double wz1 = sinLat1;
        double wx2 = cosLat2 * cosLon2;
        double wy2 = cosLat2 * sinLon2;
        double wz2 = sinLat2;
        double wdx = wx1 - wx2;
        double wdy = wy1 - wy2;
        double wdz = wz1 - wz2;
        double dist = Math.sqrt(wdx * wdx + wdy * wdy + wdz * wdz);
        double sinTheta;
        sinTheta = 0.50 * dist;
        double theta = MathUtil.asin(sinTheta);
        // Arc length is 2 · R · theta with R = 6371001 m. Two points on the equator one degree
        // apart give theta = 0.5 degree = 0.0087266 rad, which is about 111196 m.
        return (float) (2.0 * (6.3710010e6f * theta));
    }

    /**
     * These initializers run before the constructor body, which passes settings to fixFilter and
     * zeroes position.
     */
    TrackSettings settings = new TrackSettings();
    PathTracker fixFilter = new PathTracker();
    PositionTracker routeMatcher = new PositionTracker();
    MapPoint position = new MapPoint();
}
