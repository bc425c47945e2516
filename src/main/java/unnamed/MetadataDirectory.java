package unnamed;

import java.util.Iterator;
import java.util.Vector;

/**
 * A directory of EXIF entries, filled from a metadata-extractor directory
 * (com.drew.metadata.Directory) by ExifReader.
 */
public class MetadataDirectory {
    private final Vector entries = new Vector();

    public Vector getEntries() {
        return this.entries;
    }

    void load(com.drew.metadata.Directory directory) {
        for (Iterator i = directory.getTags().iterator(); i.hasNext();) {
            this.entries.addElement(new MetadataTag(((com.drew.metadata.Tag) i.next()).getTagType()));
        }
    }
}
