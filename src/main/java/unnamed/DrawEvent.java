/*
 * Groups the map surface, view and layer involved in one drawing pass.
 */
package unnamed;

public class DrawEvent {

	private MapSurface surface;
	private MapView view;
	private LayerBase layer;

	public DrawEvent(MapSurface surface, MapView view, LayerBase layer) {
		this.surface = surface;
		this.view = view;
		this.layer = layer;
	}
}
