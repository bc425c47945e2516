/*
 * Wraps one MapPoint in a public field, built either empty or from a given point.
 */
package unnamed;

public class BoundsHolder
{
	public MapPoint bounds;
	
	public BoundsHolder()
	{
		bounds = new MapPoint();
	}
	
	public BoundsHolder(MapPoint bounds)
	{
		this.bounds = new MapPoint(bounds);
	}
}
