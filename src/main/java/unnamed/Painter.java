package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Pen and brush state the style layers set before MapSurface draws with it: pen colour,
 * background colour, width, line type (5 none, 7 dashed) and the fill colour and type.
 */
public class Painter {
	int color;
	/**
	 * White unless set.
	 */
	int background = 0xffffff;
	int width = 1;
	int type;
	byte[] pattern;
	int fillColor;
	int fillType;
	byte[] fillPattern;
	private final MapGraphics canvas;

	public Painter(MapGraphics canvas) {
		this.canvas = canvas;
	}

	public void setPenColor(int color) {
		this.color = color;
	}

	public void setBackColor(int background) {
		this.background = background;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Replaces the pattern as well. Type 7 reads pattern[0] and pattern[1] as dash and gap.
	 */
	public void setStyle(int color, int type, int width, byte[] pattern) {
		this.color = color;
		this.type = type;
		this.width = width;
		this.pattern = pattern;
	}

	public void setFill(int color, int type, byte[] pattern) {
		this.fillColor = color;
		this.fillType = type;
		this.fillPattern = pattern;
	}

	/** A solid pen of the given width and colour. */
	public void setColor(int width, int color) {
		this.width = width;
		this.color = color;
		this.type = 0;
		this.pattern = null;
	}

	public Graphics getGraphics() {
		return canvas.getGraphics();
	}
}
