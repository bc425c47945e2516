/*
 * Timer task that animates a MapCanvas loading label, redrawing on every tick.
 */
package unnamed;

import java.util.TimerTask;

final class LoadingAnimator extends TimerTask {

	private final MapCanvas screen;

	public LoadingAnimator(MapCanvas loadingScreen) {
		super();
		screen = loadingScreen;
		MapCanvas.setLabel(loadingScreen, "正在加载");
	}

	public void run() {
		// Resets once the label is 6 or more chars past the base text.
		if (MapCanvas.getLabel(screen).length() - "正在加载".length() < 6)
			MapCanvas.setLabel(screen, (Object) " .");
		else
			MapCanvas.setLabel(screen, "正在加载");
		screen.refresh();
	}
}
