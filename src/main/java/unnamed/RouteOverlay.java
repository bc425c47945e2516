package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The route as the map canvas draws it over the map: the route line with its manoeuvre
 * points, the stretch ahead during guidance, and a panel with the distance to the next
 * manoeuvre and the road to take there.
 */
public class RouteOverlay {
	private MapPoint[] points = null;
	private MapPoint[] reversePoints = null;
	private Manoeuvre[] routes = null;
	/** the stretch ahead in drawing order, or null */
	private MapPoint[] ahead = null;
	private StyleSpec style = null;

	public void setRoutePoints(MapPoint[] points, MapPoint[] reversePoints) {
		this.points = points;
		this.reversePoints = reversePoints;
	}

	public void setRouteLines(Manoeuvre[] routes) {
		this.routes = routes;
	}

	/** VoiceGuidance.buildPath gives the car's position, the end of the stretch, then the route's points between. */
	public void setPath(Segment path) {
		// path.count must be above 1. Count 4 gives car, p2, p3, end; count 2 gives car, end.
		MapPoint[] pts = null;
		if (path != null && path.count > 1) {
			pts = new MapPoint[path.count];
			pts[0] = path.points[0];
			System.arraycopy(path.points, 2, pts, 1, path.count - 2);
			pts[path.count - 1] = path.points[1];
		}
		ahead = pts;
	}

	public void setStyle(StyleSpec style) {
		this.style = style;
	}

	public void paint(Graphics g, ViewTransform view, int w, int h) {
		line(g, view, reversePoints, reversePoints == null ? 0 : reversePoints.length, 0x99BBFF, 0);
		line(g, view, points, points == null ? 0 : points.length, 0x2255DD, 1);
		MapPoint[] pts = ahead;
		line(g, view, pts, pts == null ? 0 : pts.length, 0x00AA33, 1);
		Point p = new Point();
		for (int i = 0; routes != null && i < routes.length; i++) {
			view.transformIntoPoint(routes[i].point, p);
			g.setColor(routes[i].kind == 0 ? 0xDD2222 : 0xFFFFFF);
			g.fillArc(p.x - 4, p.y - 4, 9, 9, 0, 360);
			g.setColor(0x2255DD);
			g.drawArc(p.x - 4, p.y - 4, 8, 8, 0, 360);
		}
		if (style != null && points != null) {
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			g.setFont(f);
			g.setColor(0x225522);
			g.fillRect(0, 0, w, f.getHeight() + 4);
			g.setColor(0xFFFFFF);
			g.drawString(style.x + "米" + (style.text == null ? "" : " " + style.text), 4, 2, Graphics.LEFT | Graphics.TOP);
		}
	}

	/**
	 * Each segment is drawn 2 * half + 1 times, shifted in x and in y. With half 0, the same line
	 * is drawn twice.
	 */
	private static void line(Graphics g, ViewTransform view, MapPoint[] pts, int count, int color, int half) {
		g.setColor(color);
		Point a = new Point();
		Point b = new Point();
		for (int i = 1; i < count; i++) {
			view.transformIntoPoint(pts[i - 1], a);
			view.transformIntoPoint(pts[i], b);
			for (int d = -half; d <= half; d++) {
				g.drawLine(a.x + d, a.y, b.x + d, b.y);
				g.drawLine(a.x, a.y + d, b.x, b.y + d);
			}
		}
	}
}
