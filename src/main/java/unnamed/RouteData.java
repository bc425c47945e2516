/*
 * Parses a route from a byte array in a fixed order: header, points, reverse points, manoeuvres,
 * voice prompts, segments, markers, then links. The two point arrays get an extra first and last
 * slot, filled from markers 0 and 1 once the markers are read. After reading, the manoeuvre list
 * is made to end with a kind-0 item at the route's last point. Any exception during reading makes
 * load return null rather than a partly filled RouteData.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class RouteData {
	public MapPoint[] points;
	public MapPoint[] reversePoints;
	public Manoeuvre[] routes;
	public VoicePrompt[] items;
	public Segment[] segments;
	public Marker[]	markers;
	public RoadStretch[] links;
	public Header header;
	public boolean loaded;
	
	private RouteData() {}
	public static RouteData load(final byte fileBytes[]) {
		RouteData routeData = new RouteData();
		DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(fileBytes));
		routeData.loaded = false;
		routeData.header = new Header();
		routeData.header.readFrom(inputStream);
		try {
			int size   = inputStream.readInt();
			// Slots 0 and size+1 stay empty until the markers are read; for example, 5 stored
			// points give an array of 7 with indices 1 to 5 read from the stream.
			routeData.points = new MapPoint[size + 2];
			for (int i = 0; i < size; i++) {
				routeData.points[i + 1] = new MapPoint();
				routeData.points[i + 1].readFrom(inputStream);
			}
			size = inputStream.readInt();
			routeData.reversePoints = new MapPoint[size + 2];
			for (int i = 0; i < size; i++) {
				routeData.reversePoints[i + 1] = new MapPoint();
				routeData.reversePoints[i + 1].readFrom(inputStream);
			}
			size = inputStream.readInt();
			Vector tmpVector = new Vector(size);
			Manoeuvre currentItem = null;
			for (int i = 0; i < size; i++) {
				currentItem = null;
				currentItem = new Manoeuvre();
				currentItem.read(inputStream);
				// Manoeuvres with a distance of 3 or less are dropped, so routes can be shorter
				// than the count read.
				if (currentItem.distance > 3) {
					tmpVector.addElement(currentItem);
				}
			}
			routeData.routes    = new Manoeuvre[tmpVector.size()];
			tmpVector.copyInto(routeData.routes);
			size = inputStream.readInt();
			routeData.items     = new VoicePrompt[size];
			for (int i = 0; i < size; i++) {
				routeData.items[i] = new VoicePrompt();
				routeData.items[i].readFrom(inputStream);
			}
			size = inputStream.readInt();
			routeData.segments  = new Segment[size];
			for (int i = 0; i < size; i++) {
				routeData.segments[i] = new Segment();
				routeData.segments[i].readFrom(inputStream);
	        }
			size = inputStream.readInt();
			routeData.markers   = new Marker[size];
			for (int i = 0; i < size; i++) {
				routeData.markers[i] = new Marker();
				routeData.markers[i].readFrom(inputStream);
	        }
			// This needs at least two markers: with fewer, the index throws and the catch returns
			// null.
			routeData.points[0] = new MapPoint(routeData.markers[0].position);
			routeData.points[routeData.points.length - 1] = new MapPoint(routeData.markers[1].position);
			// The reverse line starts at the same start point as the forward line and ends at
			// marker 1.
			routeData.reversePoints[0] = new MapPoint(routeData.points[0]);
			routeData.reversePoints[routeData.reversePoints.length - 1] = new MapPoint(routeData.markers[1].position);
			size = inputStream.readInt();
			routeData.links = new RoadStretch[size];
			for (int i = 0; i < size; i++) {
				routeData.links[i] = new RoadStretch();
				routeData.links[i].read(inputStream);
			}
			// make sure the route list ends with a kind-0 item bound to the last point
			if (routeData.routes != null) {
				Manoeuvre oldRouteItem = null;
				if (routeData.routes.length >= 1) {
					oldRouteItem = routeData.routes[routeData.routes.length - 1];
				}
				// An item is appended when the list is empty or its last item has a kind other
				// than 0. Otherwise the existing last item is just bound to the end point.
				if (oldRouteItem == null || oldRouteItem.kind != 0) {
					Manoeuvre routeItem = new Manoeuvre();
					routeItem.kind = 0;
					routeItem.position = new RoutePosition();
					if (routeData.routes.length >= 1) {
						Manoeuvre oldItem = routeData.routes[routeData.routes.length - 1];
						// The new item covers what is left after the last manoeuvre: remaining 500
						// and distance 120 give 380. Its position is projected that far along the
						// points from the last manoeuvre's position.
						routeItem.remainingDistance = (oldItem.remainingDistance - oldItem.distance);
						routeItem.position = VoiceGuidance.projectPosition(routeData.points, oldItem.distance, oldItem.position.segmentIndex, oldItem.position.segmentFraction);
					} else {
						routeItem.position.segmentIndex = 0;
						// With no manoeuvres, the distance comes from header.firstTurnDistance and
						// the position is the start of segment 0.
						routeItem.remainingDistance = routeData.header.firstTurnDistance;
						routeItem.position.segmentIndex = 0;
						routeItem.position.segmentFraction = 0.0F;
					}
					routeItem.distance = routeItem.remainingDistance;
					// The closing item is always bound to the end slot filled from marker 1.
					routeItem.point  = routeData.points[routeData.points.length - 1];
					Manoeuvre newRouteItems[] = new Manoeuvre[routeData.routes.length + 1];
					for (int i = 0; i < routeData.routes.length; i++) {
						newRouteItems[i] = routeData.routes[i];
					}
					newRouteItems[routeData.routes.length] = routeItem;
					routeData.routes = newRouteItems;
				} else {
					oldRouteItem.point = routeData.points[routeData.points.length - 1];
				}
			}
			routeData.loaded = true;
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
		return routeData;
	}
}
