package unnamed;

/**
 * A sub-code range of a tile layer: records whose sub-code lies in x..y are drawn
 * with style layerStart, their labels with text style layerEnd (0: none).
 */
public class CodeRange {
	/**
	 * Plain fields with no checks; nothing ensures x is at most y.
	 */
	public int x;
	public int y;
	public int layerStart;
	public int layerEnd;
}
