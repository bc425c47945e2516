package unnamed;

/**
 * Shows where the car is on the map canvas: each position flushed moves the own-position
 * pin there, and centres the map on it while GPS guidance or a simulated drive runs and the
 * map follows (not after the start was chosen by hand, until guidance takes over again); when
 * it starts following again it takes the guidance view range.
 */
public class Tracker {
	MapCanvas canvas;
	private final int viewRange;
	private MapPoint position = null;
	private long time = 0;
	/**
	 * Starts at -1 while time starts at 0, so the first flush after setPosition shows.
	 */
	private long shownTime = -1;
	private boolean following = true;

	public Tracker(AppInitializer owner, Point settings, MapCanvas canvas) {
		this.canvas = canvas;
		this.viewRange = settings.x;
	}

	public void setPosition(MapPoint position) {
		this.position = position;
	}

	/** The time of the position set (seconds, negated). */
	public void setTimeOffset(long time) {
		this.time = time;
	}

	/** Shows the position set, once for each time. */
	public void flush() {
		// A repeated time skips the redraw even when the position object changed.
		if (canvas != null && position != null && time != shownTime) {
			shownTime = time;
			canvas.setPosition(position.x, position.y);
			GuideState guide = GuideState.getInstance();
			if (following && (guide.isGpsGuiding() || guide.isSimulating())) {
				canvas.setCenter(position);
			}
		}
	}

	/** Draws the map again (its traffic levels changed). */
	public void refresh() {
		if (canvas != null) {
			canvas.refresh();
		}
	}

	public void setVisible(boolean following) {
		// Zooms only on the change from not following to following.
		if (following && !this.following && canvas != null) {
			canvas.setZoom(viewRange);
		}
		this.following = following;
	}

	public void stop() {
		// Later flush and refresh calls do nothing once canvas is null.
		canvas = null;
	}
}
