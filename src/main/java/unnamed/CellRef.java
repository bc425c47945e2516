/*
 * Carries one cell's point array, point count, edge bytes and hole flag, which the layer drawing
 * code passes to the canvas.
 */
package unnamed;

public class CellRef
{
	public int pointCount;
	public boolean isHole;
	private final HitResult source;
	public MapPoint points[];
	public byte edges[];
	
	public CellRef( HitResult source )
	{
		this.source = source;
	}
	
}
