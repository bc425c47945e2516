package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** The map symbols (PNG images under basePath), loaded once and drawn centred on a point. */
public class ResourceStore {
	private final String basePath;
	private final Hashtable images = new Hashtable();

	public ResourceStore(String basePath) {
		this.basePath = basePath;
	}

	/**
	 * Draws symbol name (or, without a name, symbol number id) at the screen point;
	 * a symbol without an image is drawn as a dot in the pen colour.
	 */
	public void drawSymbol(int id, Painter painter, Point spos, String name) {
		String file = basePath + (name != null && name.length() > 0 ? name : String.valueOf(id)) + ".png";
		Object img = images.get(file);
		if (img == null) {
			try {
				img = Image.createImage(file);
			} catch (Exception e) {
				img = file;
			}
			images.put(file, img);
		}
		Graphics g = painter.getGraphics();
		if (img instanceof Image) {
			g.drawImage((Image) img, spos.x, spos.y, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			int r = Math.max(2, painter.width + 1);
			g.setColor(painter.background);
			g.fillArc(spos.x - r - 1, spos.y - r - 1, 2 * r + 2, 2 * r + 2, 0, 360);
			g.setColor(painter.color);
			g.fillArc(spos.x - r, spos.y - r, 2 * r, 2 * r, 0, 360);
		}
	}
}
