/*
 * Inflates a whole byte array in memory. JZlib.W_ANY lets the Inflater detect a gzip or zlib
 * header by itself. The output is read in 1 KB chunks into a buffer first sized at four times the
 * input.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.Inflater;
import com.jcraft.jzlib.InflaterInputStream;
import com.jcraft.jzlib.JZlib;

/**
 * Inflates gzip or zlib data (HTTP answers, map tiles) through jzlib.
 */
public class Decoder {

	public static byte[] decode(byte[] data) throws IOException {
		InputStream in = new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(JZlib.W_ANY));
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
