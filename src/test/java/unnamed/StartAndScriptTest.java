package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Enumeration;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The program from its start (com.MainMidlet in MicroEmulator, the server stand-in on loopback),
 * driven by the device's keys: statement page, home grid, page commands through ScriptEngine,
 * the paid features' gates, settings and exit. The tests run in name order on one running MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndScriptTest {
	// MicroEmulator's default device: select (FIRE) and the left soft key
	private static final int FIRE = -5, LEFT_SOFT = -6;
	/**
	 * The MIDlet starts only once per JVM; the tests after the first reuse it through home().
	 */
	private static boolean started = false;

	interface Check {
		boolean ok();
	}

	private static void waitFor(String what, Check check) throws InterruptedException {
		// Checks for up to 200 × 100 ms = 20 s.
		for (int i = 0; i < 200; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(100);
		}
		// On timeout, the widgets on screen are listed so the failure shows what was displayed.
		StringBuffer seen = new StringBuffer();
		for (Enumeration e = AppConfig.uiManager.getItems(); e.hasMoreElements();) {
			Object w = e.nextElement();
			seen.append(w instanceof TextBlock ? ((TextBlock) w).getText() : w.getClass().getName()).append('|');
		}
		fail("timed out waiting for " + what + "; showing " + AppConfig.uiManager.getCurrentScreen() + ": " + seen);
	}

	private static void key(int code) throws InterruptedException {
		// Press and release with pauses, so the canvas's key thread handles each event before the
		// next one.
		AppConfig.uiManager.canvas.keyPressed(code);
		Thread.sleep(60);
		AppConfig.uiManager.canvas.keyReleased(code);
		Thread.sleep(200);
	}

	/** Runs r on the display's event thread, as the app's own events run. */
	private static void onUi(Runnable r) throws InterruptedException {
		final Object done = new Object();
		final boolean[] ran = { false };
		AppController.getDisplay().callSerially(new Runnable() {
			public void run() {
				try {
					r.run();
				} finally {
					synchronized (done) {
						ran[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		synchronized (done) {
			// The loop repeats the 10 s wait until ran is set. The flag also covers a notify that
			// came before the wait.
			while (!ran[0]) {
				done.wait(10000);
			}
		}
	}

	private static Check pageTitled(final String title) {
		return new Check() {
			public boolean ok() {
				BaseScreen s = AppConfig.uiManager.getCurrentScreen();
				// Only a SearchResultScreen whose title matches counts.
				return s instanceof SearchResultScreen && title.equals(((SearchResultScreen) s).getTitle());
			}
		};
	}

	private static Check showing(final String text) {
		return new Check() {
			public boolean ok() {
				for (Enumeration e = AppConfig.uiManager.getItems(); e.hasMoreElements();) {
					Object w = e.nextElement();
					if (w instanceof TextBlock && ((TextBlock) w).getText() != null
							&& ((TextBlock) w).getText().indexOf(text) >= 0) {
						return true;
					}
				}
				return false;
			}
		};
	}

	private static final Check HOME = new Check() {
		public boolean ok() {
			return AppConfig.homePage != null && AppConfig.uiManager.getCurrentScreen() == AppConfig.homePage;
		}
	};

	private static String stored(String key) throws Exception {
		byte[] b = Storage.getInstance().get(key);
		return b == null ? null : new String(b, "utf-8");
	}

	/** Starts the program once and agrees to the statement; later calls go back to the home grid. */
	private static synchronized void home() throws Exception {
		if (!started) {
			Emulator.server();
			// NET access: the WAP gateway (AppConfig.gatewayHost) is not used
			Storage.getInstance().put("connmode", "cmnet".getBytes("utf-8"));
			Emulator.midlet("com.MainMidlet");
			started = true;
			waitFor("the statement page", pageTitled("使用声明"));
			// isdeclare is stored as "true" by the time the statement page shows.
			assertEquals("true", stored("isdeclare"));
			key(FIRE); // 同意
		} else {
			onUi(new Runnable() {
				public void run() {
					// goHome runs on the display's event thread, like the app's own events.
					ScriptEngine.getInstance().goHome();
				}
			});
		}
		waitFor("the home grid", HOME);
	}

	@Test
	public void a_startReachesTheHomeGridFromTheServersPage() throws Exception {
		home();
		MenuScreen grid = null;
		for (Enumeration e = AppConfig.uiManager.getItems(); e.hasMoreElements();) {
			Object w = e.nextElement();
			if (w instanceof MenuScreen) {
				grid = (MenuScreen) w;
			}
		}
		assertEquals(12, grid.getItems().size());
		assertTrue(stored("homepage").indexOf("<grid") >= 0); // /jg/core.xml answered and kept
		assertEquals("9f11c774533e", AppConfig.positionIcode); // the default position, no "ic" yet
	}

	@Test
	public void b_aGridItemRunsItsServerPage() throws Exception {
		home();
		// Focus starts on the first grid item.
		key(FIRE); // the focused item 出行资讯: call="/ls/home"
		waitFor("the server page /jg/ls/home", pageTitled("出行资讯"));
		waitFor("the asked city in the page's text", showing("北京出行资讯"));
	}

	@Test
	public void c_paidFeaturesAnswerUnpaid() throws Exception {
		home();
		final ScreenModel page = new TagParser().parse(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jg ver=\"1.1.1\">"
				+ "<var id=\"city\" val=\"北京\"/><var id=\"ic\" val=\"9f11c774533e\"/><var id=\"pn\" val=\"天安门\"/>"
				+ "<m id=\"go\" text=\"开始导航\" call=\"/navi/pay\" args=\"city,ic,pn\"/><mb om=\"go\"/>"
				+ "<title>导航测试</title></jg>").getBytes("utf-8"));
		onUi(new Runnable() {
			public void run() {
				SearchResultScreen s = new SearchResultScreen();
				s.setPage(page);
				AppConfig.uiManager.show(s);
			}
		});
		// A window of -1 ends any paid period, so the gate goes to the server.
		RateLimiter.getInstance().record("/navi/pay", -1); // any paid period is over: the server is asked
		key(FIRE); // /navi/pay: the server's gate
		waitFor("the unpaid navigation page", pageTitled("导航服务"));
		final SearchResultScreen gate = (SearchResultScreen) AppConfig.uiManager.getCurrentScreen();

		// Payment fails here, and a failed step stops the chain before /pay/succ.
		key(FIRE); // |wc(a,ugw,utid,mno);/pay/succ
		waitFor("计费失败", showing("计费失败"));
		onUi(new Runnable() {
			public void run() {
				// The sms command has no key on this page, so it is run directly on the event
				// thread.
				gate.onCommand((Command) gate.page.getCommandTable().get("sms")); // |sms(sn,st);/pay/succ
			}
		});
		waitFor("短信发送失败", showing("短信发送失败"));
		Thread.sleep(500);
		assertFalse(pageTitled("付费结果").ok()); // the chain stopped at the failed payment

		// paid by a test's own call only: the chain goes on to /pay/succ, which the server answers unpaid
		PaymentManager.getInstance().setPaid(true);
		try {
			onUi(new Runnable() {
				public void run() {
					AppConfig.uiManager.show(gate);
				}
			});
			key(FIRE);
			waitFor("the /pay/succ page", pageTitled("付费结果"));
		} finally {
			PaymentManager.getInstance().setPaid(false);
		}

		// the unpaid traffic page shows also when it comes after the map was left
		HttpRequest tmc = new HttpRequest(AppConfig.basePath + "/tmc/bj", AppConfig.serverHost, AppConfig.serverPort, "GET");
		tmc.setListener(new NetworkCallback());
		// Submitted directly with a NetworkCallback, with no page of the app asking for it.
		WorkerPool.getInstance().submit(tmc, false);
		waitFor("the unpaid traffic page", pageTitled("实时路况"));
	}

	private static ChoiceField[] choices() {
		java.util.Vector v = new java.util.Vector();
		for (Enumeration e = AppConfig.uiManager.getItems(); e.hasMoreElements();) {
			Object w = e.nextElement();
			if (w instanceof ChoiceField) {
				v.addElement(w);
			}
		}
		ChoiceField[] c = new ChoiceField[v.size()];
		v.copyInto(c);
		return c;
	}

	private static void openSettings() throws Exception {
		onUi(new Runnable() {
			public void run() {
				ScriptEngine.getInstance().runScriptSafe(null, "|systemset()", null);
			}
		});
		waitFor("the settings screen", new Check() {
			public boolean ok() {
				return AppConfig.uiManager.getCurrentScreen() instanceof SettingsScreen;
			}
		});
	}

	@Test
	public void d_settingsSurviveARestart() throws Exception {
		home();
		openSettings();
		// The order of the four choices gives the indexes set below and checked after the restart.
		final ChoiceField[] c = choices(); // GPS on start, refresh, map style, route (no carrier choice off Unicom)
		assertEquals(4, c.length);
		onUi(new Runnable() {
			public void run() {
				c[0].setSelectedIndex(1); // 否
				c[1].setSelectedIndex(0); // 1分钟
				c[2].setSelectedIndex(2); // 黑夜
				c[3].setSelectedIndex(1); // 不走高速
			}
		});
		// The left soft key saves and returns to the home grid.
		key(LEFT_SOFT); // 保存
		waitFor("the home grid after saving", HOME);

		// what a restart reads: the record store, opened afresh
		IndexedStore settings = new IndexedStore("SETTINGS", "SETTINGS_INDEX") {
		};
		// Choice indexes become stored strings: 1分钟 → "60", 黑夜 → "neight", 不走高速 → "2", 否 → "no".
		assertEquals("60", new String(settings.get("its_vtime"), "utf-8"));
		assertEquals("neight", new String(settings.get("mapstyle"), "utf-8"));
		assertEquals("2", new String(settings.get("rctype"), "utf-8"));
		assertEquals("no", new String(settings.get("OPENGPSONSTART"), "utf-8"));
		assertEquals("cmnet", new String(settings.get("connmode"), "utf-8")); // not the GPS answer

		// the start again, as after the statement page, from the defaults
		AppConfig.cacheSeconds = 300;
		AppConfig.mapStyleMode = 0;
		AppConfig.routeCalcType = 1;
		onUi(new Runnable() {
			public void run() {
				SplashScreen splash = new SplashScreen();
				splash.setSplashActive(false);
				AppConfig.uiManager.showScreen(splash, false);
				splash.runInitialization();
			}
		});
		waitFor("the home grid after the restart", HOME);
		assertEquals(60, AppConfig.cacheSeconds);
		assertEquals(2, AppConfig.mapStyleMode);
		assertEquals(2, AppConfig.routeCalcType);
		openSettings();
		ChoiceField[] again = choices();
		assertEquals(1, again[0].getSelectedIndex());
		assertEquals(0, again[1].getSelectedIndex());
		assertEquals(2, again[2].getSelectedIndex());
		assertEquals(1, again[3].getSelectedIndex());
	}

	@Test
	public void da_tipsAreFetchedAndKept() throws Exception {
		home();
		waitFor("the server's tips kept", new Check() {
			public boolean ok() {
				try {
					// Both the last-modified tag and the tip text must be kept.
					return stored("lastmodify_tips") != null && stored("TIPS").indexOf("历史目的地会在每次导航结束后自动记录") >= 0;
				} catch (Exception e) {
					return false;
				}
			}
		});
	}

	@Test
	public void db_aNewerServerVersionOpensTheUpdatePage() throws Exception {
		home();
		String core = new String(StreamUtil.readAll(getClass().getResourceAsStream("/core.xml")), "utf-8");
		byte[] newer = core.replaceFirst("ver=\"1.1.1\"", "ver=\"1.6.0\"").getBytes("utf-8");
		// With no home page, onResponse handles the answer as it does at the start.
		AppConfig.homePage = null; // the start: the home page is read afresh
		// Version 1.6.0 is above the page's 1.1.1, so the update page opens, and the newer page is
		// kept too.
		new SplashScreen().onResponse(newer, "Thu, 10 Dec 2026 00:00:00 GMT"); // the server's newer /jg/core.xml
		waitFor("the update page", pageTitled("版本升级"));
		assertTrue(stored("homepage").indexOf("ver=\"1.6.0\"") >= 0);
	}

	private static boolean workersAlive() {
		for (java.util.Iterator it = Thread.getAllStackTraces().keySet().iterator(); it.hasNext();) {
			if (it.next() instanceof RequestWorker) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void e_exitSavesThePosition() throws Exception {
		home();
		// With no position known, destroyApp must still finish.
		AppConfig.positionIcode = null; // no position known: the exit still goes through
		((com.MainMidlet) AppConfig.midlet).destroyApp(true);
		// Waits up to 30 × 100 ms = 3 s for the worker threads to end.
		for (int i = 0; i < 30 && workersAlive(); i++) {
			Thread.sleep(100);
		}
		assertFalse("the request workers stop at the exit", workersAlive());
		AppConfig.positionIcode = "9f11c774533f";
		onUi(new Runnable() {
			public void run() {
				// |exit() writes positionIcode under the key "ic".
				ScriptEngine.getInstance().runScriptSafe(null, "|exit()", null);
			}
		});
		assertEquals("9f11c774533f", stored("ic"));
	}
}
