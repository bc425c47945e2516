/*
 * Captures a LocationEvent's point, deviation level, segment index and timestamp.
 */
package unnamed;

public class SnapshotCopy {
    public MapPoint point;
    public int deviationLevel;
    public int segmentIndex;
    public long timestamp;

    public SnapshotCopy(LocationEvent event) {
        // The MapPoint is shared with the event's snapshot, not copied.
        point = event.snapshot.point;
        deviationLevel = event.snapshot.deviationLevel;
        segmentIndex = event.snapshot.segmentIndex;
        timestamp = event.timestamp;
    }
}
