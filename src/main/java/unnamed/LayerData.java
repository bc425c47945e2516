package unnamed;

/**
 * One tile layer of the map config: red holds the group code, green and blue the
 * first and last zoom index it shows at, enabled whether its labels are drawn.
 */
public class LayerData {
	public String name;
	public short index;
	public byte red;
	public byte green;
	public byte blue;
	public boolean enabled;
	public short rangeCount;
	public CodeRange[] ranges;
}
