/*
 * Computes a marker rectangle of the given size anchored to a point and fills brush through
 * ByteReader.fillRect. The mode chooses which side or corner of the rectangle touches the point.
 */
package unnamed;

public class PointMarker extends LabelItem
{

	public Rect brush;

	public PointMarker()
	{
		brush = new Rect();
	}

	public PointMarker(BaseRecord record)
	{
		brush = new Rect();
		this.record = record;
	}

	public void drawAt(Point point, Point size,
										   int mode)
	{
		// Mode 0 puts the point at bottom centre, 1 bottom right, 2 right middle, 3 top right, 4
		// top centre, 5 top left, 6 left middle, 7 bottom left, and any other value centres the
		// rectangle. For example, point (100,50), size (20,10) and mode 0 give 90, 40, 110, 50.
		// Halving uses integer division, so odd sizes lose one pixel.
		switch (mode)
		{
				case 0:
				{
						ByteReader.fillRect(brush, (point.x - size.x / 2),
																						 (point.y - size.y), (point.x + size.x
																		 / 2), point.y);
						break;
				}

				case 1:
				{
						ByteReader.fillRect(brush, (point.x - size.x),
																						 (point.y - size.y), point.x, point.y);
						break;
				}

				case 2:
				{
						ByteReader.fillRect(brush, (point.x - size.x),
																						 (point.y - size.y / 2), point.x, (point.y
																		 + size.y / 2));
						break;
				}

				case 3:
				{
						ByteReader.fillRect(brush, (point.x - size.x),
																						 point.y, point.x, (point.y + size.y));
						break;
				}

				case 4:
				{
						ByteReader.fillRect(brush, (point.x - size.x / 2),
																						 point.y, (point.x + size.x / 2), (point.y
																		 + size.y));
						break;
				}

				case 5:
				{
						ByteReader.fillRect(brush, point.x, point.y,
																						 (point.x + size.x), (point.y + size.y));
						break;
				}

				case 6:
				{
						ByteReader.fillRect(brush, point.x,
																						 (point.y - size.y / 2), (point.x + size.x),
																						 (point.y + size.y / 2));
						break;
				}

				case 7:
				{
						ByteReader.fillRect(brush, point.x,
																						 (point.y - size.y), (point.x + size.x), point.y);
						break;
				}

				default:
				{
						ByteReader.fillRect(brush,
																						 (point.x - size.x / 2), (point.y - size.y /
																						 2), (point.x + size.x / 2), (point.y +
																						 size.y / 2));
				}
		}
	}
}
