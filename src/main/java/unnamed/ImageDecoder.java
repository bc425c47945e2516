package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The image decoder GeoPhotoScreen falls back on: decodes through the platform's
 * decoder (Image.createImage) and hands the size and each pixel to a PixelSink.
 * readByte/readWord/reportError serve the scan header parts (ScanHeaderReader).
 */
public class ImageDecoder {

    public void decode(InputStream in, PixelSink sink) {
        Image image = null;
        try {
            image = Image.createImage(in);
        } catch (IOException e) {
            // reportError always throws, so the code below only runs when the platform returned an
            // image.
            reportError(this, "ERROR: " + e.getMessage());
        }
        int width = image.getWidth();
        int height = image.getHeight();
        sink.onImageSize(width, height);
        // One row buffer is reused for every scan line, so memory stays at one row of pixels.
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            image.getRGB(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                sink.onDraw(x, y, row[x]);
            }
        }
    }

    /**
     * Returns the next byte as 0..255, or -1 at end of stream; an IOException never returns
     * because reportError throws.
     */
    static int readByte(ImageDecoder owner, InputStream in) {
        int b = -1;
        try {
            b = in.read();
        } catch (IOException e) {
            reportError(owner, "ERROR: " + e.getMessage());
        }
        return b;
    }

    /**
     * Big-endian: the first byte is the high one, so bytes 0x12, 0x34 give 0x1234.
     */
    static int readWord(ImageDecoder owner, InputStream in) {
        return (readByte(owner, in) << 8) | readByte(owner, in);
    }

    /**
     * Always throws, so callers never continue after an error.
     */
    static void reportError(ImageDecoder owner, String message) {
        throw new RuntimeException(message);
    }
}
