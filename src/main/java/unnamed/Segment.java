package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A polyline in map units: read from a route (RouteData), or built point by point, as the
 * stretch of the route ahead that guidance draws.
 */
public class Segment {
	public MapPoint[] points = new MapPoint[0];
	public int count;

	public void readFrom(DataInputStream in) throws IOException {
		count = in.readInt();
		points = new MapPoint[count];
		for (int i = 0; i < count; i++) {
			points[i] = new MapPoint();
			points[i].readFrom(in);
		}
	}

	/** Starts the polyline anew at a point. */
	public void setStart(MapPoint p) {
		// Points beyond count stay in the array but are ignored.
		count = 0;
		addPoint(p);
	}

	/**
	 * Capacity grows as count * 2 + 4: 0, 4, 12, 28. readFrom sizes the array exactly, so the
	 * first add after it grows the array.
	 */
	public void addPoint(MapPoint p) {
		if (count == points.length) {
			MapPoint[] more = new MapPoint[count * 2 + 4];
			System.arraycopy(points, 0, more, 0, count);
			points = more;
		}
		points[count++] = p;
	}
}
