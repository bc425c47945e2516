package unnamed;

import com.drew.lang.GeoLocation;
import com.drew.metadata.Directory;
import com.drew.metadata.exif.GpsDirectory;

/**
 * The EXIF GPS directory; its position (degrees/minutes/seconds and the N/S/E/W
 * references) is worked out by metadata-extractor, here in the app's 1e-5 degree units.
 */
public class GpsInfoDirectory extends MetadataDirectory {
    private GeoLocation location;

    void load(Directory directory) {
        super.load(directory);
        this.location = ((GpsDirectory) directory).getGeoLocation();
    }

    public int getLongitude() {
        return (int) Math.floor(this.location.getLongitude() * 100000 + 0.5);
    }

    public int getLatitude() {
        return (int) Math.floor(this.location.getLatitude() * 100000 + 0.5);
    }
}
