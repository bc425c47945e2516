package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class MapData {
	public Point2[] points;
	public Point2[] reversePoints;
	public ItemRecord[] routes;
	public ConfigEntry[] items;
	public Segment[] segments;
	public Marker[]	markers;
	public DimensionRecord[] links;
	public Header header;
	public boolean loaded;
	
	private MapData() {}
	public static MapData load(final byte fileBytes[]) {
		MapData mapData = new MapData();
		DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(fileBytes));
		mapData.loaded = false;
		mapData.header = new Header();
		mapData.header.readFrom(inputStream);
		try {
			int size   = inputStream.readInt();
			mapData.points = new Point2[size + 2];
			for (int i = 0; i < size; i++) {
				mapData.points[i + 1] = new Point2();
				mapData.points[i + 1].readFrom(inputStream);
			}
			size = inputStream.readInt();
			mapData.reversePoints = new Point2[size + 2];
			for (int i = 0; i < size; i++) {
				mapData.reversePoints[i + 1] = new Point2();
				mapData.reversePoints[i + 1].readFrom(inputStream);
			}
			size = inputStream.readInt();
			Vector tmpVector = new Vector(size);
			ItemRecord currentItem = null;
			for (int i = 0; i < size; i++) {
				currentItem = null;
				currentItem = new ItemRecord();
				currentItem.read(inputStream);
				if (currentItem.code > 3) {
					tmpVector.addElement(currentItem);
				}
			}
			mapData.routes    = new ItemRecord[tmpVector.size()];
			tmpVector.copyInto(mapData.routes);
			size = inputStream.readInt();
			mapData.items     = new ConfigEntry[size];
			for (int i = 0; i < size; i++) {
				mapData.items[i] = new ConfigEntry();
				mapData.items[i].readFrom(inputStream);
			}
			size = inputStream.readInt();
			mapData.segments  = new Segment[size];
			for (int i = 0; i < size; i++) {
				mapData.segments[i] = new Segment();
				mapData.segments[i].readFrom(inputStream);
	        }
			size = inputStream.readInt();
			mapData.markers   = new Marker[size];
			for (int i = 0; i < size; i++) {
				mapData.markers[i] = new Marker();
				mapData.markers[i].readFrom(inputStream);
	        }
			mapData.points[0] = new Point2(mapData.markers[0].position);
			mapData.points[mapData.points.length - 1] = new Point2(mapData.markers[1].position);
			mapData.reversePoints[0] = new Point2(mapData.points[0]);
			mapData.reversePoints[mapData.reversePoints.length - 1] = new Point2(mapData.markers[1].position);
			size = inputStream.readInt();
			mapData.links = new DimensionRecord[size];
			for (int i = 0; i < size; i++) {
				mapData.links[i] = new DimensionRecord();
				mapData.links[i].read(inputStream);
			}
			// make sure the route list ends with a kind-0 item bound to the last point
			if (mapData.routes != null) {
				ItemRecord oldRouteItem = null;
				if (mapData.routes.length >= 1) {
					oldRouteItem = mapData.routes[mapData.routes.length - 1];
				}
				if (oldRouteItem == null || oldRouteItem.kind != 0) {
					ItemRecord routeItem = new ItemRecord();
					routeItem.kind = 0;
					routeItem.header = new RoutePosition();
					if (mapData.routes.length >= 1) {
						ItemRecord oldItem = mapData.routes[mapData.routes.length - 1];
						routeItem.extra = (oldItem.extra - oldItem.code);
						routeItem.header = VoiceGuidance.projectPosition(mapData.points, oldItem.code, oldItem.header.segmentIndex, oldItem.header.segmentFraction);
					} else {
						routeItem.header.segmentIndex = 0;
						routeItem.extra = mapData.header.initialCode;
						routeItem.header.segmentIndex = 0;
						routeItem.header.segmentFraction = 0.0F;
					}
					routeItem.code = routeItem.extra;
					routeItem.bounds  = mapData.points[mapData.points.length - 1];
					ItemRecord newRouteItems[] = new ItemRecord[mapData.routes.length + 1];
					for (int i = 0; i < mapData.routes.length; i++) {
						newRouteItems[i] = mapData.routes[i];
					}
					newRouteItems[mapData.routes.length] = routeItem;
					mapData.routes = newRouteItems;
				} else {
					oldRouteItem.bounds = mapData.points[mapData.points.length - 1];
				}
			}
			mapData.loaded = true;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
		return mapData;
	}
}
