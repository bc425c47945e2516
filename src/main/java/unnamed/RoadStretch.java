/*
 * Reads a labelled range of route segments. Both stored indices are raised by one after reading,
 * so 0 and 3 become 1 and 4.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RoadStretch
{
	public int fromSegment, toSegment;
	public String label;
	
	public void read(DataInputStream in) throws IOException
	{
		fromSegment = in.readInt();
		toSegment = in.readInt();
		fromSegment += 1;
		toSegment += 1;
		
		label = StringUtil.readString(in, 68);
		
		
		
	}
}
