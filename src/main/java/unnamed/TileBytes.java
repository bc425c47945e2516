/*
 * Static byte-level helpers for decoding tile data, together with a block converter, rectangle
 * intersection and an in-place vector sort. unpackBlock parses a block header with readVarInt and
 * then hands the record area to encodeRecords. encodeRecords walks the compact records and
 * rewrites them as 2-byte-aligned little-endian output. It writes an index stream and a body
 * stream, using readVarInt and readBits for variable-length and bit-packed fields and shortToBytes
 * and writeBytes for output. The remaining helpers read little-endian integers and characters,
 * pack tile keys into a long, convert longs to and from big-endian bytes, and quicksort a Vector
 * through a caller-supplied index Comparator.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class TileBytes {
    /**
     * Not instantiable; every member is static.
     */
    private TileBytes() {
    }

    /**
     * Layout: i in bits 0-31, j from bit 32, k from bit 56. For example packLong(5, 7, 3) unpacks
     * back to x=5, y=7, z=3.
     */
    public static long packLong(int i, int j, int k) {
        return (long)i | (long)j << 32 | (long)k << 56;
    }

    public static KeyParts unpackKey(long tile) {
        KeyParts keyParts = new KeyParts();
        keyParts.z = (int)(tile >>> 56);
        keyParts.x = (int)tile & ~0;
        keyParts.y = (int)(tile >>> 32) & ~0;
        // Only 24 bits of y are kept, because bits 56 and up belong to z.
        keyParts.y = keyParts.y & 0xffffff;
        return keyParts;
    }

    /**
     * Little-endian: bytes 01 02 03 04 give 0x04030201. The masks strip the sign extension each
     * shifted byte brings.
     */
    public static int readInt(byte[] content, int pos) {
        return (content[pos]) & 0x0000ff |
                (content[pos + 1]<<8) & 0x00ff00 |
                (content[pos + 2]<<16) & 0xff0000 |
                (content[pos + 3]<<24) & ~0xffffff;
    }

    public static int readIntLE(byte[] chunk, int pos) {
        return (chunk[pos] & 0xff | chunk[pos + 1] << 8 & 0xff00 | chunk[pos + 2] << 16 & 0xff0000 | chunk[pos + 3] << 24 & ~0xffffff);
    }

    /**
     * Unsigned 16-bit little-endian value in 0..65535.
     */
    public static int readShortLE(byte[] content, int pos) {
        return (content[pos]) & 0xff |
                (content[pos + 1]<<8) & 0x00ff00;
    }

    public static int readByte(byte[] content, int pos) {
        return content[pos] & 0xff;
    }

    /**
     * Each character takes two little-endian bytes, so count characters consume count*2 bytes from
     * pos.
     */
    public static String readChars(byte[] content, int pos, int count) {
        char[] textChars = new char[count];
        for(int i = 0; i < count; i++)
            textChars[i] = (char)readShortLE(content, pos + i * 2);
        return new String(textChars);
    }

    // Reads a 7-bit variable-length number of up to four bytes; the second field holds the bytes consumed
    static Triplet readVarInt(byte[] data, int pos) {
        int size = 1;

        int tmp;
        int len;
        if((data[pos + 0] & 0x80) == 0) {
            // Bit 7 is clear here, so the signed byte is already 0..127.
            len = data[pos + 0];
        } else if((data[pos + 1] & 0x80) == 0) {
            size = 2;
            tmp = data[pos + 0] & 0x7f;
            // For example, bytes 0x85 0x03 give tmp=5 and len=(3<<7)|5=389 with size 2.
            len = (data[pos + 1] << 7 | tmp);
        } else if((data[pos + 2] & 0x80) == 0) {
            size = 3;
            tmp = (data[pos + 0] & 0x7f) | (data[pos + 1] & 0x7f) << 7;
            len = (data[pos + 2] << 14 | tmp);
        } else {
            size = 4;
            tmp = (data[pos + 0] & 0x7f) | (data[pos + 1] & 0x7f) << 7 | (data[pos + 2] & 0x7f) << 14;
            // The fourth byte contributes all 8 bits, so values reach up to 29 bits.
            len = ((data[pos + 3] & 0xff) << 21 | tmp);
        }

        Triplet triplet = new Triplet();
        triplet.first = len;
        triplet.second = size;

        return triplet;
    }

    // Reads len bits starting at the given bit of byte pos - 1; returns value, new bit and new position
    static Triplet readBits(byte[] data, int pos, int len, int bit) {
        int res = 0;
        int shift = 0;

        while(len > 0) {
            // A bit index of 8 means the current byte is used up, so reading moves to the next
            // byte. Callers start with bit=8 so that the first byte read is data[pos].
            if(bit == 8) {
                bit = 0;
                ++pos;
            }

            int piece = data[pos - 1] & 0xff;
            int fit = (len < 8 - bit) ? len : 8 - bit;
            // Takes fit bits from bit position bit upward and places them above the bits already
            // gathered. For example, 5 bits from bit=5 take 3 bits here and 2 from the next byte.
            res |= (piece >>> bit & (1 << fit) - 1) << shift;
            shift += fit;
            len -= fit;
            bit += fit;
        }

        Triplet triplet = new Triplet();
        triplet.first = res;
        triplet.second = bit;
        triplet.third = pos;
        return triplet;
    }

    /**
     * Returns the stream size after the write. Callers treat 0 as a failure, which can happen only
     * when nothing has been written yet.
     */
    public static int writeBytes(ByteArrayOutputStream baos, byte[] value, int offset, int count) {
        baos.write(value, offset, count);
        value = null;

        return baos.size();
    }

    /**
     * Low 16 bits in little-endian order: 0x1234 gives {0x34, 0x12}. Higher bits are dropped, so
     * body offsets above 65535 wrap.
     */
    public static byte[] shortToBytes(int value) {
        byte[] result = new byte[2];
        result[0] = (byte)(value & 0xff);
        result[1] = (byte)((value >>> 8) & 0xff);
        return result;
    }

    public static byte[] byteToArray(byte value) {
        byte[] result = new byte[1];
        result[0] = value;
        return result;
    }

    /**
     * Big-endian order, most significant byte first; bytesToLong reverses it.
     */
    public static byte[] longToBytes(long value) {
        byte[] result = new byte[8];
        result[0] = (byte)(value >> 56);
        result[1] = (byte)(value >> 48);
        result[2] = (byte)(value >> 40);
        result[3] = (byte)(value >> 32);
        result[4] = (byte)(value >> 24);
        result[5] = (byte)(value >> 16);
        result[6] = (byte)(value >> 8);
        result[7] = (byte)value;
        return result;
    }

    public static long bytesToLong(byte[] inData) {
        return  (inData[7] & 0xFFL)       | (inData[6] & 0xFFL)<< 8  |
                (inData[5] & 0xFFL)<<16   | (inData[4] & 0xFFL)<<24  |
                (inData[3] & 0xFFL)<<32   | (inData[2] & 0xFFL)<<40  |
                (inData[1] & 0xFFL)<<48   | (inData[0] & 0xFFL)<<56;

    }

    /**
     * For each of count keys, reads a varint element count, then converts each element into a
     * 4-byte index entry and a variable body record. The index entry holds the element's body
     * offset and its optional "prev" varint. table receives (first element number, element count)
     * for each key. compress selects 8-bit coordinates instead of 12-bit ones. Returns the total
     * number of elements, or 0 if a write reported failure. Each body record starts with two bytes
     * and every part adds an even count, so records stay 2-byte aligned.
     */
    protected static int encodeRecords(byte[] data, int offset, int count, short[] table, boolean compress, ByteArrayOutputStream body, ByteArrayOutputStream index) {
        byte[] toWrite = null;

        int num = 0;
        int pos = offset;

        for(int i = 0, j = 0; i < count; i++) {
            byte type = 0;

            Triplet tripletA = readVarInt(data, pos);
            int len = tripletA.first;
            pos += tripletA.second;

            // Records where this key's elements start in the running element count, and how many
            // there are.
            table[j++] = (short)num;
            table[j++] = (short)len;
            num += len;

            for(int k = 0; k < len; k++) {
                int flags = (data[pos++] & 0xff);

                int prev = 0;
                // Flag bit 4 carries a varint stored in the index entry; without it the entry
                // holds 0.
                if((flags & 4) != 0) {
                    Triplet tripletB = readVarInt(data, pos);
                    prev = tripletB.first;
                    pos += tripletB.second;
                }

                toWrite = shortToBytes(body.size());
                if(0 == writeBytes(index, toWrite, 0, 2)) {
                    return 0;
                }

                toWrite = shortToBytes(prev);
                if(0 == writeBytes(index, toWrite, 0, 2)) {
                    return 0;
                }

                // The low two flag bits select the element kind: 1 is a single point, 0 and other
                // values are segment lists, and 0 additionally carries a bitmap after each
                // segment.
                byte multi = (byte)(flags & 3);

                byte big = 0;
                // Flag bit 8 adds a header byte. Its low 6 bits give a text length, and bit 128
                // chooses one-byte characters over two-byte ones.
                if((flags & 8) != 0) {
                    big = data[pos++];
                    byte copyBig = (byte)(big & 127);

                    if ((big & 128) != 0)
                        copyBig |= 128;

                    big = copyBig;
                }

                if(multi == 1) {
                    big |= 64;
                }

                toWrite = byteToArray(big);
                if(0 == writeBytes(body, toWrite, 0, 1)) {
                    return 0;
                }

                if((flags & 8) != 0) {
                    byte writeBig = (byte)(big & 63);

                    if ((big & 128) != 0) {
                        toWrite = data;
                        if(0 == writeBytes(body, toWrite, pos, writeBig)) {
                            return 0;
                        }

                        // Pads so that header byte, text and pad together are even: 5 text bytes
                        // need no pad, 4 get one.
                        if ((writeBig & 1) == 0) {
                            toWrite = new byte[1];
                            toWrite[0] = 0;
                            if(0 == writeBytes(body, toWrite, 0, 1)) {
                                return 0;
                            }
                        }

                        pos += writeBig;
                    } else {
                        // Two-byte text gets a zero byte after the header so that the characters
                        // start on an even offset.
                        toWrite = new byte[1];
                        toWrite[0] = 0;
                        if(0 == writeBytes(body, toWrite, 0, 1)) {
                            return 0;
                        }

                        toWrite = data;
                        if(0 == writeBytes(body, toWrite, pos, writeBig * 2)) {
                            return 0;
                        }

                        pos += writeBig * 2;
                    }
                } else {
                    toWrite = new byte[1];
                    toWrite[0] = 0;
                    if(0 == writeBytes(body, toWrite, 0, 1)) {
                        return 0;
                    }
                }

                if(multi != 1) {
                    // Count byte: bit 128 is a continuation marker copied into each segment
                    // header, and the low 7 bits are the point count. Flag bit 128 adds a second
                    // byte holding bits 7 and up.
                    int to = data[pos++] & 0xff;
                    byte cont = (byte)(to & 128);
                    int num2 = to & 127;
                    if((flags & 128) != 0) {
                        to = data[pos++] & 0xff;
                        num2 |= to << 7;
                    }

                    while(num2 != 0) {
                        byte f = multi;
                        if(cont != 0) {
                            f |= 4;
                        }

                        // Segment header: kind in bits 0-1, continuation in bit 2, and count bits
                        // 8 and up placed from bit 3, followed by the count's low byte.
                        toWrite = byteToArray((byte)(f | (num2 >>> 8) << 3));
                        if(0 == writeBytes(body, toWrite, 0, 1)) {
                            return 0;
                        }

                        toWrite = byteToArray((byte)(num2 & 0xff));
                        if(0 == writeBytes(body, toWrite, 0, 1)) {
                            return 0;
                        }

                        // Flag bits 16 and 32 mean the points are stored as one base pair followed
                        // by bit-packed offsets; otherwise every point is stored in full.
                        if((flags & 48) != 0) {
                            int latPrev = data[pos++] & 0xff;
                            int lonPrev = data[pos++] & 0xff;

                            if(!compress) {
                                // Uncompressed coordinates are 12 bits: low bytes first, then one
                                // byte whose low nibble extends latitude and high nibble extends
                                // longitude. The top value 4095 maps to 4096, as 255 maps to 256
                                // in the 8-bit form.
                                int lastByte = data[pos++] & 0xff;
                                latPrev |= (lastByte & 0xf) << 8;
                                lonPrev |= (lastByte >>> 4) << 8;

                                if(latPrev == 4095) {
                                    latPrev = 4096;
                                }

                                if(lonPrev == 4095) {
                                    lonPrev = 4096;
                                }
                            } else {
                                if(latPrev == 255) {
                                    latPrev = 256;
                                }

                                if(lonPrev == 255) {
                                    lonPrev = 256;
                                }
                            }

                            // Each point is stored as bit-packed offsets from the base values read above
                            int msize = ((flags >>> 4) & 3) + (compress ? 3 : 7);
                            int temp = 8;
                            for(int kk = 0; kk < num2; kk++) {
                                Triplet tripletLat = readBits(data, pos, msize, temp);
                                int lat = tripletLat.first;
                                temp = tripletLat.second;
                                // pos comes back one past the partly read byte, so reading after
                                // the loop resumes at the next whole byte.
                                pos = tripletLat.third;

                                Triplet tripletLon = readBits(data, pos, msize, temp);
                                int lon = tripletLon.first;
                                temp = tripletLon.second;
                                pos = tripletLon.third;

                                int latOut = lat + latPrev;
                                int lonOut = lon + lonPrev;

                                toWrite = shortToBytes(latOut);
                                if(0 == writeBytes(body, toWrite, 0, 2)) {
                                    return 0;
                                }

                                toWrite = shortToBytes(lonOut);
                                if(0 == writeBytes(body, toWrite, 0, 2)) {
                                    return 0;
                                }
                            }
                        } else {
                            for(int kk = 0; kk < num2; kk++) {
                                int latPrev = data[pos++] & 0xff;
                                int lonPrev = data[pos++] & 0xff;

                                if(!compress) {
                                    int lastByte = data[pos++] & 0xff;
                                    latPrev |= (lastByte & 0xf) << 8;
                                    lonPrev |= (lastByte >>> 4) << 8;

                                    if(latPrev == 4095) {
                                        latPrev = 4096;
                                    }

                                    if(lonPrev == 4095) {
                                        lonPrev = 4096;
                                    }
                                } else {
                                    if(latPrev == 255) {
                                        latPrev = 256;
                                    }

                                    if(lonPrev == 255) {
                                        lonPrev = 256;
                                    }
                                }

                                toWrite = shortToBytes(latPrev);
                                if(0 == writeBytes(body, toWrite, 0, 2)) {
                                    return 0;
                                }

                                toWrite = shortToBytes(lonPrev);
                                if(0 == writeBytes(body, toWrite, 0, 2)) {
                                    return 0;
                                }
                            }
                        }

                        if(multi == 0) {
                            // One bit per point rounded up to whole bytes: 9 points need 2 bytes,
                            // 8 points 1 byte. An odd byte count gets a zero pad to keep
                            // alignment.
                            int bits = ((num2 - 1) / 8 + 1);
                            writeBytes(body, data, pos, bits);

                            if((bits & 1) != 0) {
                                writeBytes(body, new byte[1], 0, 1);
                            }

                            pos += bits;
                        }

                        // Flag bit 64 allows further segments. A following count of 0 also ends
                        // the list, because the while condition fails.
                        if((flags & 64) == 0) {
                            break;
                        }

                        to = data[pos++] & 0xff;
                        cont = (byte)(to & 128);
                        num2 = to & 127;
                        if((flags & 128) != 0) {
                            to = data[pos++] & 0xff;
                            num2 |= to << 7;
                        }
                    }

                    // Two zero bytes close the segment list for this element.
                    toWrite = new byte[2];
                    toWrite[0] = 0;
                    toWrite[1] = 0;
                    if(0 == writeBytes(body, toWrite, 0, 2)) {
                        return 0;
                    }

                    toWrite = null;
                } else {
                    // A single-point element writes just one coordinate pair.
                    int latPrev = data[pos++] & 0xff;
                    int lonPrev = data[pos++] & 0xff;

                    if(!compress) {
                        int lastByte = data[pos++] & 0xff;
                        latPrev |= (lastByte & 0xf) << 8;
                        lonPrev |= (lastByte >>> 4) << 8;

                        if(latPrev == 4095) {
                            latPrev = 4096;
                        }

                        if(lonPrev == 4095) {
                            lonPrev = 4096;
                        }
                    } else {
                        if(latPrev == 255) {
                            latPrev = 256;
                        }

                        if(lonPrev == 255) {
                            lonPrev = 256;
                        }
                    }

                    toWrite = shortToBytes(latPrev);
                    if(0 == writeBytes(body, toWrite, 0, 2)) {
                        return 0;
                    }

                    toWrite = shortToBytes(lonPrev);
                    if(0 == writeBytes(body, toWrite, 0, 2)) {
                        return 0;
                    }
                }
            }
        }

        return num;
    }

    /**
     * Header layout read here: a flags byte, three varints (a record count and two values that are
     * only skipped), a key-count byte, that many key bytes, a point-table count byte, and
     * point-table pairs. The records follow. dataSize is not read. The result is an empty array
     * when encodeRecords returns 0, which also happens for a block with no elements.
     */
    protected static byte[] unpackBlock(byte[] data, int headerdata_offset, int dataSize, int tileShift) {
        int nflags = data[headerdata_offset++] & 0xff;

        Triplet tripletA = readVarInt(data, headerdata_offset);
        int record_count = tripletA.first;
        headerdata_offset += tripletA.second;

        Triplet tripletB = readVarInt(data, headerdata_offset);
        int narray_count = tripletB.first;
        headerdata_offset += tripletB.second;

        Triplet tripletC = readVarInt(data, headerdata_offset);
        int npointtable_length = tripletC.first;
        headerdata_offset += tripletC.second;

        int nkeycount = data[headerdata_offset++] & 0xff;
        // Chooses the 8-bit coordinate form when record_count + tileShift is below 10, or exactly
        // 10 with flag bit 2 clear. For example, 6+3=9 is compact, while 7+3=10 with bit 2 set
        // uses 12 bits.
        boolean is_short = (record_count + tileShift < 10 || (record_count + tileShift == 10 && (nflags & 2) == 0));
        int keytable_offset = headerdata_offset;
        headerdata_offset += nkeycount;
        int npointtable_count = data[headerdata_offset++] & 0xff;
        int pointtable_offset = headerdata_offset;
        headerdata_offset += npointtable_count * 2;

        ByteArrayOutputStream arrayData = new ByteArrayOutputStream();
        ByteArrayOutputStream arrayKeys = new ByteArrayOutputStream();
        short[] recordTable = new short[nkeycount * 2];

        int recordTotal = encodeRecords(data, headerdata_offset, nkeycount, recordTable, is_short, arrayData, arrayKeys);

        if(0 == recordTotal)
            return new byte[]{};

        // Output: two count bytes, keys widened to two bytes, a 4-byte (start, count) pair per
        // key, the point table copied unchanged, the 2-byte element total, the index stream, then
        // the body.
        byte[] result = new byte[2 + nkeycount * 2 * 3 + npointtable_count * 2 + 2 + arrayKeys.size() + arrayData.size()];

        int p = 0;
        result[p++] = (byte)nkeycount;
        result[p++] = (byte)npointtable_count;

        for(int i = 0; i < nkeycount; i++) {
            result[p++] = data[keytable_offset++];
            // Skipping leaves the high byte of each widened key at 0.
            p++;
        }

        for(int i = 0; i < nkeycount; i++) {
            result[p++] = (byte)(recordTable[(2 * i)] & 0xff);
            result[p++] = (byte)(recordTable[(2 * i)] >>> 8);
            result[p++] = (byte)(recordTable[(2 * i + 1)] & 0xff);
            result[p++] = (byte)(recordTable[(2 * i + 1)] >>> 8);
        }

        recordTable = null;
        java.lang.System.arraycopy(data, pointtable_offset, result, p, npointtable_count * 2);
        p += npointtable_count * 2;

        java.lang.System.arraycopy(shortToBytes(recordTotal), 0, result, p, 2);
        p += 2;

        java.lang.System.arraycopy(arrayKeys.toByteArray(), 0, result, p, arrayKeys.size());
        p += arrayKeys.size();

        java.lang.System.arraycopy(arrayData.toByteArray(), 0, result, p, arrayData.size());
        p += arrayData.size();

        try {
            arrayKeys.close();
            arrayKeys = null;

            arrayData.close();
            arrayData = null;
        } catch (IOException e) {

        }

        return result;
    }

    public static int max(int a, int b) {
        return (a > b) ? a : b;
    }

    public static int min(int a, int b) {
        return (a < b) ? a : b;
    }

    public static int abs(int a) {
        return (a < 0) ? -a : a;
    }

    /**
     * Uses coordinates where top is numerically smaller than bottom. For example, a =
     * (0,0)-(10,10) and b = (5,5)-(15,15) give p = (5,5)-(10,10) and true. Rectangles that only
     * touch at an edge return false. p is overwritten even when the result is false.
     */
    public static boolean intersect(GeoRect p, GeoRect a, GeoRect b)
    {
        boolean bRet = false;
        p.left = max(a.left, b.left);
        p.bottom = min(a.bottom, b.bottom);
        p.right = min(a.right, b.right);
        p.top = max(a.top, b.top);
        if(p.left < p.right && p.bottom > p.top) {
            bRet = true;
        }
        return bRet;
    }

    // Iterative quicksort of the first n_elems elements using an explicit range stack
    public static void sortVector(Vector v, int n_elems, Comparator c) {
        // Pending subranges as (first, last) pairs; i counts how many are stored.
        int i_pos[] = new int[30];
        int i_el[] = new int[30];
        int i = 0, b = 0;
        int elems = n_elems - 1;

        if(n_elems < 2)
            return;

        while(true) {
            // The middle element is swapped to b and serves as the pivot for this range.
            int m = b + ((elems - b + 1) >> 1);
            swapElements(m, b, v);
            int pivot = b;
            int i1 = elems + 1;

            while (true) {
                while (++pivot <= elems && c.compare(pivot, b, v) <= 0);
                while (--i1 > b && c.compare(i1, b, v) >= 0);
                if (i1 < pivot)
                    break;
                swapElements(pivot, i1, v);
            }

            // Puts the pivot at its final position i1; elements before it compare <= pivot and
            // elements from pivot onward compare >= pivot.
            swapElements(b, i1, v);
            // Pushes the larger side and keeps working on the smaller one, which limits pending
            // ranges to about log2(n_elems).
            if ((i1 - 1) - b >= elems - pivot) {
                if (b + 1 < i1) {
                    i_pos[i] = b;
                    i_el[i++] = i1 - 1;
                }
                if (pivot < elems) {
                    b = pivot;
                    continue;
                }
            }else {
                if (pivot < elems) {
                    i_pos[i] = pivot;
                    i_el[i++] = elems;
                }
                if (b + 1 < i1) {
                    elems = i1 - 1;
                    continue;
                }
            }

            if (--i >= 0) {
                b = i_pos[i];
                elems = i_el[i];
            }else {
                return;
            }
        }
    }

    /**
     * Equal indices are skipped, so the call is a no-op then.
     */
    protected static void swapElements(int i, int j, Vector v) {
        if (i != j) {
            Object o1 = v.elementAt(i);
            Object o2 = v.elementAt(j);
            v.setElementAt(o2, i);
            v.setElementAt(o1, j);
        }
    }
}
