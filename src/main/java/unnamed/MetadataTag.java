package unnamed;

/**
 * One tag of a MetadataDirectory: the EXIF tag number of an entry that
 * metadata-extractor found (or the thumbnail-data entry 0xF001).
 */
public class MetadataTag {
    private final int tag;

    public MetadataTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return this.tag;
    }
}
