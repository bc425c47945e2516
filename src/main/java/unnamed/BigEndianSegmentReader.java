/*
 * Adds seeking to an absolute position and big-endian int decoding to the inherited byte stream.
 */
package unnamed;

import java.io.IOException;

class BigEndianSegmentReader extends StreamResource {
	public BigEndianSegmentReader(String path, int offset, int size) {
		super(path, offset, size);
	}

	public void skipTo(long p) throws IOException {
		skip(p - (blockIndex * size + blockOffset));
	}

	/**
	 * Java evaluates the operands left to right, so the first byte read becomes the most
	 * significant one.
	 */
	public int readBigEndianInt() throws IOException {
		return ((read() << 24) & 0xff000000) + ((read() << 16) & 0x00ff0000)
				+ ((read() << 8) & 0x0000ff00) + (read() & 0x000000ff);
	}
}
