/*
 * Builds test JPEGs in memory, in this order: a big-endian TIFF block with IFD0, then IFD1 holding
 * the thumbnail's place, then, when tagged, a GPS IFD and its rationals, then the thumbnail bytes.
 * The block goes into an APP1 segment placed right after the main image's SOI marker. Offsets
 * inside the block are worked out up front, so the write order must match them byte for byte. main
 * writes two tagged photos and one untagged one into the directory given as its argument.
 */
package unnamed;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Makes small JPEGs the way a phone camera writes them: an EXIF APP1 segment with a
 * JPEG thumbnail (IFD1) and, when tagged, a GPS IFD (N/S and E/W references, degrees/
 * minutes/seconds rationals). main() writes the photos of the start command's JSR-75 root:
 * java -cp target/test-classes unnamed.GeoJpeg stubs/fs/c:/DCIM/100MSDCF
 */
public class GeoJpeg {

    /** lon/lat in the app's units (1e-5 degree, west/south < 0); tagged == false leaves out the GPS IFD. */
    static byte[] make(boolean tagged, int lon, int lat, Color color) throws IOException {
        byte[] image = jpeg(80, 60, color);
        byte[] thumb = jpeg(40, 30, color);
        // Each IFD takes a 2-byte count, 12 bytes per entry and a 4-byte next pointer. Tagged,
        // ifd1 is 8+2+24+4 = 38 and gps is 38+42 = 80; untagged, ifd1 is 26.
        int ifd0 = 8, ifd1 = ifd0 + 2 + 12 * (tagged ? 2 : 1) + 4, gps = ifd1 + 2 + 12 * 3 + 4;
        // Tagged, the six rationals start at 80+54 = 134 and take 48 bytes, so the thumbnail sits
        // at 182. Untagged, it follows IFD1 at 68.
        int rationals = gps + 2 + 12 * 4 + 4, thumbAt = tagged ? rationals + 48 : gps;
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(tiff);
        o.writeBytes("MM");
        o.writeShort(42);
        o.writeInt(ifd0);
        o.writeShort(tagged ? 2 : 1);
        // A SHORT value is left-justified in the 4-byte field, hence the shift by 16 in this
        // big-endian block.
        entry(o, 0x0112, 3, 1, 1 << 16); // orientation
        if (tagged)
            entry(o, 0x8825, 4, 1, gps);
        o.writeInt(ifd1);
        o.writeShort(3);
        entry(o, 0x0103, 3, 1, 6 << 16); // compression: JPEG
        entry(o, 0x0201, 4, 1, thumbAt);
        entry(o, 0x0202, 4, 1, thumb.length);
        o.writeInt(0);
        if (tagged) {
            o.writeShort(4);
            // A two-byte ASCII value: the reference letter in the top byte, then a zero
            // terminator.
            entry(o, 1, 2, 2, (lat < 0 ? 'S' : 'N') << 24);
            // Three RATIONALs take 24 bytes, too many for the field, so it holds their offset;
            // latitude comes first, matching the order of the dms calls below.
            entry(o, 2, 5, 3, rationals);
            entry(o, 3, 2, 2, (lon < 0 ? 'W' : 'E') << 24);
            entry(o, 4, 5, 3, rationals + 24);
            o.writeInt(0);
            dms(o, Math.abs(lat));
            dms(o, Math.abs(lon));
        }
        o.write(thumb);
        byte[] exif = tiff.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(image, 0, 2); // SOI
        DataOutputStream app1 = new DataOutputStream(out);
        app1.writeShort(0xFFE1);
        // The segment length counts its own two bytes and the six-byte Exif header as well as the
        // TIFF block.
        app1.writeShort(2 + 6 + exif.length);
        app1.writeBytes("Exif");
        app1.writeShort(0);
        app1.write(exif);
        out.write(image, 2, image.length - 2);
        return out.toByteArray();
    }

    private static void entry(DataOutputStream o, int tag, int type, int count, int value) throws IOException {
        o.writeShort(tag);
        o.writeShort(type);
        o.writeInt(count);
        o.writeInt(value);
    }

    private static void dms(DataOutputStream o, int value) throws IOException {
        int rest = value % 100000, minutes = rest * 60 / 100000;
        // Example: 3990890 gives 39 degrees, rest 90890, 54 minutes and 3204000/100000 = 32.04
        // seconds. rest stays below 100000, so rest * 3600 fits in an int.
        int[] parts = {value / 100000, 1, minutes, 1, rest * 3600 - minutes * 6000000, 100000};
        for (int i = 0; i < parts.length; i++)
            o.writeInt(parts[i]);
    }

    private static byte[] jpeg(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        File dir = new File(args[0]);
        dir.mkdirs();
        write(new File(dir, "DSC00001.JPG"), make(true, 11639740, 3990890, new Color(0x3366CC)));
        write(new File(dir, "DSC00002.JPG"), make(true, 11643260, 3992710, new Color(0x339933)));
        write(new File(dir, "DSC00003.JPG"), make(false, 0, 0, new Color(0xCC6633)));
    }

    static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
    }
}
