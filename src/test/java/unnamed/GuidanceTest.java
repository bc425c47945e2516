/*
 * Exercises routing and guidance against the StandIn server. One map screen, navigator and
 * recording voice are set up once and shared by the whole class. Tests load a route, then drive it
 * by simulation, by fixes fed to the navigator's location service, or by a Gps server over a
 * socket. They check the prompts Voice recorded, the route voiceGuidance holds and the map's menu.
 * Because that state is shared, the route-loading helper first ends guidance and resets
 * GuideState, and tearDown clears the statics for later test classes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.Gps;
import standin.StandIn;

/** Routes from the stand-in on the map, the simulated drive, GPS guidance and its reroute, history. */
public class GuidanceTest {
	/** The voice, recording what it is told to say. */
	static class Voice extends AudioPlayer {
		/**
		 * speak and heard lock said, since prompts are recorded while tests poll for them.
		 */
		final Vector said = new Vector();

		Voice() {
			super(null);
		}

		public void speak(String prompt) {
			synchronized (said) {
				said.addElement(prompt);
			}
			super.speak(prompt);
		}

		boolean heard(String prompt) {
			synchronized (said) {
				return said.contains(prompt);
			}
		}
	}

	static StandIn server;
	static Voice voice;
	static RouteMapScreen map;

	@BeforeClass
	public static void setUp() throws Exception {
		server = Emulator.server();
		AppConfig.routeMappingHost = "127.0.0.1";
		// Route mapping goes to the same server, on the port Emulator.server just stored.
		AppConfig.routeMappingPort = AppConfig.serverPort;
		AppConfig.uiManager = new ScreenManager();
		AppConfig.gpsIndicator = new GpsIndicator();
		AppConfig.navigator = new AppInitializer();
		AppConfig.navigator.initialize();
		AppConfig.navigator.load();
		// The navigator's own voice is stopped and replaced by the recording one, which is started
		// before it is handed over.
		AppConfig.navigator.voice.stop();
		voice = new Voice();
		voice.start();
		AppConfig.navigator.voice = voice;
		GpsManager.getInstance().register(new GpsMonitor());
		map = new RouteMapScreen();
		AppConfig.uiManager.show(map);
	}

	@AfterClass
	public static void tearDown() {
		// Ends guidance and clears the navigator and last fix, so later test classes start without
		// this class's state.
		map.endGuidance();
		GuideState.getInstance().reset();
		AppConfig.navigator.stopAll();
		AppConfig.navigator = null;
		AppConfig.lastFix = null;
	}

	static MapPoint place(String name) {
		for (StandIn.Place p : server.places) {
			if (p.name.equals(name)) {
				return new MapPoint(p.x, p.y);
			}
		}
		throw new IllegalArgumentException(name);
	}

	static RouteData route() {
		return AppConfig.navigator.voiceGuidance.currentRoute;
	}

	/**
	 * Polls up to 200 times at 100 ms, 20 s in all, for a route object other than old. Passing
	 * null accepts any route.
	 */
	static RouteData awaitRoute(RouteData old) throws InterruptedException {
		for (int i = 0; i < 200 && (route() == null || route() == old); i++) {
			Thread.sleep(100);
		}
		assertTrue("no route came", route() != null && route() != old);
		return route();
	}

	/** A route from one place of the stand-in's data to another, the start chosen by hand. */
	static RouteData loadRoute(String from, String to) throws InterruptedException {
		// Clears the previous test's guidance first. true marks the start as chosen by hand, so
		// fixes alone do not start guidance from it.
		map.endGuidance();
		GuideState.getInstance().reset();
		GuideState.getInstance().startGuide(place(from), true);
		map.startNavigation(place(to), true);
		return awaitRoute(null);
	}

	static double metres(MapPoint a, MapPoint b) {
		return GeoMath.distance(a, b);
	}

	@Test
	public void routeBetweenTwoPlacesIsLoadedAndDrawn() throws Exception {
		RouteData r = loadRoute("天安门", "朝阳门");
		// The route must run from within 1 m of one place to within 1 m of the other.
		assertTrue(metres(r.points[0], place("天安门")) < 1);
		assertTrue(metres(r.points[r.points.length - 1], place("朝阳门")) < 1);
		assertEquals(0, r.routes[r.routes.length - 1].kind);
		assertTrue("turns", r.routes.length >= 3);
		assertSame(map.routePreviewMenu, map.menu);
		Image img = Image.createImage(240, 300);
		map.getMapCanvas().setVisible(true);
		map.getMapCanvas().paint(img.getGraphics(), AppController.getTheme(), AppConfig.uiManager, 0, 0, 240, 300, false);
		int[] rgb = new int[240 * 300];
		img.getRGB(rgb, 0, 240, 0, 0, 240, 300);
		int routeColour = 0;
		for (int i = 0; i < rgb.length; i++) {
			// getRGB returns ARGB, so the alpha byte is masked off before the comparison with the
			// route colour. More than 50 such pixels count as a drawn route.
			if ((rgb[i] & 0xFFFFFF) == 0x2255DD) {
				routeColour++;
			}
		}
		assertTrue("the route is drawn", routeColour > 50);
	}

	@Test
	public void aStartSetOnTheMapLeadsToTheEndPageAndAnEndThereToTheRoute() throws Exception {
		map.endGuidance();
		GuideState.getInstance().reset();
		map.showGuideMenu();
		map.setCenter(place("东单"));
		map.onCommand(map.setStartCommand); // 设为起点: /geo/query names the point under the cursor
		// Waits up to 10 s for the screen the naming answer leads to.
		for (int i = 0; i < 100 && !(AppConfig.uiManager.getCurrentScreen() instanceof SearchResultScreen); i++) {
			Thread.sleep(100);
		}
		try {
			assertEquals("选择终点", ((SearchResultScreen) AppConfig.uiManager.getCurrentScreen()).getTitle());
			assertSame("the map left its loading menu", map.startMenu, map.menu);
			MapPoint end = place("朝阳门");
			// A minimal page carrying the city, place name and i-code variables that the end
			// script call names.
			ScreenModel page = new TagParser().parse(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jg ver=\"1.1.1\">"
					+ "<var id=\"city\" val=\"北京\"/><var id=\"pn\" val=\"朝阳门\"/><var id=\"ic\" val=\""
					+ CoordCodec.encode(end.x, end.y) + "\"/><title>x</title></jg>").getBytes("utf-8"));
			ScriptEngine.getInstance().runScript(page, "|end(city,ic,pn)");
			RouteData r = awaitRoute(null);
			// The start, set from the map centre, is allowed 10 m; the end, given as an i-code, is
			// allowed 1 m.
			assertTrue(metres(r.points[0], place("东单")) < 10);
			assertTrue(metres(r.points[r.points.length - 1], end) < 1);
		} finally {
			// Shows the map again even on failure, since the later tests drive this same screen.
			AppConfig.uiManager.show(map);
		}
	}

	@Test
	public void simulatedDriveSpeaksTheTurnsInOrderAndEnds() throws Exception {
		RouteData r = loadRoute("天安门", "朝阳门");
		voice.said.removeAllElements();
		map.onCommand(map.simulateCommand);
		// Presses skip every 1.1 s, at most 60 times, until the end-of-drive prompt is heard.
		for (int i = 0; i < 60 && !voice.heard("w:smuend"); i++) {
			Thread.sleep(1100);
			map.onCommand(map.skipCommand);
		}
		List said = new ArrayList(voice.said);
		assertEquals("w:smustart", said.get(0));
		assertEquals("w:smuend", said.get(said.size() - 1));
		int last = -1;
		int told = 0;
		// Matches the prompts in order: each one is searched for only among the items after the
		// last match. Example: items A, B, C heard as start, A, C, end give last = 2 and told = 2.
		for (int k = 0; k < said.size(); k++) {
			for (int i = last + 1; i < r.items.length; i++) {
				if (r.items[i].name.equals(said.get(k))) {
					last = i;
					told++;
					break;
				}
			}
		}
		assertTrue("turns told: " + said, told >= 2);
		// The final item, the arrival, must be the last one matched.
		assertEquals("the arrival told last: " + said, r.items.length - 1, last);
		assertTrue(r.items[last].name.endsWith("w:Arrive;"));
		assertSame(map.routePreviewMenu, map.menu);
	}

	@Test
	public void threeDViewShowsTheDriveAndGoesBackToTheMap() throws Exception {
		loadRoute("天安门", "东单");
		// View mode goes from 2 with a loaded route to 3 while the drive is simulated.
		assertEquals(2, map.getViewMode());
		map.onCommand(map.simulateCommand);
		assertEquals(3, map.getViewMode());
		map.onCommand(map.mode3dCommand);
		RoutePlanScreen plan = (RoutePlanScreen) AppConfig.uiManager.getCurrentScreen();
		// The 3D screen takes over as guidance listener, and the map becomes the listener again on
		// the way back, with its pitch back at 0.
		assertSame(plan, AppConfig.navigator.guidanceListener);
		assertEquals(2, map.getMapCanvas().getMapView().getPitch());
		assertEquals("地图模式", plan.mode3dCommand.getLabel());
		assertSame("the 3D view has the drive's menu", plan.simulationMenu, plan.menu);
		plan.onCommand(plan.mode3dCommand);
		assertSame(map, AppConfig.uiManager.getCurrentScreen());
		assertSame(map, AppConfig.navigator.guidanceListener);
		assertEquals(0, map.getMapCanvas().getMapView().getPitch());
		map.onCommand(map.stopCommand);
		assertTrue(voice.heard("w:smuend"));
	}

	@Test
	public void gpsTrackLeavingTheRouteAsksForANewRoute() throws Exception {
		RouteData r = loadRoute("天安门", "朝阳门");
		GuideState.getInstance().startGuide(r.points[0], false); // the car is at the start: the GPS feeds guidance
		map.onCommand(map.navigateCommand);
		List<int[]> track = new ArrayList<int[]>();
		for (int i = 0; i < 4; i++) {
			track.add(new int[] { r.points[i].x, r.points[i].y });
		}
		MapPoint a = r.points[2], b = r.points[3]; // leave the route at a right angle to its stretch
		double len = Math.sqrt((double) (b.x - a.x) * (b.x - a.x) + (double) (b.y - a.y) * (b.y - a.y));
		// Rotates the stretch's direction (dx, dy) to (dy, -dx), scales it to 700 units and adds
		// it at b.
		MapPoint off = new MapPoint(b.x + (int) ((b.y - a.y) * 700 / len), b.y - (int) ((b.x - a.x) * 700 / len));
		track.add(new int[] { off.x, off.y });
		Gps gps = Gps.serve(track, 10, 50, false);
		try {
			// AppConfig.gpsUrl points at the Gps server's loopback port before locating starts.
			AppConfig.gpsUrl = "socket://127.0.0.1:" + gps.port();
			GpsMonitor monitor = new GpsMonitor();
			monitor.setGpsIndicator(AppConfig.gpsIndicator);
			GpsManager.getInstance().register(monitor);
			GpsManager.getInstance().startLocating();
			// A new route must replace r after the off-route fix, with the reroute prompt heard.
			RouteData again = awaitRoute(r);
			assertTrue(voice.heard("w:gudstart"));
			assertTrue(voice.heard("w:offroutereroute"));
			assertTrue("asked from where the car left the route", metres(again.points[0], off) > 100);
			assertTrue(metres(again.points[again.points.length - 1], place("朝阳门")) < 1);
			assertSame(map.guidanceMenu, map.menu);
		} finally {
			gps.close();
			GuideState.getInstance().stopGuidance();
		}
	}

	@Test
	public void gpsGuidanceOnARouteWithoutTurnsReachesItsEnd() throws Exception {
		RouteData r = loadRoute("天安门", "东单"); // one road: the arrival is its only manoeuvre
		assertEquals(1, r.routes.length);
		voice.said.removeAllElements();
		// Fix times are in ms from noon, and each fix advances them by 4 s.
		int time = 12 * 3600 * 1000;
		for (int k = 0; k < 5; k++, time += 4000) { // the start was chosen by hand: the GPS does not guide
			// The third argument takes a bearing in 1/1000 degree, 90000 being east. The fixes
			// step 50 units east, and the hand-chosen start keeps guidance off, so nothing is
			// said.
			AppConfig.navigator.locationService.onFix(r.points[0].x + k * 50, r.points[0].y, 90000, 1000, 5, time);
		}
		assertTrue(voice.said.isEmpty());
		GuideState.getInstance().startGuide(r.points[0], false); // from where the car is: guidance starts as it moves
		// The check below runs at the fix stamped 40 s after guidance was set up, which is the
		// eleventh fix of the drive.
		int moving = time + 40000;
		try {
			// the fixes as GpsMonitor hands them on: 10 m/s along the route, one each 4 s
			for (int i = 1; i < r.points.length; i++) {
				MapPoint a = r.points[i - 1], b = r.points[i];
				// Splits each stretch into steps of at most 40 m, 4 s apart, about 10 m/s; a 100 m
				// stretch gives 3 steps of 33 m.
				int steps = (int) (metres(a, b) / 40) + 1;
				for (int k = 0; k < steps; k++, time += 4000) {
					AppConfig.navigator.locationService.onFix(a.x + (b.x - a.x) * k / steps, a.y + (b.y - a.y) * k / steps,
							GeoMath.bearing(a, b), 1000, 5, time);
					if (time == moving) {
						assertTrue(GuideState.getInstance().isGpsGuiding());
						assertSame(map.guidanceMenu, map.menu);
					}
				}
			}
			for (int k = 0; k < 3; k++, time += 4000) {
				MapPoint e = r.points[r.points.length - 1];
				AppConfig.navigator.locationService.onFix(e.x, e.y, 90000, 1000, 5, time);
			}
			assertTrue("arrived: " + voice.said, voice.heard("w:gudend"));
		} finally {
			GuideState.getInstance().stopGuidance();
		}
	}

	@Test
	public void theFirstPromptOfARouteWithoutTurnsToldBeforeItIsReachedSaysItsDistance() throws Exception {
		loadRoute("天安门", "东单");
		VoiceGuidance v = AppConfig.navigator.voiceGuidance;
		v.currentPromptIndex = v.lastManoeuvreIndex = -1; // as guidance starts: no prompt and no manoeuvre reached
		v.currentPosition = null;
		voice.said.removeAllElements();
		v.announceNext();
		String said = (String) voice.said.lastElement();
		// The prompt must give a distance, in a word ending in eter such as Meter or Kilometer,
		// before Arrive, and must contain no meter_ word.
		assertTrue(said, said.startsWith("w:After;w:") && said.endsWith("eter;w:Arrive;") && said.indexOf("meter_") < 0);
	}

	@Test
	public void routeEndIsRecordedAsHistoryDestination() throws Exception {
		map.endGuidance();
		GuideState.getInstance().startGuide(place("天安门"), true);
		MapPoint end = place("王府井书店");
		synchronized (AppConfig.lock) {
			ScriptEngine.getInstance().navigatePay("北京", CoordCodec.encode(end.x, end.y), "王府井书店",
					"北京市东城区王府井大街218号", "010-65132842", "3600");
		}
		RouteData r = awaitRoute(null);
		assertTrue(metres(r.points[r.points.length - 1], end) < 2);
		// History is built as UTF-8 XML, and the destination's name must appear in it.
		String history = new String(HistoryDestinations.getInstance().buildXml(false), "utf-8");
		assertTrue(history, history.indexOf("王府井书店") > 0);
	}

	@Test
	public void routeFailuresAreTold() throws Exception {
		voice.said.removeAllElements();
		GuideState.getInstance().requestRoute(place("天安门"), new MapPoint[0]);
		// Asserted without waiting: with no further point, the failure is told before requestRoute
		// returns.
		assertTrue("one point is no route", voice.heard("w:rutcalcerror"));
		voice.said.removeAllElements();
		String port = AppConfig.routeMappingPort;
		// Binding port 0 takes a free port. Closing it leaves nothing listening there, so the
		// route request cannot connect.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		AppConfig.routeMappingPort = String.valueOf(closed.getLocalPort());
		closed.close();
		try {
			GuideState.getInstance().requestRoute(place("天安门"), new MapPoint[] { place("东单") });
			for (int i = 0; i < 100 && !voice.heard("w:rutcalcerror"); i++) {
				Thread.sleep(100);
			}
			assertTrue("no route server", voice.heard("w:rutcalcerror"));
		} finally {
			AppConfig.routeMappingPort = port;
		}
	}

	@Test
	public void bearingsSnappingAndCloseFixes() {
		MapPoint o = new MapPoint(11640000, 3990000);
		// Bearings are in 1/1000 degree: north 0, east 90000, south 180000, each within 0.5
		// degree.
		assertEquals(0, GeoMath.bearing(o, new MapPoint(11640000, 3991000)), 500);
		assertEquals(90000, GeoMath.bearing(o, new MapPoint(11641000, 3990000)), 500);
		assertEquals(180000, GeoMath.bearing(o, new MapPoint(11640000, 3989000)), 500);
		MapPoint[] line = { o, new MapPoint(11641000, 3990000) };
		RouteMatch m = GeoMath.snapToPath(new MapPoint(11640250, 3990010), 200, new PointF(1, 0), line, new MapPoint(), new PointF(), false);
		// The fix projects 250 units along a 1000-unit stretch, a fraction of 0.25.
		assertEquals(0.25f, m.fraction, 0.01f);
		// three fixes 0.2 s apart: the speed comes from the distance, no division by zero
		GeoMath g = new GeoMath();
		for (int i = 0; i < 3; i++) {
			// Timestamps 2 apart are 0.2 s in 1/10 s units, and x steps 10 units each time.
			g.updatePosition(11640000 + i * 10, 3990000, Integer.MAX_VALUE, 5, Integer.MAX_VALUE, 1000 + i * 2, 0);
		}
		RouteState s = new RouteState();
		g.queryInfo(0, s);
		assertTrue("cm/s " + s.groundSpeed, s.groundSpeed > 1000 && s.groundSpeed < 10000);
	}

	@Test
	public void distancesAreSpokenAsNumbers() throws Exception {
		VoiceGuidance v = AppConfig.navigator.voiceGuidance;
		Method words = VoiceGuidance.class.getDeclaredMethod("distanceToWords", new Class[] { int.class });
		words.setAccessible(true);
		// 7300 m becomes 7 point 3 kilometres.
		assertEquals("w:7;w:Point;w:3;w:Kilometer;", words.invoke(v, new Object[] { new Integer(7300) }));
		// 110 is spoken as the words for 100, 1 and 10.
		assertEquals("w:100;w:1;w:10;w:Kilometer;", words.invoke(v, new Object[] { new Integer(110000) }));
		// 296 m comes out rounded to 300.
		assertEquals("w:300;w:Meter;", words.invoke(v, new Object[] { new Integer(296) }));
	}
}
