package unnamed;

import java.io.InputStream;

public class ScanHeaderReader
{

    private final Owner reader;

    public ScanHeaderReader(Owner reader)
    {
        this.reader = reader;
    }

    // Parses a scan header; format errors are reported through the owner
    int readHeader(InputStream p_instream)
    {
        int i = 0;
        this.length = Owner.readWord(reader, p_instream);
        i += 2;
        this.componentCount = Owner.readByte(reader, p_instream);
        i += 1;
        this.components = new Position[this.componentCount];
        for (int j = 0; j < this.componentCount; j++) {
            this.components[j] = new Position(reader);
            if (i > this.length) {
                Owner.reportError(reader, "ERROR: scan header format error");
            }
            this.components[j].xCoord = Owner.readByte(reader, p_instream);
            i += 1;
            int k = Owner.readByte(reader, p_instream);
            i += 1;
            this.components[j].yCoord = (k >> 4);
            this.components[j].zCoord = (k & 0xF);
        }
        this.spectralStart = Owner.readByte(reader, p_instream);
        i += 1;
        this.spectralEnd = Owner.readByte(reader, p_instream);
        i += 1;
        int j = Owner.readByte(reader, p_instream);
        i += 1;
        this.successiveHigh = (j >> 4);
        this.successiveLow = (j & 0xF);
        if (i != this.length)
            Owner.reportError(reader, "ERROR: scan header format error [count!=Ns]");
        return 1;
    }

    int length;

    int componentCount;

    int spectralStart;
    int spectralEnd;
    int successiveHigh;
    int successiveLow;

    Position[] components;
}
