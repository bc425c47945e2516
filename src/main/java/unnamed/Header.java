package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The head of a route (RouteData): its length in metres (routeLength), its time in seconds
 * (routeTime) and the distance from the start to the first manoeuvre (firstTurnDistance).
 */
public class Header {
	public int routeLength;
	public int routeTime;
	public int firstTurnDistance;

	/**
	 * Reads the three fields as ints in this order; an IOException leaves the fields not yet read
	 * unchanged.
	 */
	public void readFrom(DataInputStream in) {
		try {
			routeLength = in.readInt();
			routeTime = in.readInt();
			firstTurnDistance = in.readInt();
		} catch (IOException e) {
		}
	}
}
