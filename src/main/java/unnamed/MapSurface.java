package unnamed;

/**
 * What the map layers draw on: the map rectangle in view, the screen viewport, the
 * view range, the transform between them and the Graphics (MapGraphics) with its pen.
 */
public class MapSurface {
	private final Render render;
	private ViewTransform transform;
	private MapGraphics canvas;
	private GeoRect bounds = new GeoRect();
	private Rect viewport = new Rect();
	private int distance;
	private boolean rotated;

	public MapSurface(Render render) {
		this.render = render;
	}

	public void setTransform(ViewTransform transform) {
		this.transform = transform;
	}

	public ViewTransform getTransform() {
		return transform;
	}

	public void setCanvas(MapGraphics canvas) {
		this.canvas = canvas;
	}

	public MapGraphics getCanvas() {
		return canvas;
	}

	public Painter getPainter() {
		return canvas.getPainter();
	}

	/**
	 * Keeps the given objects, not copies. Later changes by the caller show here.
	 */
	public void setView(GeoRect bounds, Rect viewport, int distance, boolean rotated) {
		this.bounds = bounds;
		this.viewport = viewport;
		this.distance = distance;
		this.rotated = rotated;
	}

	/** The map rectangle in view. */
	public GeoRect getBounds() {
		return bounds;
	}

	public Rect getViewport() {
		return viewport;
	}

	/** The view range (the scale denominator). */
	public int getDistance() {
		return distance;
	}

	/**
	 * Edges are inclusive, so rectangles that only touch count as intersecting. top must not
	 * exceed bottom.
	 */
	public static boolean intersects(GeoRect a, GeoRect b) {
		return a.left <= b.right && b.left <= a.right && a.top <= b.bottom && b.top <= a.bottom;
	}

	private boolean inView(MapPoint[] pts, int n) {
		// With rotation the axis-aligned bounds test is not used, and every shape is drawn.
		if (rotated) {
			return true;
		}
		// Starts inverted so the first point sets every edge. With n of 0 the box stays inverted
		// and never intersects.
		GeoRect box = new GeoRect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
		for (int i = 0; i < n; i++) {
			box.left = Math.min(box.left, pts[i].x);
			box.right = Math.max(box.right, pts[i].x);
			box.top = Math.min(box.top, pts[i].y);
			box.bottom = Math.max(box.bottom, pts[i].y);
		}
		return intersects(box, bounds);
	}

	/**
	 * Returns xs in row 0 and ys in row 1, newly allocated on each call.
	 */
	private int[][] project(MapPoint[] pts, int n) {
		Point[] out = new Point[n];
		for (int i = 0; i < n; i++) {
			out[i] = new Point();
		}
		transform.transformPoints(pts, n, out);
		int[][] xy = new int[2][n];
		for (int i = 0; i < n; i++) {
			xy[0][i] = out[i].x;
			xy[1][i] = out[i].y;
		}
		return xy;
	}

	/**
	 * Draws a polyline given in map units with the pen.
	 *
	 * @param clip TRUE to skip it when it lies outside the view
	 * @return whether it lies in the view
	 */
	public boolean drawPoints(MapPoint[] pts, int n, boolean clip) {
		// Fewer than two points return false even when clip is false.
		if (n < 2 || (clip && !inView(pts, n))) {
			return false;
		}
		int[][] xy = project(pts, n);
		canvas.drawPolyline(xy[0], xy[1], n);
		return true;
	}

	/**
	 * Fills a polygon given in map units with the brush and strokes the edges flagged in edges.
	 *
	 * @param clip TRUE to skip it when it lies outside the view
	 */
	public void drawCell(MapPoint[] pts, int n, boolean clip, byte[] edges) {
		// Fewer than three points make no polygon.
		if (n < 3 || (clip && !inView(pts, n))) {
			return;
		}
		int[][] xy = project(pts, n);
		canvas.fillPolygon(xy[0], xy[1], n, edges);
	}
}
