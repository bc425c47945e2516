package unnamed;

public class ServiceContext {

	private Canvas2 store;
	private MapView session;
	private ProfileBase logger;

	public ServiceContext(Canvas2 store, MapView session, ProfileBase logger) {
		this.store = store;
		this.session = session;
		this.logger = logger;
	}
}
