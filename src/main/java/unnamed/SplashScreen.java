/*
 * Startup screen that shows a splash image and, unless in splash-only mode, a progress bar, a tip,
 * a version label and a skip button. runInitialization reads stored settings into AppConfig and
 * writes defaults for any that are missing. It then initializes subsystems and starts GPS if the
 * stored setting asks for it. After that it either moves on at once, if skip was pressed, or
 * requests the home page and queues fetches for the splash image and the map package. The home
 * page callbacks and the skip button all end in proceedToNext. The skipPending and initDone flags
 * are shared between the initialization run and those callbacks.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 启动画面
 */
public class SplashScreen extends BaseScreen implements ResponseListener {

	// 启动画面图片
	private Image splashImage = null;
	// 为true时只显示启动图片，不显示进度条等控件
	private boolean splashActive = true;
	// 进度条
	private ProgressBar progressBar = new ProgressBar();
	// 跳过按钮
	private Button skipButton = new Button("跳过");
	// 是否被跳过
	private boolean skipPending = false;
	// 是否已初始化完毕
	private boolean initDone = false;
	// 版本号
	private TextBlock versionLabel = new TextBlock("版本:1.1.1");
	// 首页数据的请求
	private HttpRequest homepageRequest = null;
	// 原屏幕内边距
	private int screenPadding = 5;

	/**
	 * 构造函数
	 */
	public SplashScreen() {
		// If the image cannot be loaded, splashImage stays null and attachDisplay sets a null
		// background.
		try {
			// 加载启动画面图片
			splashImage = loadSplashImage();
		} catch (IOException ex) {
		}
		skipButton.setListener(this);
		progressBar.setMaxValue(100);
		progressBar.setValue(5);
		progressBar.setMessage("正在启动，请稍候...");
	}

	/**
	 * 加载启动画面图片
	 * 
	 * @return Image
	 */
	private Image loadSplashImage() throws IOException {
		Image image = null;
		Storage store = Storage.getInstance();
		// An image saved in storage takes priority over the bundled /welcome.png.
		byte[] data = store.get("splash_img");
		if (data == null) {
			// 如果存储中没有启动画面图片，则从资源中加载
			image = Image.createImage("/welcome.png");
		} else {
			// 从存储中加载
			image = Image.createImage(data, 0, data.length);
		}
		return image;
	}

	/**
	 * 设置是否只显示启动画面
	 * 
	 * @param activity
	 *            boolean
	 */
	public void setSplashActive(boolean activity) {
		this.splashActive = activity;
	}

	/**
	 * 更新启动画面
	 */
	private void fetchSplashInfo() {
		// This is a conditional GET: a stored last-modified value is sent as If-Modified-Since.
		// Any storage or encoding error sends the request without that header.
		HttpRequest req = new HttpRequest(AppConfig.splashPath,
				AppConfig.serverHost, AppConfig.serverPort, "GET");
		req.setPriority((byte) 0);
		try {
			Storage store = Storage.getInstance();
			byte[] data = store.get("lastmodify_splash");
			if (data != null) {
				// 添加参数If-Modified-Since
				req.addHeader("If-Modified-Since", new String(data, "utf-8"));
			}
		} catch (Exception ex) {
		}
		req.setListener(new ContentCallback(this));
		WorkerPool.getInstance().submit(req, false);
	}

	/**
	 * 获取地图包
	 */
	private void fetchMapPackage() {
		HttpRequest req = new HttpRequest("/ezmappak0/0", AppConfig.serverHost,
				AppConfig.serverPort, "GET");
		req.setPriority((byte) 0);
		try {
			Storage store = Storage.getInstance();
			byte[] data = store.get("lastmodify_pak0");
			if (data != null) {
				// 添加参数If-Modified-Since
				req.addHeader("If-Modified-Since", new String(data, "utf-8"));
			}
		} catch (Exception ex) {
		}
		// Uses the same conditional pattern as fetchSplashInfo, but the response goes to
		// MapCallback and a ver parameter is added.
		req.setListener(new MapCallback(this));
		// 添加版本号参数
		req.addParam("ver", "1.1.1");
		WorkerPool.getInstance().submit(req, false);
	}

	/**
	 * 读取存储中的数据转换为字符串
	 * 
	 * @param key
	 *            String
	 * @return String
	 */
	private String readCachedString(String key) {
		Storage store = Storage.getInstance();
		byte[] data = store.get(key);
		// Both an absent key and an encoding failure yield null, so callers treat either case as
		// "not set".
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "utf-8");
		} catch (UnsupportedEncodingException ex) {
			return null;
		}
	}

	/**
	 * 提取地图
	 */
	private void extractPak0() {
		Storage.getInstance();
		NavMapStore nmstore = NavMapStore.getInstance();
		Object obj = nmstore.get("pak0");
		// The bundled /0 resource is copied only when pak0 is empty, so an existing package is
		// never replaced.
		if (obj == null) {
			byte[] data = StreamUtil.readAll(getClass().getResourceAsStream(
					"/0"));
			nmstore.put("pak0", data);
		}
	}

	/**
	 * 初始化
	 */
	public void runInitialization() {
		TaskManager.getInstance().addTask(progressBar);
		TaskManager.getInstance().start();
		// flag is true only if the progress bar already shows 10 or more. Each stage then uses the
		// higher values (38, 42, 45, 48, 50) instead of 10, 15, 20, 25, 30. Starting from the
		// constructor's value of 5 gives the lower set.
		boolean flag = progressBar.getValue() < 10 ? false : true;
		String mnc = System.getProperty("com.sonyericsson.net.mnc");
		if (mnc != null) {
			AppConfig.networkCode = mnc;
		}
		String connMode = readCachedString("connmode");
		if (connMode != null) {
			// Mode names are matched case-insensitively. With network code "01", unrecognised
			// modes become 3; otherwise they become 1. For example, stored "CMNET" with another
			// code gives 2.
			if (AppConfig.networkCode.equals("01")) {
				if ("uniwap".equalsIgnoreCase(connMode)) {
					AppConfig.carrierType = 3;
				} else if ("uninet".equalsIgnoreCase(connMode)) {
					AppConfig.carrierType = 4;
				} else {
					AppConfig.carrierType = 3;
				}
			} else if ("cmwap".equalsIgnoreCase(connMode)) {
				AppConfig.carrierType = 1;
			} else if ("cmnet".equalsIgnoreCase(connMode)) {
				AppConfig.carrierType = 2;
			} else {
				AppConfig.carrierType = 1;
			}
		} else if (AppConfig.networkCode.equals("01")) {
			Storage.getInstance().put("connmode", "uniwap".getBytes());
			AppConfig.carrierType = 3;
		} else {
			Storage.getInstance().put("connmode", "cmwap".getBytes());
			AppConfig.carrierType = 1;
		}
		progressBar.setValue(flag ? 38 : 10);
		progressBar.setMessage("正在初始化，请稍候...");
		// Each progress update is followed by a refresh done while holding AppConfig.lock.
		synchronized (AppConfig.lock) {
			AppController.getInstance().refresh();
		}
		Initializer.init();
		progressBar.setValue(flag ? 42 : 15);
		progressBar.setMessage("正在初始化，请稍候...");
		synchronized (AppConfig.lock) {
			AppController.getInstance().refresh();
		}
		String mapStyle = readCachedString("mapstyle");
		// "day" gives 1 and "neight" gives 2. Any other value, including the default "auto", gives
		// 0. The mode is set before StyleBook.loadModeDataFile runs.
		if (mapStyle != null) {
			if ("day".equalsIgnoreCase(mapStyle)) {
				AppConfig.mapStyleMode = 1;
			} else if ("neight".equalsIgnoreCase(mapStyle)) {
				AppConfig.mapStyleMode = 2;
			} else {
				AppConfig.mapStyleMode = 0;
			}
		} else {
			Storage.getInstance().put("mapstyle", "auto".getBytes());
			AppConfig.mapStyleMode = 0;
		}
		StyleBook.loadModeDataFile();
		progressBar.setValue(flag ? 45 : 20);
		progressBar.setMessage("正在初始化，请稍候...");
		synchronized (AppConfig.lock) {
			AppController.getInstance().refresh();
		}
		extractPak0();
		WorkerPool.getInstance();
		progressBar.setValue(flag ? 48 : 25);
		progressBar.setMessage("正在启动GPS...");
		synchronized (AppConfig.lock) {
			AppController.getInstance().refresh();
		}
		GpsMonitor monitor = new GpsMonitor();
		monitor.setGpsIndicator(AppConfig.gpsIndicator);
		// The monitor is registered before locating may start. Stored "yes", or no value at all,
		// starts locating. "no" only sets the indicator state. Any other value leaves both GPS and
		// the indicator untouched.
		GpsManager.getInstance().register(monitor);
		String opengpsonstart = readCachedString("OPENGPSONSTART");
		if (opengpsonstart != null) {
			if ("yes".equalsIgnoreCase(opengpsonstart)) {
				GpsManager.getInstance().startLocating();
				AppConfig.gpsIndicator.setState((byte) 4);
			} else if ("no".equalsIgnoreCase(opengpsonstart)) {
				AppConfig.gpsIndicator.setState((byte) -1);
			}
		} else {
			Storage.getInstance().put("OPENGPSONSTART", "yes".getBytes());
			GpsManager.getInstance().startLocating();
			AppConfig.gpsIndicator.setState((byte) 4);
		}
		String ic = readCachedString("ic");
		if (ic == null) {
			// 默认位置：北京市建国门（CacheStore 预置的 i-code）
			ic = "9f11c774533e";
		}
		AppConfig.positionIcode = ic;
		// A stored value overrides the AppConfig default; when none is stored, the current default
		// is saved. Integer.parseInt throws NumberFormatException on non-numeric text, and it is
		// not caught here.
		String its_vtime = readCachedString("its_vtime");
		if (its_vtime == null) {
			Storage.getInstance().put("its_vtime",
					String.valueOf(AppConfig.cacheSeconds).getBytes());
		} else {
			AppConfig.cacheSeconds = Integer.parseInt(its_vtime);
		}
		String rctype = readCachedString("rctype");
		if (rctype == null) {
			Storage.getInstance().put("rctype",
					String.valueOf(AppConfig.routeCalcType).getBytes());
		} else {
			AppConfig.routeCalcType = Integer.parseInt(rctype);
		}
		// If the pin image is missing, AppConfig.pinImage keeps its previous value.
		try {
			AppConfig.pinImage = Image.createImage("/pin.png");
		} catch (IOException ex) {
		}
		// If skip was pressed while this method was running, onSkip found homepageRequest still
		// null and could not move on. This check then proceeds instead.
		initDone = true;
		if (skipPending) {
			proceedToNext();
		} else {
			// The progress bar is passed to the request, and this screen receives the home page
			// callbacks. The tips, splash and map package fetches are queued after it.
			homepageRequest = new HttpRequest(AppConfig.coreXmlPath,
					AppConfig.serverHost, AppConfig.serverPort, "GET",
					progressBar);
			StringBuffer buf = new StringBuffer(30);
			buf.append("正在通过");
			buf.append(AppConfig.getCarrierName());
			buf.append("连网");
			progressBar.setValue(flag ? 50 : 30);
			progressBar.setMessage(buf.toString());
			synchronized (AppConfig.lock) {
				AppController.getInstance().refresh();
			}
			try {
				byte[] bs = Storage.getInstance().get("lastmodify_homepage");
				if (bs != null) {
					homepageRequest.addHeader("If-Modified-Since", new String(
							bs, "utf-8"));
				}
			} catch (Exception ex) {
			}
			homepageRequest.setListener(this);
			WorkerPool.getInstance().submit(homepageRequest, false);
			Tips.getInstance().fetchTips();
			fetchSplashInfo();
			fetchMapPackage();
		}
	}

	/**
	 * 处理命令事件
	 * 
	 * @param cmd
	 *            Command
	 */
	public void onCommand(Command cmd) {
		// Responds to the alert raised in onFailure: OK continues to the home screen, and Cancel
		// ends the MIDlet.
		if (AlertDialog.okCommand == cmd) {
			proceedToNext();
		} else if (AlertDialog.cancelCommand == cmd) {
			AppConfig.midlet.notifyDestroyed();
		} else {
			super.onCommand(cmd);
		}
	}

	/**
	 * 访问按钮
	 * 
	 * @param bnt
	 *            Button
	 */
	public void buttonPressed(Button bnt) {
		if (bnt == skipButton) {
			onSkip();
		}
	}

	/**
	 * 附加到ScreenManager
	 * 
	 * @param man
	 *            ScreenManager
	 */
	public void attachDisplay(ScreenManager man) {
		super.attachDisplay(man);
		// The manager's padding is saved so release can restore it. The splash then fills the
		// screen with no padding.
		man.setBusy(true);
		screenPadding = man.getPadding();
		man.setPadding(0);
		man.setBackground(splashImage);
		// In splash-only mode, only the background image is shown.
		if (splashActive) {
			return;
		}
		progressBar.setVisible(true);
		int y = man.getHeight() - 5;
		int[] versionSize = versionLabel.getPreferredComponentSize(AppController.getTheme(),
				man.getWidth(), man.getHeight());
		int[] progressSize = progressBar.getPreferredComponentSize(AppController.getTheme(),
				man.getWidth(), man.getHeight());
		int[] skipSize = skipButton.getPreferredComponentSize(AppController.getTheme(),
				man.getWidth(), man.getHeight());
		TextBlock tipBlock = new TextBlock(Tips.getInstance().nextTip(true));
		int[] tipSize = tipBlock.getPreferredComponentSize(AppController.getTheme(), man.getWidth(),
				man.getHeight());
		// y is the height left for spacers, the tip and the skip button. topSpace takes 70% of y.
		// For example, height 320, progress 20 and version 15 give y 280 and topSpace 196. With
		// skip 25 and tip 30, bottomSpace is 280-196-25-30-5 = 24.
		y = y - progressSize[1] - versionSize[1];
		int topSpace = 0;
		int bottomSpace = 0;
		topSpace = y * 70 / 100;
		bottomSpace = y - topSpace - skipSize[1] - tipSize[1] - 5;
		versionLabel.setColor(16777215);
		man.append(versionLabel);
		man.append(new Spacer(topSpace));
		man.append(progressBar);
		Spacer tipSpacer = new Spacer(3);
		tipBlock.setColor(6453144);
		tipBlock.setHorizontalAlignment(Graphics.HCENTER);
		man.append(tipSpacer);
		man.append(tipBlock);
		man.append(new Spacer(bottomSpace));
		skipButton.setHorizontalAlignment(Graphics.HCENTER);
		man.append(skipButton);
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Undoes attachDisplay. The splash image is kept until initialization finishes, so a later
		// attachDisplay still has it.
		display.setBusy(false);
		display.setBackground(null);
		display.setPadding(screenPadding);
		progressBar.setVisible(false);
		if (initDone) {
			splashImage = null;
		}
		super.release();
	}

	/**
	 * 处理数据加载完毕后的请求
	 */
	private void proceedToNext() {
		if (AppConfig.homePage == null) {
			// The first call creates the home screen and loads its configuration. If loading
			// fails, nothing is shown, but homePage stays set, so a later call skips loadConfig.
			AppConfig.homePage = new HomeScreen();
			boolean flag = AppConfig.homePage.loadConfig();
			if (!flag) {
				return;
			}
		}
		// When the server is reachable, a vendor and version request is sent first. Its result
		// goes to a new SearchResultScreen rather than straight to the home screen.
		if (AppConfig.homePage.isServerReachable()) {
			requestVendorInfo();
		} else {
			AppConfig.uiManager.show(AppConfig.homePage);
		}
	}

	/**
	 * 发送带厂商和版本号的请求
	 */
	private void requestVendorInfo() {
		HttpRequest req = new HttpRequest(AppConfig.updatePath,
				AppConfig.serverHost, AppConfig.serverPort, "GET");
		req.addParam("vendor", "Sony-Ericsson");
		req.addParam("ver", "1.1.1");
		req.setListener(new SearchResultScreen());
		WorkerPool.getInstance().submit(req, false);
	}

	/**
	 * 请求被取消的回调
	 */
	public void onCancel() {
	}

	/**
	 * 请求失败的回调
	 * 
	 * @param code
	 *            int
	 * @param msg
	 *            String
	 */
	public void onFailure(int code, String msg) {
		// 已跳过：首页已显示
		if (skipPending) {
			return;
		}
		// The alert appears only for codes other than HTTP 408 (request timeout) and 304 (not
		// modified), and only while the request is not marked done. In every other case, startup
		// continues.
		if (code != 408 && code != 304 && !homepageRequest.isDone()) {
			StringBuffer buf = new StringBuffer(64);
			buf.append("【畅易行】程序通过“");
			buf.append(AppConfig.getCarrierName());
			if (AppConfig.networkCode.equals("01")) {
				buf.append("”连接网络失败。\r");
				buf
						.append("如果您连续出现此提示，请进入【畅易行】主界面点击“更多”进入“系统设置”里进行更改网络接入方式后重试。\r");
			} else {
				buf.append("”连接网络失败。\r");
				buf
						.append("【畅易行】仅支持cmwap网络接入方式，请检查网络接入方式设置式后重试。\r");
			}
			buf
					.append("或者可能您还未开通GPRS，或者GPRS暂不可用，请与当地网络运营商（移动/联通）联系。");
			AppConfig.uiManager.showAlert(null, null, this,
					AlertType.ERROR, buf.toString());
		} else {
			proceedToNext();
		}
	}

	/**
	 * 成功的回调
	 * 
	 * @param data
	 *            byte[]
	 * @param context
	 *            String
	 */
	public void onResponse(byte[] data, String context) {
		try {
			// The context string is stored as the next If-Modified-Since value, together with the
			// body, before moving on. Storage errors are ignored.
			Storage.getInstance().put("lastmodify_homepage",
					context.getBytes("utf-8"));
			Storage.getInstance().put("homepage", data);
		} catch (Exception ex) {
		}
		// 已跳过：首页已显示
		if (!skipPending) {
			proceedToNext();
		}
	}

	/**
	 * 点击按钮的操作
	 */
	private void onSkip() {
		// Repeated presses do nothing. If initialization is still running, homepageRequest is
		// null, so only the flag is set and runInitialization proceeds at its end. Otherwise the
		// request is marked done and startup continues immediately.
		if (skipPending) {
			return;
		}
		skipPending = true;
		if (homepageRequest != null) {
			homepageRequest.markDone();
			proceedToNext();
		}
	}
}
