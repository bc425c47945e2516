package unnamed;

public class BoundsHolder
{
	public Point2 bounds;
	
	public BoundsHolder()
	{
		bounds = new Point2();
	}
	
	public BoundsHolder(Point2 bounds)
	{
		this.bounds = new Point2(bounds);
	}
}
