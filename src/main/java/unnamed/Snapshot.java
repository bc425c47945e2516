package unnamed;

class Snapshot {
    public MapPoint style = new MapPoint();
    public int x;
    public int y;
    public int width;
    public float scale;
    public byte layer;
    public byte flags;

    Snapshot() {
    }

    public void copyFrom(Snapshot other) {
        style.copyFrom(other.style);
        x = other.x;
        y = other.y;
        width = other.width;
        scale = other.scale;
        layer = other.layer;
        flags = other.flags;
    }
}
