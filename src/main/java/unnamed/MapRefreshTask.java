package unnamed;

import java.util.TimerTask;

/** While a map screen refreshes (NavigationScreen.setRefreshing), lets the live traffic reload when due and redraws the screen. */
final class MapRefreshTask extends TimerTask {
	private final NavigationScreen owner;

	private MapRefreshTask(NavigationScreen owner) {
		this.owner = owner;
	}

	/**
	 * Runs on the Timer's thread. AppConfig.navigator and its dataLoader must exist when it fires.
	 */
	public void run() {
		AppConfig.navigator.dataLoader.refresh();
		owner.refreshMenu();
	}

	/* synthetic */ MapRefreshTask(NavigationScreen owner, Placeholder unused) {
		this(owner);
	}
}
