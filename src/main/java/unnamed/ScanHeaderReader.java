/*
 * Parses a scan header, laid out like a JPEG start-of-scan segment, from a stream using the owning
 * ImageDecoder's readers. It stores the per-component table ids and the spectral and
 * successive-approximation values in fields for later use.
 */
package unnamed;

import java.io.InputStream;

public class ScanHeaderReader
{

    private final ImageDecoder decoder;

    public ScanHeaderReader(ImageDecoder decoder)
    {
        this.decoder = decoder;
    }

    // Parses a scan header; format errors are reported through the owner
    int readHeader(InputStream headerStream)
    {
        // i counts the bytes consumed, including the two length bytes, so the total can be checked
        // against the declared length.
        int i = 0;
        this.length = ImageDecoder.readWord(decoder, headerStream);
        i += 2;
        this.componentCount = ImageDecoder.readByte(decoder, headerStream);
        i += 1;
        this.components = new ScanComponent[this.componentCount];
        for (int j = 0; j < this.componentCount; j++) {
            this.components[j] = new ScanComponent(decoder);
            if (i > this.length) {
                ImageDecoder.reportError(decoder, "ERROR: scan header format error");
            }
            this.components[j].componentId = ImageDecoder.readByte(decoder, headerStream);
            i += 1;
            int k = ImageDecoder.readByte(decoder, headerStream);
            i += 1;
            // The high nibble selects the DC table and the low nibble the AC table; 0x21 gives DC
            // 2 and AC 1.
            this.components[j].dcTableId = (k >> 4);
            this.components[j].acTableId = (k & 0xF);
        }
        this.spectralStart = ImageDecoder.readByte(decoder, headerStream);
        i += 1;
        this.spectralEnd = ImageDecoder.readByte(decoder, headerStream);
        i += 1;
        int j = ImageDecoder.readByte(decoder, headerStream);
        i += 1;
        this.successiveHigh = (j >> 4);
        this.successiveLow = (j & 0xF);
        // One component needs 2 + 1 + 2 + 3 = 8 bytes; any mismatch is reported, but parsing still
        // returns 1.
        if (i != this.length)
            ImageDecoder.reportError(decoder, "ERROR: scan header format error [count!=Ns]");
        return 1;
    }

    int length;

    int componentCount;

    int spectralStart;
    int spectralEnd;
    int successiveHigh;
    int successiveLow;

    ScanComponent[] components;
}
