package unnamed;

public class DrawEvent {

	private MapSurface store;
	private MapView session;
	private LayerBase logger;

	public DrawEvent(MapSurface store, MapView session, LayerBase logger) {
		this.store = store;
		this.session = session;
		this.logger = logger;
	}
}
