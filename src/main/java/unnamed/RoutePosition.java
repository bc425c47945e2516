/*
 * Stores a route position as a segment index and fraction, read from a binary stream and compared
 * by segment first, then by fraction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class RoutePosition
{
	public int segmentIndex;
	public float segmentFraction;
	
	public void readFrom(DataInputStream in) throws IOException
	{
		// The value read is shifted up by one, so a 0 in the stream becomes 1.
		segmentIndex = (in.readInt() + 1);
		segmentFraction  = in.readFloat();
	}
	
	public boolean isBefore(RoutePosition pos)
	{
		return segmentIndex < pos.segmentIndex || (segmentIndex == pos.segmentIndex && segmentFraction < pos.segmentFraction);
	}
}
