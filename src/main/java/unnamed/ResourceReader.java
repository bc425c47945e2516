/*
 * Reads named files out of a packed archive through a BigEndianSegmentReader. The constructor
 * reads the header fields once. readBytes normalises the name, hashes it two ways and looks it up
 * in a hash-bucket index, following an overflow chain when the bucket's own entry does not match,
 * then reads the payload from the data area. openStream wraps the same bytes in a stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class ResourceReader {
    public BigEndianSegmentReader reader = null;
    public int bucketCount;
    public int indexOffset;
    public int recordCount;
    public int dataOffset;
    public int blockSize;

    public ResourceReader(String filename) {
        this.reader = new BigEndianSegmentReader(filename, AppConfig.archiveOffset, AppConfig.archiveBlockSize);
        try {
            // Header layout as read: bucket count at byte 8, index offset and record count at
            // bytes 16 and 20, data offset and block size at bytes 32 and 36.
            this.reader.skipTo(8);
            this.bucketCount = this.reader.readBigEndianInt();
            this.reader.skipTo(16);
            this.indexOffset = this.reader.readBigEndianInt();
            this.recordCount = this.reader.readBigEndianInt();
            this.reader.skipTo(32);
            this.dataOffset = this.reader.readBigEndianInt();
            this.blockSize = this.reader.readBigEndianInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ByteArrayInputStream openStream(String fileName) {
        byte[] data = readBytes(fileName);
        if (data != null) {
            return new ByteArrayInputStream(data);
        }
        return null;
    }

    public byte[] readBytes(String fileName) {
        // Names match case-insensitively with one leading slash or backslash removed, so
        // "/Img/A.png" and "img/a.png" find the same entry.
        String name = fileName.toLowerCase();
        if (name.startsWith("/") || name.startsWith("\\")) {
            name = name.substring(1);
        }
        int hash = polyHash(name);
        int check = elfHash(name);
        // Both hashes are masked to 31 bits, so the bucket is never negative. A bucketCount of 0
        // makes this line throw ArithmeticException to the caller.
        int bucket = hash % this.bucketCount;
        try {
            // each index entry is 32 bytes: two skipped ints, hash, check, offset, length, skipped int, overflow link
            this.reader.skipTo(this.indexOffset + bucket * 32);
            this.reader.readBigEndianInt();
            this.reader.readBigEndianInt();
            int entryHash = this.reader.readBigEndianInt();
            int entryCheck = this.reader.readBigEndianInt();
            int entryOffset = this.reader.readBigEndianInt();
            int entryLength = this.reader.readBigEndianInt();
            this.reader.readBigEndianInt();
            int overflow = this.reader.readBigEndianInt();
            // An entry matches only when both hashes agree, so two names that share a bucket hash
            // are still told apart.
            if (hash == entryHash && check == entryCheck) {
                byte[] data = new byte[entryLength];
                this.reader.skipTo(this.dataOffset + entryOffset);
                // The read repeats until the length is filled or the reader returns a negative
                // count.
                for (int n = 0, r = 0; n < entryLength && r >= 0; n += r)
                    r = this.reader.read(data, n, entryLength - n);
                return data;
            }
            if (overflow == 0) {
                return null;
            }
            // overflow link: upper 24 bits are the offset of the chain, lower 8 bits the entry count
            int overflowOffset = overflow >> 8 & 0xffffff;
            int overflowCount = overflow & 0xff;
            this.reader.skipTo(this.indexOffset + overflowOffset);
            for (int i = 0; i < overflowCount; i++) {
                this.reader.readBigEndianInt();
                this.reader.readBigEndianInt();
                int chainHash = this.reader.readBigEndianInt();
                int chainCheck = this.reader.readBigEndianInt();
                int chainOffset = this.reader.readBigEndianInt();
                int chainLength = this.reader.readBigEndianInt();
                this.reader.readBigEndianInt();
                this.reader.readBigEndianInt();
                if (hash == chainHash && check == chainCheck) {
                    byte[] data = new byte[chainLength];
                    this.reader.skipTo(this.dataOffset + chainOffset);
                    for (int n = 0, r = 0; n < chainLength && r >= 0; n += r)
                        r = this.reader.read(data, n, chainLength - n);
                    return data;
                }
            }
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * ELF hash kept to 31 bits; for "ab" it gives 97, then 97*16+98 = 1650.
     */
    public int elfHash(String s) {
        long result = 0;
        long y = 0;
        for (int i = 0; i < s.length(); i++) {
            result = (result << 4) + ((long) s.charAt(i));
            if ((y = result & ~0xfffffffL) != 0) {
                result = (result ^ (y >> 24)) & (~y);
            }
        }
        return (int) (2147483647L & result);
    }

    /**
     * Multiplies by 131 for each character; for "ab" this gives 97*131+98 = 12805. The long wraps
     * silently, but the low 31 bits kept are the same as 32-bit arithmetic would give.
     */
    public int polyHash(String s) {
        long seed = 131;
        long hash = 0;
        for (int i = 0; i < s.length(); i++) {
            hash = (hash * seed) + ((long) s.charAt(i));
        }
        return (int) (2147483647L & hash);
    }
}
