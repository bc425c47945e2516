/*
 * Utility helpers that drain an input stream into a byte array and XOR bytes with a fixed
 * constant, either in place over a range or one value at a time.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
	public static byte[] readAll(InputStream inputStream)
    {
        byte streamBytes[] = null;
        try
        {
            byte buffer[] = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int numRead = -1;
            // The loop ends on a read of 0 or -1, and any exception leaves streamBytes null, so
            // callers receive null rather than an error.
            while ((numRead = inputStream.read(buffer)) > 0)
            {
                out.write(buffer, 0, numRead);
            }
            streamBytes = out.toByteArray();
        }
        catch (Exception ex)
        {
        }
        finally
        {
        	try
        	{
        		if (inputStream != null)
        		{
        			inputStream.close();
        			inputStream = null;
        		}
        	}
        	catch (IOException ioEx)
        	{
        		
        	}
        }
        return streamBytes;
    }
	public static void xorBytes(byte[] bytes, int offset, int byteCount)
	{
	   for (int i=0; i<byteCount; i++) {
	      // Callers must keep offset plus byteCount within the array.
	      bytes[offset+i] ^= -99;
	   }
	}
	
	public static int xorByte(int oneByte)
	{
	   // The mask keeps the result in 0..255; for example, xorByte(0) gives 157.
	   return (oneByte ^ -99) & 0xFF;
	}
}
