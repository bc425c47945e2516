package unnamed;

/**
 * Plain holder whose public fields are set directly by callers.
 */
public class ItemStyle {
	public short width;
	public short height;
	public byte flags;
	public byte mode;
	public byte align;
	public int fontId;
	public String title;
	public int textColor;
	public int haloColor;
	/** label font size, set from the style id (TextStyleRecord.SIZE_*) */
	public byte size;
	
	private final TextStyleRecord owner;
	
	public ItemStyle(TextStyleRecord tsr) {
		owner = tsr;
	}
}
