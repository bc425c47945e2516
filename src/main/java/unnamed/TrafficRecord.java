package unnamed;

public class TrafficRecord {
	public long timestamp;
	public int length;
	public int kind;
	public int offset;
	public Point2 detail;
}
