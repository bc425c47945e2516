/*
 * Timer task that, on each run, sets device light 0 to level 100 through the Nokia DeviceControl
 * API.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import java.util.TimerTask;

class LightPulseTask extends TimerTask {

	private final ScreenManager context;

	private LightPulseTask(ScreenManager screenmanager) {
		context = screenmanager;
	}

	public void run() {
		DeviceControl.setLights(0, 100);
	}

	LightPulseTask(ScreenManager screenmanager, Placeholder placeholder) {
		this(screenmanager);
	}
}
