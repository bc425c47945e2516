package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Manoeuvre
{
	public RoutePosition header;
	public MapPoint bounds;
	public String label;
	public int code;
	public int extra;
	
	public byte kind;
		
	public void read(DataInputStream in) throws IOException	
	{
		

		header = new RoutePosition();
		header.readFrom(in);
		
		
		label = StringUtil.readString(in, 68);
		code = in.readInt();
		extra = in.readInt();
		
		bounds = new MapPoint();
		bounds.readFrom(in);
		
		kind = in.readByte();
		in.readByte();
		in.readByte();
		in.readByte();
	}
}
