package unnamed;

import java.util.TimerTask;

final class LoadingAnimator extends TimerTask {

	private final Analytics screen;

	public LoadingAnimator(Analytics screen1) {
		super();
		screen = screen1;
		Analytics.setLabel(screen1, "正在加载");
	}

	public void run() {
		if (Analytics.getLabel(screen).length() - "正在加载".length() < 6)
			Analytics.setLabel(screen, (Object) " .");
		else
			Analytics.setLabel(screen, "正在加载");
		screen.refresh();
	}
}
