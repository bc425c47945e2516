package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** The POI bubbles shown on the map, drawn over the map at their positions; one may be selected. */
public class MapObjectLayer extends LayerBase {
	private final Vector objects = new Vector();
	private int selected = -1;

	public MapObjectLayer() {
		index = 4;
	}

	public void add(PoiBubble bubble) {
		objects.addElement(bubble);
	}

	/**
	 * The selection is reset too, so a stale index cannot mark a newly added bubble.
	 */
	public void removeAll() {
		objects.removeAllElements();
		selected = -1;
	}

	public int size() {
		return objects.size();
	}

	public PoiBubble get(int i) {
		return (PoiBubble) objects.elementAt(i);
	}

	public void setSelected(int i) {
		// -1 means none. Any other value must be below size(), since drawObjects fetches it.
		selected = i;
	}

	public int getSelected() {
		return selected;
	}

	public void drawObjects(MapSurface canvas) {
		Graphics g = canvas.getCanvas().getGraphics();
		Rect view = canvas.getViewport();
		Point p = new Point();
		// the selected bubble last, so that it lies on top
		for (int n = 0; n <= objects.size(); n++) {
			int i = n < objects.size() ? n : selected;
			if (i < 0 || (n < objects.size() && n == selected)) {
				continue;
			}
			PoiBubble b = get(i);
			canvas.getTransform().transformIntoPoint(new MapPoint(b.getMapX(), b.getMapY()), p);
			b.draw(g, p.x, p.y, view.width, view.height, i == selected);
		}
	}
}
