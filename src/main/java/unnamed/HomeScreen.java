package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Timer;

import javax.microedition.lcdui.AlertType;

public class HomeScreen extends BaseScreen implements SelectionListener {

	private ScreenModel rootConfig = null;

	private String title = "";
	private String checkUrl = "";
	private MenuScreen rootPage = null;
	
	private int savedSpacing = 0;
	private int scrollPosition = 0;
	
	private static Timer refreshTimer = null;
	
	public HomeScreen() {
		
	}
	
	public void onSelect(MenuItem source) {
		// the focused item's command (its name, as in attachDisplay) goes on the centre key: FIRE runs it
		String name = source.getName();
		this.menu.setCenterKey((DetailCommand) rootConfig.getCommandTable().get(name));
		if (display != null) {
			display.repaint();
		}
	}
	
	/**
	 * A command may carry both scripts; the plain one runs first. Exceptions from either are
	 * swallowed, and if the first throws, the second is skipped.
	 */
	public void onCommand(Command cmd) {
		if (cmd instanceof DetailCommand){
			
			DetailCommand dCmd = (DetailCommand)cmd;
			
			String script = dCmd.getFunScript();
			String callScript = dCmd.getCallScript();
			
			try {
				if(script != null) {
					ScriptEngine.getInstance().runScript(rootConfig, script);
				}
				if(callScript != null) {
					ScriptEngine.getInstance().runScriptSafe(rootConfig, callScript, dCmd.getCallArgs());
				}
			} catch (Exception e) {
			}
		} else {
			super.onCommand(cmd);
		}
	}
	
	public void attachDisplay(ScreenManager manager) {
		super.attachDisplay(manager);
		
		manager.setRecordHistory(true);

		if (!"".equals(title))
			manager.setTitle(title);
		// Saved here so that release can put back the manager's spacing and scroll position after
		// this screen forced both to 0.
		this.savedSpacing = manager.getSpacing();
		this.scrollPosition = manager.getScrollPosition();
		manager.setSpacing(0);
		manager.setScrollPosition(0);
	
		Enumeration e = rootPage.getItems().elements();
		while(e.hasMoreElements()) {
			MenuItem item = (MenuItem)e.nextElement();
			String name = item.getName();
			item.setListener((DetailCommand) rootConfig.getCommandTable().get(name));
		}
		
		rootPage.setSelectionListener(this);
		this.menu = rootConfig.getMenu();
		this.menu.setListener(this);
		manager.setMenu(this.menu);
		manager.append(rootPage);
		
		if (AppConfig.navigator != null && AppConfig.navigator.dataLoader != null && AppConfig.navigator.dataLoader.getMapScreen() != null) {
			AppConfig.navigator.dataLoader.getMapScreen().setRefreshing(false);
		}
	}
	
	public void release() {
		// Must run before super.release while display is still set.
		display.setSpacing(savedSpacing);
		display.setScrollPosition(scrollPosition);
		super.release();
	}

	/**
	 * Prefers the page stored under "homepage" and falls back to the bundled /core.xml. Returns
	 * false after showing an exit alert if no usable page can be parsed; attachDisplay needs
	 * rootConfig and rootPage from a successful run.
	 */
	public boolean loadConfig() {
		InputStream ins = null;
		
		byte[] content = Storage.getInstance().get("homepage");
		byte[] b = null;
		if(content == null) {
			ins = this.getClass().getResourceAsStream("/core.xml");
			b = StreamUtil.readAll(ins);
		}
		else {
			b = content;
		}
		
		TagParser parser = new TagParser();
		try {
			rootConfig = parser.parse(b);
			if(rootConfig != null) {
				title = rootConfig.getTitle();
				checkUrl = rootConfig.getSubtitle();
				// The first component must be a MenuScreen; otherwise the cast throws and the
				// catch below shows the exit alert.
				rootPage = (MenuScreen)rootConfig.getComponents().elementAt(0);
			} else {
				ins = null;
				b = null;
				
				// A stored page that does not parse is dropped together with its
				// "lastmodify_homepage" entry, so the next start also reads /core.xml.
				Storage.getInstance().remove("lastmodify_homepage");
				Storage.getInstance().remove("homepage");
				
				ins = this.getClass().getResourceAsStream("/core.xml");
				b = StreamUtil.readAll(ins);
				
				rootConfig = new TagParser().parse(b);
				if(null != rootConfig) {
					title = rootConfig.getTitle();
					checkUrl = rootConfig.getSubtitle();
					rootPage = (MenuScreen)rootConfig.getComponents().elementAt(0);
				} else {
					AppConfig.uiManager.showAlert("退出", null, new ExitListener(AppConfig.midlet), AlertType.ERROR,
							"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
					return false;
				}
			}
		} catch (Exception e) {
			AppConfig.uiManager.showAlert("退出", null, new ExitListener(AppConfig.midlet), AlertType.ERROR, e.getMessage());
			return false;
		}

		try {
			if(ins != null) {
				ins.close();
			}
		} catch (IOException e) {
		}

		ins = null;

		return true;
	}
	
	/**
	 * True only when compareVersions returns 2; any other result or any exception counts as
	 * unreachable.
	 */
	public boolean isServerReachable() {
		boolean ret = false;
		try {
			VersionChecker updateVersion = new VersionChecker(checkUrl);
			int checkState = updateVersion.compareVersions();
			
			if (checkState != 2) {
				return ret;
			}
			
			ret = true;
		} catch (Exception ex) {
			ret = false;
		}
		
		return ret;
	}
}
