/*
 * Byte-array input stream whose source array can be replaced through setData instead of building a
 * new stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public class ReusableByteArrayInputStream extends ByteArrayInputStream 
{
	public ReusableByteArrayInputStream(byte buffer[])
	{
		super(buffer);
	}

	public void setData(byte buffer[])
	{
		pos = 0;
		count = buffer.length;
		buf = buffer;
		reset();
	}
}
