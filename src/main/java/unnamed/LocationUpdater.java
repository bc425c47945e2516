package unnamed;

class LocationUpdater {
	AppInitializer hub;

	public LocationUpdater(AppInitializer hub) {
		this.hub = hub;
	}
	public void stop() {
		hub.routeCache.reset();
	}

	public void onDataReceived(LocationEvent event) {
		SnapshotCopy snapshot = new SnapshotCopy(event);

		if (event.type == 2) {
			hub.locationService.record(snapshot);
		}

		if (event.fix.useSecondary != 0) {
			hub.tracker.setPosition(event.fix.secondary);
		} else {
			hub.tracker.setPosition(event.fix.primary);
		}
		hub.tracker.setTimeOffset(-event.fix.timeMillis / 1000);
		hub.tracker.flush();

		hub.routeCache.push(event);
	}
}
