package unnamed;

/**
 * One GPS sample in PathTracker's history: as received (raw) and as smoothed (snapped),
 * bearings in 1/1000 degree, speeds in cm/s, the time in 1/10 s.
 */
class TrackPoint {
    boolean valid;
    int rawX;
    int rawY;
    int snappedX;
    int snappedY;
    int rawBearing;
    int bearing;
    int heading;
    int rawSpeed;
    int speed;
    long timestamp;
    int refined;
    float accuracy;
}
