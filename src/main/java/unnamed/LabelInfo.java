package unnamed;

/** One map record read from a tile: its label, kind (1 point, 2 line, 3 area), point or parts. */
public class LabelInfo {
	public String label;
	public byte kind;
	/**
	 * Used for point records; cells holds the parts of other kinds.
	 */
	public MapPoint point;
	public CellRef[] cells;
	private final HitResult source;

	public LabelInfo(HitResult source) {
		this.source = source;
	}
}
