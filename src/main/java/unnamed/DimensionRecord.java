package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class DimensionRecord
{
	public int width, height;
	public String label;
	
	public void read(DataInputStream in) throws IOException
	{
		width = in.readInt();
		height = in.readInt();
		width += 1;
		height += 1;
		
		label = StringUtil.readString(in, 68);
		
		
		
	}
}
