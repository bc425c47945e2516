package unnamed;

/**
 * One tile layer of the map config: its group code, the first and last zoom index it
 * shows at, and enabled whether its labels are drawn.
 */
public class LayerData {
	public String name;
	public short index;
	public byte groupCode;
	public byte firstZoom;
	public byte lastZoom;
	public boolean enabled;
	/**
	 * Kept as read from the config alongside ranges.
	 */
	public short rangeCount;
	public CodeRange[] ranges;
}
