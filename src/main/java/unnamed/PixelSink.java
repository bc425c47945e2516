/*
 * Callback that receives an image's size, then pixel colors at given offsets.
 */
package unnamed;

public interface PixelSink {
	public void onImageSize(int width, int height);
	public void onDraw(int dx, int dy, int rgb);
    
}
