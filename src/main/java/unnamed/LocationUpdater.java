/*
 * Passes each location event on to the app's services. It records kind-2 events and moves the
 * tracker to the snapped fix when on route, or the raw fix otherwise. It then updates the
 * tracker's time offset, flushes the tracker and notifies voice guidance.
 */
package unnamed;

class LocationUpdater {
	AppInitializer hub;

	public LocationUpdater(AppInitializer hub) {
		this.hub = hub;
	}
	public void stop() {
		hub.voiceGuidance.reset();
	}

	public void onDataReceived(LocationEvent event) {
		SnapshotCopy snapshot = new SnapshotCopy(event);

		if (event.kind == 2) {
			hub.locationService.record(snapshot);
		}

		if (event.fix.onRoute != 0) {
			hub.tracker.setPosition(event.fix.snapped);
		} else {
			hub.tracker.setPosition(event.fix.raw);
		}
		hub.tracker.setTimeOffset(-event.fix.timeMs / 1000);
		hub.tracker.flush();

		hub.voiceGuidance.onLocationUpdate(event);
	}
}
