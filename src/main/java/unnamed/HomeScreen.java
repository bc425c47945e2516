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
	
	private int zoomLevel = 0;
	private int scrollPosition = 0;
	
	private static Timer refreshTimer = null;
	
	public HomeScreen() {
		
	}
	
	public void onTextInput(MenuItem source) {
		String script = ((MenuItem)source).getText();
		try {
			ScriptEngine.getInstance().runScript(rootConfig, script);
		} catch (Exception e) {
		}
	}
	
	public void onCommand(Command cmd) {
		if (cmd instanceof DetailCommand){
			
			DetailCommand dCmd = (DetailCommand)cmd;
			
			String script = dCmd.getNote();
			String varName = dCmd.getTitle();
			
			try {
				if(script != null) {
					ScriptEngine.getInstance().runScript(rootConfig, script);
				}
				if(varName != null) {
					ScriptEngine.getInstance().setVariable(rootConfig, varName, dCmd.getHint());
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
		this.zoomLevel = manager.getZoomLevel();
		this.scrollPosition = manager.getScrollPosition();
		manager.setZoomLevel(0);
		manager.setScrollPosition(0);
	
		Enumeration e = rootPage.getItems().elements();
		while(e.hasMoreElements()) {
			MenuItem item = (MenuItem)e.nextElement();
			String name = item.getName();
			item.setCommand((DetailCommand) rootConfig.getCommandTable().get(name));
		}
		
		rootPage.setSelectionListener(this);
		this.menu = rootConfig.getMenu();
		this.menu.setSelectionListener(this);
		manager.show(this.menu);
		manager.show(rootPage);
		
		if (AppConfig.navigator != null && AppConfig.navigator.mapManager != null && AppConfig.navigator.mapManager.getMapScreen() != null) {
			AppConfig.navigator.mapManager.getMapScreen().setRefreshing(false);
		}
	}
	
	public void release() {
		display.setZoomLevel(zoomLevel);
		display.setScrollPosition(scrollPosition);
		super.release();
	}

	public boolean loadConfig() {
		InputStream ins = null;
		
		byte[] content = Storage.getInstance().readBytes("homepage");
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
				rootPage = (MenuScreen)rootConfig.getComponents().elementAt(0);
			} else {
				ins = null;
				b = null;
				
				Storage.getInstance().remove("lastmodify_homepage");
				Storage.getInstance().remove("homepage");
				
				ins = this.getClass().getResourceAsStream("/core.xml");
				b = StreamUtil.readAll(ins);
				
				rootConfig = new TagParser().parse(b);
				if(null != b) {
					title = rootConfig.getTitle();
					checkUrl = rootConfig.getSubtitle();
					rootPage = (MenuScreen)rootConfig.getComponents().elementAt(0);
				} else {
					AppConfig.uiManager.showAlert("退出", null, new ExitAlertListener(this), AlertType.ERROR,
							"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
					return false;
				}
			}
		} catch (Exception e) {
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, e.getMessage());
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
