/*
 * Reads an HTTP header block from a stream one raw line at a time, decodes each line with the
 * given charset, and keeps name/value pairs in a table that getHeader reads afterwards. Lines
 * starting with a space or tab are folded into the previous value, and a colon-less line starting
 * with "HTTP" is stored under "code". Parsing stops at the first blank line or end of stream, and
 * each parse call clears the previous results.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public class HttpHeaderParser 
{
	private Hashtable headers = new Hashtable(8);

	private StringBuffer valueBuffer = new StringBuffer();

	/**
	 * Raw bytes consumed, line terminators included; reset at the start of each parse.
	 */
	private int bytesRead = 0;

	public boolean parse(InputStream inputStream, String encodingCs)
			throws IOException
	{
		String headerName = null;
		valueBuffer.delete(0, valueBuffer.length());
		bytesRead = 0;
		headers.clear();
		do
		{
			String line = readLine(inputStream, encodingCs);
			if (line == null || line.trim().length() < 1)
				break;
			if (line.charAt(0) == ' ' || line.charAt(0) == '\t')
			{
				valueBuffer.append(' ');
				valueBuffer.append(line.trim());
			}
			else
			{
				// A new header line ends the previous header, so its accumulated value is stored
				// before the buffer is reused.
				if (headerName != null)
					headers.put(headerName, valueBuffer.toString());
				int index = line.indexOf(":");
				if (index < 0)
				{
					if ("HTTP".equals(line.substring(0, 4)))
						headers.put("code", line);
					continue;
				}
				headerName = line.substring(0, index).trim();
				valueBuffer.delete(0, valueBuffer.length());
				valueBuffer.append(line.substring(index + 1).trim());
			}
		} while (true);
		// The last header has no following line to flush it, so it is stored here.
		if (headerName != null)
			headers.put(headerName, valueBuffer.toString());
		if (headers.size() < 1)
			return false;
		else
			return true;
	}

	public String readLine(InputStream inputStream, String encodingCs)
			throws IOException
	{
		byte lineBytes[] = readLineBytes(inputStream);
		if (lineBytes == null)
			return null;
		int index = lineBytes.length;
		int rmLen = 0;
		// Drops a trailing LF and a CR just before it; for example, the 9 bytes of "Host: a\r\n"
		// decode as the 7 bytes "Host: a".
		if (index > 0 && lineBytes[index - 1] == 10)
		{
			rmLen++;
			if (index > 1 && lineBytes[index - 2] == 13)
				rmLen++;
		}
		String retval = StringUtil.decode(lineBytes, 0, index - rmLen,
				encodingCs);
		lineBytes = null;
		return retval;
	}

	private byte[] readLineBytes(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads single bytes up to and including LF; null is returned only when the stream ended
		// before any byte was read.
		for (int i = 0; (i = inputStream.read()) >= 0;)
		{
			baos.write(i);
			if (i == 10)
				break;
		}

		if (baos.size() == 0)
			return null;
		byte retval[] = null;
		bytesRead += baos.size();
		retval = baos.toByteArray();
		baos.close();
		baos = null;
		return retval;
	}

	public String getHeader(String headerName)
	{
		return (String) headers.get(headerName);
	}
}
