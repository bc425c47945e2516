package com;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.midlet.MIDlet;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppController;
import unnamed.AppInitializer;
import unnamed.ExitListener;
import unnamed.ResourceReader;
import unnamed.ScreenManager;
import unnamed.ScreenModel;
import unnamed.SearchResultScreen;
import unnamed.SplashScreen;
import unnamed.StartupThread;
import unnamed.Storage;
import unnamed.StreamUtil;
import unnamed.TagParser;
import unnamed.WorkerPool;

public class MainMidlet extends MIDlet {

	private ScreenManager display = null;
	private boolean startPending = true;
	private SplashScreen mainView = null;
	/**
	 * resource path is "/dt"
	 */
	static ResourceReader resourceReader = null;

	public MainMidlet() {
		try {
			AppConfig.midlet = this;
			AppConfig.navigator = new AppInitializer();
			AppConfig.navigator.initialize();
			AppConfig.navigator.load();
			AppController.init(this);
			display = new ScreenManager();

			AppConfig.uiManager = display;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}

	/**
	 * read files thread safe.
	 * 
	 * @param fileName
	 *            file full name
	 * @return <code>ByteArrayInputStream<code>
	 */
	public static synchronized ByteArrayInputStream openResource(
			String fileName) {
		if (resourceReader == null) {
			resourceReader = new ResourceReader("/dt");
		}
		return resourceReader.openStream(fileName);
	}

	/**
	 * 直接读取文件字节
	 * 
	 * @param fileName
	 *            file full name
	 * @return <code>byte[]<code>
	 */
	public static synchronized byte[] readResource(String fileName) {
		if (resourceReader == null) {
			resourceReader = new ResourceReader("/dt");
		}
		return resourceReader.readBytes(fileName);
	}

	protected void startApp() {
		if (startPending) {
			mainView = new SplashScreen();
			mainView.setSplashActive(true);
			display.showScreen(mainView, false);
			display.start();
			AppController.getInstance().refresh();

			StartupThread t = new StartupThread(this);
			t.start();

		}
	}

	public void exit() {
		this.shutdown(false);
	}

	public void shutdown(boolean firstExecute) {
		if (firstExecute) {
			try {
				Storage.getInstance().put("isdeclare",
						("false").getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {

			}
		}
		mainView.setSplashActive(false);
		display.showScreen(mainView, false);
		AppController.getInstance().refresh();
		mainView.runInitialization();
		startPending = false;
	}

	/**
	 * 加载声明
	 */
	private void loadStatementXml() {
		try {
			byte [] bytes = Storage.getInstance().get("isdeclare");
			if(bytes==null){
				Storage.getInstance().put("isdeclare",
			    		("true").getBytes("utf-8"));//保存首次执行标志
			}else{
				String temp = new String(bytes,"utf-8");
				if("false".equals(temp)){// 非首次执行
					exit();
					return;
				}
			}
		} catch (Exception e) {
			;
		}
		byte[] bs = StreamUtil.readAll(this.getClass().getResourceAsStream(
				"/statement.xml"));
		TagParser parser = new TagParser();
		ScreenModel containerModel = parser.parse(bs); // 解析声明文档，生成容器组件
		if (containerModel != null) {
			SearchResultScreen scr = new SearchResultScreen();
			scr.setPage(containerModel);
			display.showScreen(scr, false);
		} else {
			// 退出
			display.showAlert("退出", null, new ExitListener(this),
					AlertType.ERROR, "不可知的数据。\r"
							+ "可能是您的程序版本较老，或是网络通讯故障。\r"
							+ "请更新版本或稍后重试。");
		}

		AppController.getInstance().refresh();
	}

	protected void pauseApp() {
	}

	private void saveSetting(String key, byte[] value) {
		Storage.getInstance().put(key, value);
	}

	public void destroyApp(boolean unconditional) {
		try {
			if (AppConfig.tempText != null) {
				saveSetting("ic", AppConfig.tempText.getBytes("utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		Analytics.flush();
		WorkerPool.getInstance().shutdownWorkers();
		AppConfig.navigator.stopAll();
	}

	public static void parseStatement(MainMidlet m) {
		m.loadStatementXml();
	}
}
