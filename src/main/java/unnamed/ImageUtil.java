/*
 * Drawing helpers for translucent fills and nearest-neighbour image scaling. scaleImage works in
 * two passes: columns go into an intermediate image of target width and source height, then rows
 * go into the final image. Each pass uses 16.16 fixed-point stepping.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {
	public static void fillRectAlpha(Graphics g, int x, int y, int width,
			int height, int rgb, int alpha) {
		// Only one row is built; a scan length of 0 makes drawRGB reuse it for every one of the
		// height rows.
		int[] strip = new int[width];
		// Alpha goes into the top byte, so 128 adds 0x80000000; rgb must carry no alpha bits of
		// its own.
		int a = alpha * 16777216;
		rgb = a + rgb;
		for (int i = 0; i < strip.length; i++)
			strip[i] = rgb;
		g.drawRGB(strip, 0, 0, x, y, width, height, true);
		strip = null;
	}

	public static Image scaleByRatio(Image source, int numerator,
			int denominator) {
		return scaleImage(source, source.getWidth() * numerator / denominator,
				source.getHeight() * numerator / denominator);
	}

	public static Image scaleImage(Image source, int targetWidth,
			int targetHeight) {
		Image buffer = null;
		Graphics g = null;
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();

		buffer = Image.createImage(targetWidth, sourceHeight);
		g = buffer.getGraphics();

		final int ACCURACY = 16;
		// Example: 100 wide scaled to 50 gives (100<<16)/50 = 131072, a step of 2.0, and a
		// half-step offset of 1.0, so column 0 samples source pixel 1 and column 1 samples pixel
		// 3.
		final int sourceIncrement = ((sourceWidth << ACCURACY) / targetWidth);
		final int centerOffsetX = sourceIncrement / 2;

		int sourceX = 0;
		// Do horizontal resampling.
		for (int x = 0; x < targetWidth; ++x) {
			// Resample one column.
			g.setClip(x, 0, 1, sourceHeight);
			g.drawImage(source, x - (sourceX + centerOffsetX >> ACCURACY), 0,
					Graphics.LEFT | Graphics.TOP);
			sourceX += sourceIncrement;
		}

		// Do vertical resampling with the resampled buffer.
		Image result = Image.createImage(targetWidth, targetHeight);
		g = result.getGraphics();

		// The same stepping is applied vertically, sampling rows of the intermediate buffer.
		final int sourceIncrementY = ((sourceHeight << ACCURACY) / targetHeight);
		final int centerOffsetY = sourceIncrementY / 2;

		for (int y = 0, destY = 0; destY < targetHeight; ++destY) {
			// Resample one row.
			g.setClip(0, destY, targetWidth, 1);
			g.drawImage(buffer, 0, destY - (y + centerOffsetY >> ACCURACY),
					Graphics.LEFT | Graphics.TOP);
			y += sourceIncrementY;
		}
		g = null;
		return result;
	}
}
