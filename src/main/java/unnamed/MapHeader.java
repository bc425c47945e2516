package unnamed;

/** Header of a style layer: its style id, kind (1 symbol, 2 line, 3 area, 4 text) and whether it varies by zoom. */
public class MapHeader {
	public int code;
	public byte kind;
	public boolean multiple;
}
