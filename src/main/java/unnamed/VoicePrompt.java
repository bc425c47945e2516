/*
 * Holds a route position and a name, read in that order from a stream. An IOException is printed,
 * leaving any field read before it set.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class VoicePrompt {

	public RoutePosition position;
	public String name;
	
	public void readFrom(DataInputStream dis) {
		try {
			position = new RoutePosition();
			position.readFrom(dis);
			name = StringUtil.readString(dis, 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
