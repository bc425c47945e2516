package unnamed;

public interface PixelSink {
	public void onMove(int x, int y);
	public void onDraw(int dx, int dy, int rgb);
    
}
