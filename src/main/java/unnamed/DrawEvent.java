package unnamed;

public class DrawEvent {

	private MapSurface store;
	private MapView session;
	private ProfileBase logger;

	public DrawEvent(MapSurface store, MapView session, ProfileBase logger) {
		this.store = store;
		this.session = session;
		this.logger = logger;
	}
}
