package unnamed;

import java.util.TimerTask;

final class LoadingAnimator extends TimerTask {

	private final Analytics screen;

	public LoadingAnimator(Analytics loadingScreen) {
		super();
		screen = loadingScreen;
		Analytics.setLabel(loadingScreen, "正在加载");
	}

	public void run() {
		if (Analytics.getLabel(screen).length() - "正在加载".length() < 6)
			Analytics.setLabel(screen, (Object) " .");
		else
			Analytics.setLabel(screen, "正在加载");
		screen.refresh();
	}
}
