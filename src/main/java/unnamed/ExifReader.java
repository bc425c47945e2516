/*
 * Scans a JPEG stream's APP1 segments and passes each EXIF segment to metadata-extractor. From
 * each, it stores a GPS directory that has a location and any thumbnail directory in one
 * DirectoryRegistry.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.jpeg.JpegSegmentReader;
import com.drew.imaging.jpeg.JpegSegmentType;
import com.drew.lang.ByteArrayReader;
import com.drew.lang.StreamReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifThumbnailDirectory;
import com.drew.metadata.exif.GpsDirectory;

/**
 * Reads the EXIF segment of a JPEG through metadata-extractor and files its GPS
 * directory (when it holds a position) and thumbnail directory in a DirectoryRegistry.
 */
public class ExifReader {

    public static DirectoryRegistry read(InputStream in) throws JpegProcessingException, IOException {
        DirectoryRegistry registry = new DirectoryRegistry();
        // Only APP1 segments are collected, because that is where JPEG stores EXIF.
        Iterator segments = JpegSegmentReader.readSegments(new StreamReader(in),
                Arrays.asList(new JpegSegmentType[] {JpegSegmentType.APP1})).getSegments(JpegSegmentType.APP1).iterator();
        while (segments.hasNext()) {
            byte[] segment = (byte[]) segments.next();
            // APP1 can also carry non-EXIF payloads, so segments without the EXIF preamble are
            // skipped.
            if (!com.drew.metadata.exif.ExifReader.startsWithJpegExifPreamble(segment)) {
                continue;
            }
            Metadata metadata = new Metadata();
            // The offset skips the preamble so that parsing starts at the TIFF data.
            new com.drew.metadata.exif.ExifReader().extract(new ByteArrayReader(segment), metadata,
                    com.drew.metadata.exif.ExifReader.JPEG_SEGMENT_PREAMBLE.length());
            GpsDirectory gps = (GpsDirectory) metadata.getFirstDirectoryOfType(GpsDirectory.class);
            // A GPS directory without a resolvable location is not stored, so GpsInfoDirectory's
            // getters, which read the location, only see directories that have one.
            if (gps != null && gps.getGeoLocation() != null) {
                registry.getDirectory(GpsInfoDirectory.class).load(gps);
            }
            ExifThumbnailDirectory thumbnail = (ExifThumbnailDirectory) metadata.getFirstDirectoryOfType(ExifThumbnailDirectory.class);
            // The thumbnail directory also gets the raw segment bytes.
            if (thumbnail != null) {
                ((ThumbnailDirectory) registry.getDirectory(ThumbnailDirectory.class)).load(thumbnail, segment);
            }
        }
        return registry;
    }
}
