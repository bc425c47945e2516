/*
 * Places the map's symbols and road names so that none overlaps another. The style layers call
 * prepare, then queue items through the draw methods while the map is drawn, and drawQueued draws
 * them last. Items are drawn in the order they were queued, so earlier items win any overlap. The
 * taken list holds the rectangles already drawn, and the written list holds road names already
 * written. Both lists keep their content after drawQueued until the next prepare. The queue itself
 * is emptied at the end of drawQueued.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Places the map's symbols and labels without overlaps. The style layers queue them
 * while the map is drawn (prepare, draw*), drawQueued draws them last, in queue order,
 * leaving out any that would cover one already drawn or leave the bounds, and a road
 * name already written.
 */
public class LabelPlacer {
	private StyleBook book;
	private Rect bounds = new Rect();
	private final Vector items = new Vector();
	/**
	 * Rectangles already covered by drawn items, checked by place.
	 */
	private final Vector taken = new Vector();
	/** road names already written */
	private final Vector written = new Vector();

	public void setStyleBook(StyleBook book) {
		this.book = book;
	}

	public void setBounds(Rect bounds) {
		this.bounds = bounds;
	}

	/**
	 * Must run before each frame's queueing; it empties the queue, the covered rectangles and the
	 * written road names.
	 */
	public void prepare() {
		items.removeAllElements();
		taken.removeAllElements();
		written.removeAllElements();
	}

	private void queue(LabelItem item) {
		items.addElement(item);
	}

	/**
	 * Any size up to TextStyleRecord.SIZE_SMALL gets the platform's small font; every larger size
	 * gets the medium one.
	 */
	private static Font fontOf(int size) {
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
				size <= TextStyleRecord.SIZE_SMALL ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
	}

	/** A symbol at a screen point. flags: the anchor (PointMarker.drawAt mode) in its high nibble. */
	public void drawIcon(byte font, Point spos, Point size, int flags, SymbolStyle w) {
		// The screen point is kept as the tag because drawQueued draws the symbol there. The
		// anchor mode is bits 4 to 7 of flags, so flags 0x35 gives mode 3.
		PointMarker m = new PointMarker(w);
		m.layerType = 1;
		m.tag = new Point(spos.x, spos.y);
		m.drawAt(spos, size, (flags >> 4) & 0x0f);
		queue(m);
	}

	/** A symbol with its name laid out beside it in rows of characters. */
	public void drawLabel(byte font, Point spos, Point size, Point sizeL, String label, int len, SymbolStyle w,
			TextStyleRecord backrec) {
		Rect icon = new Rect(spos.x - size.x / 2, spos.y - size.y / 2, spos.x + size.x / 2, spos.y + size.y / 2);
		// Each character cell is as wide as the CJK character U+4E2D in the label font and as tall
		// as that font's line.
		GridLayout grid = new GridLayout(icon, label, len, fontOf(sizeL.x).charWidth('\u4e2d'),
				fontOf(sizeL.y).getHeight(), w, backrec, 8);
		grid.textStyle = backrec;
		grid.recalculate();
		// Alignment is mode 6 when there is no text style, otherwise the low three bits of the
		// style's align.
		grid.align(backrec == null ? 6 : (backrec.textStyle.align & 7));
		queue(grid);
	}

	private Point[] toScreen(MapPoint[] pts, int n, ViewTransform tf) {
		Point[] out = new Point[n];
		for (int i = 0; i < n; i++) {
			out[i] = new Point();
		}
		tf.transformPoints(pts, n, out);
		return out;
	}

	/** A road name written level at the middle of the road. */
	public void drawRoadName(MapPoint[] pts, int n, boolean slopes, GeoRect clip, Rect viewport, ViewTransform tf,
			byte font, Point size, String label, int len, TextStyleRecord backrec) {
		// A path needs at least two points; shorter paths are dropped without being queued.
		if (n < 2) {
			return;
		}
		int width = fontOf(backrec == null ? 0 : backrec.textStyle.size).stringWidth(label);
		// An eighth of the label's pixel width is passed twice; a 64-pixel label gives 8 and 8.
		PathLabel path = new PathLabel(toScreen(pts, n, tf), n, width / 8, width / 8, label, len, backrec);
		queue(path);
	}

	/** A road name written character by character along the road. */
	public void drawRoadNameAlong(MapPoint[] pts, int n, boolean slopes, GeoRect clip, Rect viewport, ViewTransform tf,
			byte font, Point size, String label, int len, TextStyleRecord backrec) {
		if (n < 2) {
			return;
		}
		Font f = fontOf(backrec == null ? 0 : backrec.textStyle.size);
		PathSampler path = new PathSampler(toScreen(pts, n, tf), n, label, len, 0, f.getHeight(), viewport, backrec);
		queue(path);
	}

	/**
	 * True only when the rectangle lies wholly inside the bounds and overlaps no rectangle in
	 * taken. Overlap is strict, so rectangles that only share an edge both fit.
	 */
	private boolean place(Rect r) {
		if (r.x < bounds.x || r.y < bounds.y || r.x + r.width > bounds.x + bounds.width
				|| r.y + r.height > bounds.y + bounds.height) {
			return false;
		}
		for (int i = 0; i < taken.size(); i++) {
			Rect t = (Rect) taken.elementAt(i);
			if (r.x < t.x + t.width && t.x < r.x + r.width && r.y < t.y + t.height && t.y < r.y + r.height) {
				return false;
			}
		}
		return true;
	}

	private static void text(Graphics g, TextStyleRecord style, String s, int x, int y) {
		// With no style, the text is black on a white halo.
		int color = 0, halo = 0xffffff;
		if (style != null) {
			color = style.textStyle.textColor;
			halo = style.textStyle.haloColor;
		}
		// The halo is drawn at four one-pixel offsets first, so the text drawn on top stays
		// readable over map features.
		g.setColor(halo);
		g.drawString(s, x - 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x + 1, y, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x, y - 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(s, x, y + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(color);
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/** Draws the queued symbols and labels that fit. */
	public void drawQueued(MapGraphics mapGraphics) {
		Graphics g = mapGraphics.getGraphics();
		Painter painter = mapGraphics.getPainter();
		for (int i = 0; i < items.size(); i++) {
			LabelItem item = (LabelItem) items.elementAt(i);
			Font f = fontOf(item.textStyle == null ? 0 : item.textStyle.textStyle.size);
			g.setFont(f);
			if (item instanceof PointMarker) {
				PointMarker m = (PointMarker) item;
				// The symbol is drawn only if its brush rectangle fits; that rectangle is then
				// recorded.
				if (place(m.brush)) {
					taken.addElement(m.brush);
					SymbolEntry s = ((SymbolStyle) m.record).style;
					painter.setPenColor(s.symbolColor);
					painter.setBackColor(s.symbolBackground);
					Point p = (Point) m.tag;
					book.getStore().drawSymbol(s.symbolId, painter, p, s.label);
					m.status = 1;
				}
			} else if (item instanceof GridLayout) {
				GridLayout grid = (GridLayout) item;
				Rect r = new Rect(grid.position.x, grid.position.y, grid.position.x + grid.totalWidth,
						grid.position.y + grid.totalHeight);
				// The text block and the icon must each fit against what is already taken. They
				// are added only after both checks pass, so a failed label reserves no space. The
				// two are not checked against each other.
				if (grid.itemCount > 0 && place(r) && place(grid.bounds)) {
					taken.addElement(r);
					taken.addElement(grid.bounds);
					SymbolEntry s = ((SymbolStyle) grid.record).style;
					painter.setPenColor(s.symbolColor);
					painter.setBackColor(s.symbolBackground);
					Point c = new Point(grid.bounds.x + grid.bounds.width / 2, grid.bounds.y + grid.bounds.height / 2);
					book.getStore().drawSymbol(s.symbolId, painter, c, s.label);
					for (int k = 0; k < grid.itemCount; k++) {
						// Characters fill the grid row by row. With colCount 3, character 4 goes
						// to row 1, column 1.
						int row = k / grid.colCount, col = k % grid.colCount;
						text(g, grid.textStyle, grid.label.substring(k, k + 1), grid.position.x + col * grid.cellWidth,
								grid.position.y + row * grid.cellHeight);
					}
					grid.status = 1;
				}
			} else if (item instanceof PathLabel) {
				PathLabel path = (PathLabel) item;
				// A road name already written is skipped, even when it came through the other path
				// kind. The point at 50 sets the cursor that the label is centred on.
				if (path.label != null && path.pointCount > 1 && !written.contains(path.label) && path.pointAt(50)) {
					int w = f.stringWidth(path.label), h = f.getHeight();
					Rect r = new Rect(path.cursor.x - w / 2, path.cursor.y - h / 2, path.cursor.x + w / 2,
							path.cursor.y + h / 2);
					if (place(r)) {
						taken.addElement(r);
						text(g, path.textStyle, path.label, r.x, r.y);
						written.addElement(path.label);
						path.status = 1;
					}
				}
			} else if (item instanceof PathSampler) {
				PathSampler path = (PathSampler) item;
				if (path.sampleCount > 0 && path.pointCount > 1 && !written.contains(path.label) && path.placeSamples()) {
					int h = f.getHeight();
					Vector rects = new Vector();
					// Every character must fit or none is drawn. The rectangles are gathered first
					// and marked as taken only when all of them pass, so characters of one label
					// are not checked against each other.
					for (int k = 0; k < path.sampleCount; k++) {
						int w = f.charWidth(path.label.charAt(k));
						Rect r = new Rect(path.samples[k].x - w / 2, path.samples[k].y - h / 2,
								path.samples[k].x + w / 2, path.samples[k].y + h / 2);
						if (!place(r)) {
							rects = null;
							break;
						}
						rects.addElement(r);
					}
					if (rects != null) {
						for (int k = 0; k < rects.size(); k++) {
							Rect r = (Rect) rects.elementAt(k);
							taken.addElement(r);
							text(g, path.textStyle, path.label.substring(k, k + 1), r.x, r.y);
						}
						written.addElement(path.label);
						path.status = 1;
					}
				}
			}
		}
		// Only the queue is emptied here; taken and written stay until prepare.
		items.removeAllElements();
	}
}
