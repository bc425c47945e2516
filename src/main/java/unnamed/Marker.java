package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A waypoint of a route (its start, its end, a via point): where it lies and the index of
 * the route point it stands at (offset), -1 when it stands at none.
 */
public class Marker {
	public MapPoint position = new MapPoint();
	public int offset;

	/**
	 * position.readFrom swallows its own IOException, so only the offset read can throw.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		position.readFrom(in);
		offset = in.readInt();
	}
}
