/*
 * Reads a byte range of a path through ResourceLocator and runs every byte it returns through
 * StreamUtil's XOR before passing it on. Both read forms return the -1 end-of-stream marker as it
 * is, so callers still see end of data.
 */
package unnamed;

import java.io.IOException;

class DecodingInputStream extends ResourceLocator {
    private final Sentinel cipherKey;

    public DecodingInputStream(Sentinel key, String path, int offset, int length) {
        super(path, offset, length);
        cipherKey = key;
    }

    public int read(byte buffer[], int offset, int length)
            throws IOException {
        int count = super.read(buffer, offset, length);
        if (count == -1) {
            return -1;
        }
        // Only the count bytes just filled, starting at offset, are transformed, so the rest of
        // the caller's buffer stays untouched.
        StreamUtil.xorBytes(buffer, offset, count);
        return count;
    }

    public int read()
            throws IOException {
        int value = super.read();
        if (value != -1) {
            return StreamUtil.xorByte(value);
        } else {
            return -1;
        }
    }

}
