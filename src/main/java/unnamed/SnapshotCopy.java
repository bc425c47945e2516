package unnamed;

public class SnapshotCopy {
    public MapPoint style;
    public int flags;
    public int width;
    public long timestamp;

    public SnapshotCopy(LocationEvent event) {
        style = event.snapshot.style;
        flags = event.snapshot.flags;
        width = event.snapshot.width;
        timestamp = event.timestamp;
    }
}
