package unnamed;

/**
 * Area style (style layer kind 3): the fill (a 20-byte LineStyle.Entry: colour in
 * color, fill type in type, hole colour in mode, width 0 to fill), then the outline
 * strokes as a LineStyle.
 */
public class AreaStyle extends BaseRecord {
	public LineStyle.Entry style = new LineStyle.Entry();
	public LineStyle list;

	/**
	 * Needs at least 24 bytes. The fill entry is parsed first and the outline list gets the rest
	 * of l. Returns the bytes consumed.
	 */
	int parse(byte[] b, int o, int l) {
		if (l < 24) {
			throw new IllegalArgumentException("area style");
		}
		int n = o + style.parse(b, o);
		list = new LineStyle();
		n += list.parse(b, n, l - (n - o));
		return n - o;
	}
}
