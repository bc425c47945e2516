package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream over a resource, read block by block. The offset of the next
 * byte is blockIndex * size + blockOffset (block number, block size, offset in the
 * block). skip() moves either way: a block before the one the resource stream
 * has reached is read again by reopening the resource.
 */
public abstract class ResourceLocator extends InputStream {
	protected String path;
	protected int blockOffset;
	protected int size;
	protected int blockIndex;
	private InputStream stream = null;
	private int streamBlock = 0;
	private byte[] block = null;
	private int blockLength = 0;
	private int loadedBlock = -1;

	/**
	 * size must be above zero. For example, offset 1000 with size 256 gives blockIndex 3 and
	 * blockOffset 232.
	 */
	public ResourceLocator(String path, int offset, int size) {
		this.path = path;
		this.size = size;
		this.blockIndex = offset / size;
		this.blockOffset = offset % size;
	}

	public String getPath() {
		return path;
	}

	/** Opens the resource at its first byte: here a resource of the jar. */
	protected InputStream openStream() {
		return getClass().getResourceAsStream(path);
	}

	/**
	 * A read can leave blockOffset at size; this carries it into the next block. It returns false
	 * at the end of the resource.
	 */
	private boolean fill() throws IOException {
		if (blockOffset >= size) {
			blockIndex += blockOffset / size;
			blockOffset %= size;
		}
		if (loadedBlock != blockIndex) {
			load();
		}
		return blockOffset < blockLength;
	}

	private void load() throws IOException {
		// The resource is reopened only when the wanted block lies behind the stream. Otherwise
		// reading goes forward, discarding blocks before blockIndex.
		if (stream == null || streamBlock > blockIndex) {
			close();
			stream = openStream();
			if (stream == null) {
				throw new IOException("no resource " + path);
			}
			streamBlock = 0;
		}
		if (block == null) {
			block = new byte[size];
		}
		blockLength = size;
		// A short block marks the end of the resource and stops the loop. If the end comes before
		// blockIndex, blockLength is set to 0 and fill() reports the end.
		while (streamBlock <= blockIndex && blockLength == size) {
			blockLength = 0;
			int n;
			while (blockLength < size && (n = stream.read(block, blockLength, size - blockLength)) > 0) {
				blockLength += n;
			}
			streamBlock++;
		}
		if (streamBlock <= blockIndex) {
			blockLength = 0;
		}
		loadedBlock = blockIndex;
	}

	public int read() throws IOException {
		if (!fill()) {
			return -1;
		}
		return block[blockOffset++] & 0xff;
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		if (!fill()) {
			return -1;
		}
		int n = Math.min(len, blockLength - blockOffset);
		System.arraycopy(block, blockOffset, b, off, n);
		blockOffset += n;
		return n;
	}

	/**
	 * A target before 0 is clamped, and the distance actually moved is returned. At offset 10,
	 * skip(-25) returns -10. Past the end nothing is checked; the next read returns -1.
	 */
	public long skip(long n) throws IOException {
		long target = (long) blockIndex * size + blockOffset + n;
		if (target < 0) {
			n -= target;
			target = 0;
		}
		blockIndex = (int) (target / size);
		blockOffset = (int) (target % size);
		return n;
	}

	/**
	 * Only the resource stream is closed. The loaded block stays readable, and a read needing
	 * another block reopens the resource.
	 */
	public void close() throws IOException {
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}
}
