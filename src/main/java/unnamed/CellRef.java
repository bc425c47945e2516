package unnamed;

public class CellRef
{
	public int index;
	public boolean hasShape;
	private final HitResult source;
	public MapPoint rects[];
	public byte data[];
	
	public CellRef( HitResult source )
	{
		this.source = source;
	}
	
}
