package unnamed;

import com.drew.metadata.exif.ExifThumbnailDirectory;

/**
 * The EXIF thumbnail directory (IFD1). metadata-extractor gives the thumbnail's
 * offset and length; the bytes are cut from the APP1 segment and offered as the
 * thumbnail-data entry 0xF001.
 */
public class ThumbnailDirectory extends MetadataDirectory {
    public static final int TAG_THUMBNAIL_DATA = 0xF001;
    private byte[] imageBytes;

    void load(ExifThumbnailDirectory directory, byte[] segment) {
        super.load(directory);
        Integer offset = directory.getAdjustedThumbnailOffset();
        Integer length = directory.getInteger(ExifThumbnailDirectory.TAG_THUMBNAIL_LENGTH);
        if (offset != null && length != null) {
            this.imageBytes = new byte[length.intValue()];
            System.arraycopy(segment, offset.intValue(), this.imageBytes, 0, this.imageBytes.length);
            getEntries().addElement(new MetadataTag(TAG_THUMBNAIL_DATA));
        }
    }

    public byte[] getImageBytes() {
        return this.imageBytes;
    }
}
