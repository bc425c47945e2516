/*
 * Sets up shared application state when constructed, registering this MIDlet, an initializer and a
 * screen manager in AppConfig. startApp shows a splash screen and starts a StartupThread.
 * continueStart later deactivates the splash, runs its initialization and clears the pending flag.
 * loadStatementXml reads the stored "isdeclare" flag and either goes straight to continueLoading
 * or parses the bundled statement document into a screen.
 */
package com;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.midlet.MIDlet;

import unnamed.MapCanvas;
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
	/**
	 * Stays true until continueStart runs, so startApp builds the splash and startup thread only
	 * while loading has not finished; a later call to startApp does nothing.
	 */
	private boolean startPending = true;
	private SplashScreen splashScreen = null;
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
			// Any setup failure is rethrown unchecked with only its text, so the MIDlet cannot be
			// constructed.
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
		// Lazy creation under the class lock means both static readers share one ResourceReader
		// rooted at "/dt".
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
			splashScreen = new SplashScreen();
			splashScreen.setSplashActive(true);
			display.showScreen(splashScreen, false);
			display.start();
			AppController.getInstance().refresh();

			StartupThread t = new StartupThread(this);
			t.start();

		}
	}

	public void continueLoading() {
		this.continueStart(false);
	}

	public void continueStart(boolean neverShowAgain) {
		// Passing true stores "false" under "isdeclare", which makes loadStatementXml skip the
		// statement on later launches.
		if (neverShowAgain) {
			try {
				Storage.getInstance().put("isdeclare",
						("false").getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {

			}
		}
		// Requires startApp to have created splashScreen first; otherwise this dereferences null.
		splashScreen.setSplashActive(false);
		display.showScreen(splashScreen, false);
		AppController.getInstance().refresh();
		splashScreen.runInitialization();
		startPending = false;
	}

	/**
	 * 加载声明
	 */
	private void loadStatementXml() {
		try {
			byte [] bytes = Storage.getInstance().get("isdeclare");
			// On first run nothing is stored, so "true" is saved and the statement is shown; only
			// a stored "false" skips it.
			if(bytes==null){
				Storage.getInstance().put("isdeclare",
			    		("true").getBytes("utf-8"));//保存首次执行标志
			}else{
				String temp = new String(bytes,"utf-8");
				if("false".equals(temp)){// 非首次执行
					continueLoading();
					return;
				}
			}
		} catch (Exception e) {
			// Storage or decoding errors are ignored and fall through to showing the statement.
			;
		}
		byte[] bs = StreamUtil.readAll(this.getClass().getResourceAsStream(
				"/statement.xml"));
		TagParser parser = new TagParser();
		ScreenModel containerModel = parser.parse(bs); // 解析声明文档，生成容器组件
		// A null parse result leads to an error alert whose listener takes the exit path instead
		// of a screen.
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
			// Only a non-null position code is saved under "ic"; an encoding error silently skips
			// the save.
			if (AppConfig.positionIcode != null) {
				saveSetting("ic", AppConfig.positionIcode.getBytes("utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
		}
		MapCanvas.flush();
		WorkerPool.getInstance().shutdownWorkers();
		AppConfig.navigator.stopAll();
	}

	/**
	 * Gives code outside this class a way to run the private statement loader on a given instance.
	 */
	public static void parseStatement(MainMidlet m) {
		m.loadStatementXml();
	}
}
