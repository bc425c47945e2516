/*
 * Plain mutable record pairing a MapPoint with a timestamp and three int fields.
 */
package unnamed;

public class GpsPosition {
	public long timestamp;
	public int length;
	public int kind;
	public int offset;
	public MapPoint point;
}
