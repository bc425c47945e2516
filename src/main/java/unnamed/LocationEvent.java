package unnamed;

/**
 * A position handed to guidance (LocationUpdater, VoiceGuidance): kind 2 a GPS fix, 1 a
 * step of the simulated drive; the matched position (fix); status, the deviation from the
 * route (0 on it .. 3 far off); the time in ms, -1 when a simulated drive has ended.
 */
public class LocationEvent {
	public int kind;
	public int status;
	public long timestamp;
	public RouteState fix;
	public Snapshot snapshot = new Snapshot();

	public LocationEvent(int kind, RouteState fix, long timestamp) {
		this.kind = kind;
		this.fix = fix;
		this.timestamp = timestamp;
		// status repeats the deviation so listeners need not read fix.
		this.status = fix.deviationLevel;
		// The snapshot takes the point, deviation and offset (as segmentIndex) as they are at
		// construction.
		snapshot.point.copyFrom(fix.snapped);
		snapshot.deviationLevel = fix.deviationLevel;
		snapshot.segmentIndex = fix.offset;
	}
}
