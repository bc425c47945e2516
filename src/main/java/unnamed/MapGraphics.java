/*
 * Wraps the Graphics bound for the current paint, and owns a Painter whose pen and brush fields,
 * set by the style layers, decide every colour, width and line type used here. bind must come
 * before any drawing, since the Graphics starts as null. drawPolyline strokes screen-pixel
 * polylines solid or dashed, and fillPolygon fills by scanlines and then strokes the chosen edges.
 * Both build wide lines through stroke, which draws each segment as two triangles.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** The Graphics the map is drawn on, with the polyline and polygon primitives MapSurface uses. */
public class MapGraphics {
	private Graphics g;
	private final Painter painter = new Painter(this);

	public void bind(Graphics g) {
		this.g = g;
	}

	public Graphics getGraphics() {
		return g;
	}

	public Painter getPainter() {
		return painter;
	}

	/** Fills the current clip with the background colour. */
	public void setBackground(int color) {
		g.setColor(color);
		g.fillRect(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
	}

	public void setClip(Rect r) {
		g.clipRect(r.x, r.y, r.width, r.height);
	}

	/** Strokes a polyline with the painter's pen. */
	void drawPolyline(int[] xs, int[] ys, int n) {
		// Line type 5 means no line, and fewer than two points give no segment.
		if (painter.type == 5 || n < 2) {
			return;
		}
		g.setColor(painter.color);
		if (painter.type == 7) {
			byte[] p = painter.pattern;
			// A missing pattern, or a dash length of zero or less, falls back to 4 pixels on and 4
			// off.
			int on = p != null && p[0] > 0 ? p[0] : 4;
			int off = p != null && p[1] > 0 ? p[1] : 4;
			double phase = 0;
			for (int i = 0; i < n - 1; i++) {
				double dx = xs[i + 1] - xs[i], dy = ys[i + 1] - ys[i];
				double len = Math.sqrt(dx * dx + dy * dy);
				double t = 0;
				while (t < len) {
					// The phase is carried across vertices, so a dash continues around a corner.
					// With on 4 and off 4, a phase of 6 gives cycle 6, which lies in the gap, so
					// step 2 reaches the next dash.
					double cycle = phase % (on + off);
					double step = cycle < on ? on - cycle : on + off - cycle;
					double t2 = Math.min(len, t + step);
					if (cycle < on) {
						stroke((int) (xs[i] + dx * t / len), (int) (ys[i] + dy * t / len),
								(int) (xs[i] + dx * t2 / len), (int) (ys[i] + dy * t2 / len), painter.width);
					}
					phase += t2 - t;
					t = t2;
				}
			}
			return;
		}
		for (int i = 0; i < n - 1; i++) {
			stroke(xs[i], ys[i], xs[i + 1], ys[i + 1], painter.width);
			// Round caps at the inner vertices of pens wider than 2 cover the notches where two
			// rectangles meet.
			if (painter.width > 2 && i > 0) {
				int r = painter.width / 2;
				g.fillArc(xs[i] - r, ys[i] - r, painter.width, painter.width, 0, 360);
			}
		}
	}

	private void stroke(int x1, int y1, int x2, int y2, int w) {
		if (w <= 1) {
			g.drawLine(x1, y1, x2, y2);
			return;
		}
		double dx = x2 - x1, dy = y2 - y1;
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0) {
			g.fillArc(x1 - w / 2, y1 - w / 2, w, w, 0, 360);
			return;
		}
		// The offset is half the width, perpendicular to the segment. A horizontal segment with dx
		// 10 and w 4 gives ox 0 and oy 2.
		int ox = (int) (-dy * w / (2 * len));
		int oy = (int) (dx * w / (2 * len));
		g.fillTriangle(x1 + ox, y1 + oy, x2 + ox, y2 + oy, x2 - ox, y2 - oy);
		g.fillTriangle(x1 + ox, y1 + oy, x2 - ox, y2 - oy, x1 - ox, y1 - oy);
	}

	/**
	 * Fills a polygon with the painter's brush (even-odd rule, scanlines within the
	 * clip), then strokes the edges whose bit is set in edges (all if null).
	 */
	void fillPolygon(int[] xs, int[] ys, int n, byte[] edges) {
		int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
		for (int i = 0; i < n; i++) {
			top = Math.min(top, ys[i]);
			bottom = Math.max(bottom, ys[i]);
		}
		// Only rows inside the clip are scanned.
		top = Math.max(top, g.getClipY());
		bottom = Math.min(bottom, g.getClipY() + g.getClipHeight() - 1);
		int step = 1;
		// Fill types above 1 with a pattern skip rows by pattern[0], which leaves a hatched fill.
		if (painter.fillType > 1 && painter.fillPattern != null && painter.fillPattern[0] > 0) {
			step = painter.fillPattern[0];
		}
		g.setColor(painter.fillColor);
		int[] cross = new int[n];
		for (int y = top; y <= bottom; y += step) {
			int c = 0;
			for (int i = 0, j = n - 1; i < n; j = i++) {
				// The half-open test counts a vertex shared by two edges once, so the crossings
				// pair up.
				if ((ys[i] <= y) != (ys[j] <= y)) {
					cross[c++] = xs[j] + (int) ((long) (y - ys[j]) * (xs[i] - xs[j]) / (ys[i] - ys[j]));
				}
			}
			// An insertion sort orders the crossings, and each pair after it bounds an inside span
			// under the even-odd rule.
			for (int a = 1; a < c; a++) {
				int v = cross[a], b = a - 1;
				while (b >= 0 && cross[b] > v) {
					cross[b + 1] = cross[b];
					b--;
				}
				cross[b + 1] = v;
			}
			for (int a = 0; a + 1 < c; a += 2) {
				g.fillRect(cross[a], y, cross[a + 1] - cross[a] + 1, 1);
			}
		}
		if (painter.type == 5) {
			return;
		}
		g.setColor(painter.color);
		for (int i = 0; i < n; i++) {
			// Bit i & 7 of byte i >> 3 flags the edge from vertex i to vertex i + 1.
			if (edges == null || (edges[i >> 3] >> (i & 7) & 1) != 0) {
				int j = (i + 1) % n;
				stroke(xs[i], ys[i], xs[j], ys[j], painter.width);
			}
		}
	}
}
