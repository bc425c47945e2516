/*
 * Base for screens shown through a ScreenManager. attachDisplay pushes the screen's title, menu
 * and a shared background onto the manager, and release undoes that while remembering the focus
 * index. In between, onCommand handles the shared back, exit and alert-OK commands, and
 * AppConfig.lastScreen tracks the last ordinary screen so that an alert can return to it. Call
 * attachDisplay before anything that uses display or cache, because both are null again after
 * release.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class BaseScreen implements ButtonListener, ActionListener {
	protected String appTitle = "畅易行";
	protected Menu menu;
	protected ScreenManager display;
	protected Hashtable cache;
	/**
	 * Shared by every screen, and onCommand matches these by identity, so a new Command with the
	 * same label is not treated as back.
	 */
	protected static Command backCommand = new Command("后退");

	protected static Command exitCommand = new Command("退出");
	protected static Command helpCommand = new Command("帮助");
	protected static Command aboutCommand = new Command("关于");
	protected static Command settingsCommand = new Command("设置");
	protected static Command separatorCommand = new Command("-");

	private static Image backgroundImage = null;
	private int savedPosition = 0;

	/**
	 * 获得保存焦点。
	 */
	public int getSavedPosition() {
		return this.savedPosition;
	}

	/**
	 * 重置焦点。
	 */
	public void resetSavedPosition() {
		this.savedPosition = 0;
	}

	/**
	 * 执行命令。
	 */
	public void onCommand(Command command) {
		if (command == backCommand) {
			display.goBack(false);
		} else if (command == exitCommand) {
			((com.MainMidlet) AppConfig.midlet).destroyApp(true);
			AppConfig.midlet.notifyDestroyed();
		} else {
			if (command == helpCommand) {
			} else if (AlertDialog.okCommand == command) {
				// The alert returns to the screen recorded by attachDisplay, which skips alerts
				// and message screens.
				AppConfig.uiManager.show(AppConfig.lastScreen);
			} else if (command == aboutCommand) {
			} else if (command == settingsCommand) {
			}
		}
	}

	public void attachDisplay(ScreenManager ds) {
		if ((!(this instanceof AlertDialog)) && (!(this instanceof MessageScreen))) {
			AppConfig.lastScreen = this;
		}

		this.display = ds;
		this.cache = new Hashtable();

		ds.setTitle(this.appTitle);
		ds.setMenu(this.menu);
		ds.setBackground(loadBackground());
	}

	/**
	 * 加载背景。
	 */
	protected Image loadBackground() {
		// The image is loaded once and shared by all screens; a failed load returns null without
		// being kept, so the next call tries again.
		if (backgroundImage == null) {
			try {
				backgroundImage = Image.createImage("/home_bg.png");
			} catch (IOException e) {
				return null;
			}
		}
		return backgroundImage;
	}

	public void onResize(int width, int height) {
	}

	public void release() {
		if (this.cache != null) {
			this.cache.clear();
			this.cache = null;
		}
		if (this.display != null) {
			this.display.setBackground(null);
			// Read before removeAll clears the items; getSavedPosition returns it until
			// resetSavedPosition sets 0, and a second release finds display null and does nothing.
			this.savedPosition = this.display.getFocusIndex();

			for (Enumeration enumeration = this.display.getItems(); enumeration.hasMoreElements();) {
				Widget widget = (Widget) enumeration.nextElement();
				widget.setVisible(false);
			}
			this.display.removeAll();
			this.display.setTitle("");
			this.display.setMenu(null);
			this.display = null;
		}
	}

	public void buttonPressed(Button button) {
	}
}
