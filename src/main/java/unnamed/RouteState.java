package unnamed;

public class RouteState {
    public Point2 startPoint = new Point2();
    public int startIndex;
    public Point2 endPoint = new Point2();
    public int endIndex;
    public int segmentCount;
    public int duration;
    public int distance;
    public byte mode;
    public byte vehicle;
    public boolean valid;
    public int cost;
    public byte turnType;
    public int elevation;
    public float speed;
}
