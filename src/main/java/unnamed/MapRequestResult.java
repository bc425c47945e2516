package unnamed;

/**
 * Brings the map screen back from a request to the server: the menu from before it, the
 * loading animation stopped, and the answer of a map request (|lmap) in the status line.
 */
public class MapRequestResult {
	private static MapRequestResult instance = null;
	private String result = null;

	private MapRequestResult() {
	}

	/**
	 * Synchronized, so two threads cannot create two instances.
	 */
	public static synchronized MapRequestResult getInstance() {
		if (instance == null) {
			instance = new MapRequestResult();
		}
		return instance;
	}

	/** The answer to a map request (null: none came). */
	public void setResult(String url, String result) {
		// Shown by restore, which clears it. A later plain restore shows null and so clears the
		// message.
		this.result = result;
		restore();
	}

	public void restore() {
		BaseScreen screen = AppConfig.uiManager.getCurrentScreen();
		// When the current screen is not a map screen, nothing is restored and the result is
		// dropped.
		if (screen instanceof RouteMapScreen) {
			RouteMapScreen map = (RouteMapScreen) screen;
			map.restorePreviousMenu();
			map.getMapCanvas().stopLoading();
			map.getMapCanvas().showMessage(result);
		}
		result = null;
	}
}
