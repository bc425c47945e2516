/*
 * Reads one route manoeuvre from a binary stream in a fixed order: position, a label read with
 * length argument 68, two distances, a point and a kind byte.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class Manoeuvre
{
	public RoutePosition position;
	public MapPoint point;
	public String label;
	public int distance;
	public int remainingDistance;
	
	public byte kind;
		
	public void read(DataInputStream in) throws IOException	
	{
		

		position = new RoutePosition();
		position.readFrom(in);
		
		
		label = StringUtil.readString(in, 68);
		distance = in.readInt();
		remainingDistance = in.readInt();
		
		point = new MapPoint();
		point.readFrom(in);
		
		kind = in.readByte();
		// The three bytes after kind are read and discarded so the next read starts past this
		// record's fixed layout.
		in.readByte();
		in.readByte();
		in.readByte();
	}
}
