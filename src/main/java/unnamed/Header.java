package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The head of a route (MapData): its length in metres (width), its time in seconds
 * (height) and the distance from the start to the first manoeuvre (initialCode).
 */
public class Header {
	public int width;
	public int height;
	public int initialCode;

	public void readFrom(DataInputStream in) {
		try {
			width = in.readInt();
			height = in.readInt();
			initialCode = in.readInt();
		} catch (IOException e) {
		}
	}
}
