package unnamed;

/** PathTracker's limits: the top speed it reports and the speed (cm/s) below which a fix counts as standing. */
class TrackSettings {
    int mode;
    int maxSpeed;
    int speedThreshold;
}
