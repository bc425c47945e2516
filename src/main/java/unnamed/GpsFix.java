package unnamed;

/**
 * The latest smoothed GPS fix (PathTracker.predict), as the map matcher takes it:
 * position, bearing and heading in 1/1000 degree, speeds in cm/s, time in 1/10 s,
 * accuracy (error radius) in metres.
 */
class GpsFix {
    int valid;
    int x;
    int y;
    int bearing;
    int heading;
    int rawSpeed;
    int speed;
    int maxSpeed;
    long timestamp;
    int refined;
    float accuracy;
    int stationary;
}
