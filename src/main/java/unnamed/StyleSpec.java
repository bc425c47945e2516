/*
 * Holds mutable layout and text attributes. The copy constructor duplicates every field, sharing
 * the String references, and needs a non-null source.
 */
package unnamed;

public class StyleSpec {
	public String label;
	public String text;
	public int width;
	public int height;
	public int x;
	public int y;
	public int color;
	public int fontSize;
	public int flags;

	public StyleSpec(StyleSpec other) {
		label = other.label;
		text = other.text;
		width = other.width;
		height = other.height;
		x = other.x;
		y = other.y;
		color = other.color;
		fontSize = other.fontSize;
		flags = other.flags;
	}

	public StyleSpec() {
	}
}
