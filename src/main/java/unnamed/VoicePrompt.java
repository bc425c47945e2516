package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class VoicePrompt {

	public RoutePosition config;
	public String name;
	
	public void readFrom(DataInputStream dis) {
		try {
			config = new RoutePosition();
			config.readFrom(dis);
			name = StringUtil.readString(dis, 1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
