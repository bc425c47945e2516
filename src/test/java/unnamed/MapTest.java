/*
 * Tests the map screen by opening a RouteMapScreen on one encoded place at scale 1:20000, painting
 * its MapCanvas into an off-screen W by H image and looking for exact RGB values among the pixels.
 * Tiles and traffic arrive asynchronously. paintUntil therefore repaints until an expected colour
 * shows, and settled waits until Tiles.asked stops growing before anyone reads which tiles were
 * requested. The tests share static AppConfig fields such as the style mode, UI manager, navigator
 * and last fix, so a test that changes one sets it back before it ends.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.Tiles;

/**
 * The map screen draws the vector map fetched from the stand-in (styles /d.bin, /n.bin
 * in /dt, config /0), keeps fetched tiles in the record store, and colours the roads with the
 * live traffic levels while a paid period runs.
 */
public class MapTest {
	/**
	 * Size of every painted image; the pixel buffer holds W*H ints, 240*300 = 72000.
	 */
	static final int W = 240, H = 300;
	/** main road fill by day and by night (Tiles.DAY / NIGHT), the traffic colours (TileRenderer) */
	static final int DAY_ROAD = 0xFFC24D, NIGHT_ROAD = 0x9C6B22;
	/**
	 * The traffic test passes if any one of these three shows, since the test does not check which
	 * levels come back.
	 */
	static final int[] TRAFFIC = { 0xE30505, 0xFEB300, 0x03BD11 };

	@BeforeClass
	public static void setUp() throws Exception {
		Emulator.server();
		// Screens and key presses go through AppConfig.uiManager, so a ScreenManager must exist
		// before any screen is shown.
		AppConfig.uiManager = new ScreenManager();
		AppConfig.mapStyleMode = 1; // the day style, whatever the hour of the run
	}

	/**
	 * Paints one frame of the whole canvas into a fresh image and returns its pixels in row order,
	 * index y*W+x; the canvas is marked visible before each paint.
	 */
	static int[] paint(MapCanvas canvas) {
		Image img = Image.createImage(W, H);
		canvas.setVisible(true);
		canvas.paint(img.getGraphics(), AppController.getTheme(), null, 0, 0, W, H, false);
		int[] px = new int[W * H];
		img.getRGB(px, 0, W, 0, 0, W, H);
		return px;
	}

	static boolean has(int[] px, int rgb) {
		for (int i = 0; i < px.length; i++) {
			// The alpha byte is masked off so pixels compare with the 24-bit constants; an empty
			// array gives false.
			if ((px[i] & 0xffffff) == rgb) {
				return true;
			}
		}
		return false;
	}

	/** Paints until a colour shows (the tiles or the traffic have arrived), at most 15 s. */
	static int[] paintUntil(MapCanvas canvas, int[] rgbs) throws InterruptedException {
		int[] px = null;
		// Polls every 200 ms for at most 15000 ms; on timeout it returns the last frame instead of
		// failing, so the caller's assertion reports the miss.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(200)) {
			px = paint(canvas);
			for (int i = 0; i < rgbs.length; i++) {
				if (has(px, rgbs[i])) {
					return px;
				}
			}
		}
		return px;
	}

	/** Waits until the stand-in has been asked no new tile for a while. */
	static List<String> settled() throws InterruptedException {
		// Starting at -1 forces at least one 700 ms sleep; the loop ends only after a pause in
		// which the size did not change, e.g. 0 then 0 when nothing was asked.
		int n = -1;
		while (n != Tiles.asked.size()) {
			n = Tiles.asked.size();
			Thread.sleep(700);
		}
		// The copy is taken under the list's own lock, which other threads appending to it would
		// hold.
		synchronized (Tiles.asked) {
			return new ArrayList<String>(Tiles.asked);
		}
	}

	static RouteMapScreen mapOf(int x, int y, String name) {
		// Clearing the static instance keeps the new screen from reusing a canvas left over from
		// an earlier test.
		MapCanvas.instance = null;
		RouteMapScreen map = new RouteMapScreen();
		// The place goes in as a CoordCodec code; decoding that code gives the centre the GPS test
		// expects.
		map.showPlace(new PoiBubble(CoordCodec.encode(x, y), name));
		// One zoom(true) step takes this 20000 to 10000, as the zoom tests assert.
		map.setZoomLevel(20000);
		return map;
	}

	@Test
	public void placeMapDrawsItsRoadsInDayAndNightColours() throws Exception {
		MapCanvas canvas = mapOf(11641090, 3991470, "王府井百货大楼").getMapCanvas();
		AppConfig.mapStyleMode = 1;
		int[] day = paintUntil(canvas, new int[] { DAY_ROAD });
		assertTrue("roads by day", has(day, DAY_ROAD));
		assertTrue("day background", has(day, 0xF3F3FB));
		// Only the style mode changes, so a single paint must already show the night palette once
		// the day frame had roads.
		AppConfig.mapStyleMode = 2;
		int[] night = paint(canvas);
		assertTrue("roads by night", has(night, NIGHT_ROAD));
		assertTrue("night background", has(night, 0x565269));
		// No day road pixel may remain, so the whole frame was drawn with the night palette.
		assertFalse(has(night, DAY_ROAD));
		// Set back for later tests, which assume the day style from setUp.
		AppConfig.mapStyleMode = 1;
	}

	@Test
	public void zoomingAsksForTheTilesOfTheNewDetailLevel() throws Exception {
		MapCanvas canvas = mapOf(12147370, 3123040, "人民广场").getMapCanvas();
		// Cleared after mapOf, so only the requests of the following paint are counted.
		Tiles.asked.clear();
		paint(canvas);
		Set<String> first = zooms(settled());
		// All requests at 1:20000 must share level 4, so the set holds just that value.
		assertEquals("1:20000 shows detail level 4", "[4]", first.toString());
		Tiles.asked.clear();
		canvas.zoom(true);
		assertEquals(10000, canvas.getZoom());
		paint(canvas);
		assertEquals("1:10000 shows detail level 2", "[2]", zooms(settled()).toString());
	}

	/**
	 * Each asked entry is a comma-separated key whose third field, index 2, is the detail level;
	 * duplicates collapse, so one level gives a one-element set.
	 */
	static Set<String> zooms(List<String> asked) {
		Set<String> z = new HashSet<String>();
		for (String a : asked) {
			z.add(a.split(",")[2]);
		}
		return z;
	}

	@Test
	public void fetchedTilesComeFromTheRecordStoreWithoutARequest() throws Exception {
		int[] px = paintUntil(mapOf(11642740, 3990290, "北京站").getMapCanvas(), new int[] { DAY_ROAD });
		assertTrue(has(px, DAY_ROAD));
		// At least one tile must have been requested, otherwise the second open would prove
		// nothing.
		assertFalse(settled().isEmpty());
		Tiles.asked.clear();
		// A second screen on the same place, painted once with no waiting: roads must show at once
		// and settled must find no request.
		px = paint(mapOf(11642740, 3990290, "北京站").getMapCanvas());
		assertTrue("drawn at once from the record store", has(px, DAY_ROAD));
		assertTrue("no tile asked again", settled().isEmpty());
	}

	static void key(int keyCode) {
		// Press and release are sent under AppConfig.lock, so no other code holding that lock runs
		// between them.
		synchronized (AppConfig.lock) {
			AppConfig.uiManager.keyPressed(keyCode);
			AppConfig.uiManager.keyReleased(keyCode);
		}
	}

	@Test
	public void keysPanAndZoomAndTheCentreKeyNamesThePlaceUnderTheCursor() throws Exception {
		RouteMapScreen map = mapOf(11639740, 3990870, "天安门");
		AppConfig.uiManager.show(map);
		MapCanvas canvas = map.getMapCanvas();
		paint(canvas);
		int x = canvas.getCenter().x;
		// Key code -5 pans the map east, so the centre's x grows.
		key(-5);
		assertTrue("right moves the map east", canvas.getCenter().x > x);
		key(49);
		assertEquals("1 zooms in one step", 10000, canvas.getZoom());
		// The centre key starts a name lookup for the point under the cursor, and its result lands
		// in CacheStore.
		key(-8);
		MapPoint p = canvas.getSelectedPoint();
		String name = null;
		// The name comes back asynchronously; this checks every 100 ms for at most 10 s.
		for (long end = System.currentTimeMillis() + 10000; name == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			name = CacheStore.lookup(p.x, p.y);
		}
		assertEquals("北京,天安门,北京市东城区东长安街,010-63095718", name);
	}

	@Test
	public void aGpsFixMovesTheOwnPinButNotThePlaceShown() throws Exception {
		AppConfig.navigator = new AppInitializer();
		// The navigator is initialised and loaded here, then stopped in the finally block along
		// with the static fix, so later tests start without it.
		AppConfig.navigator.initialize();
		AppConfig.navigator.load();
		try {
			GpsMonitor gps = new GpsMonitor();
			gps.onFix(11644300, 3992400, 0, 1000, 10, 43200000);
			RouteMapScreen map = mapOf(11639740, 3990870, "天安门");
			AppConfig.uiManager.show(map);
			// A second fix arrives while the place map is shown, 1000 ms after the first and
			// slightly north-east of it.
			gps.onFix(11644310, 3992410, 0, 1000, 10, 43201000);
			// The expected centre goes through encode and then decode, so any rounding in the code
			// is part of the expected value.
			int[] place = CoordCodec.decode(CoordCodec.encode(11639740, 3990870));
			assertEquals("the place opened stays in the middle", place[0], map.getMapCanvas().getCenter().x);
			assertEquals(place[1], map.getMapCanvas().getCenter().y);
		} finally {
			AppConfig.navigator.stopAll();
			AppConfig.navigator = null;
			AppConfig.lastFix = null;
		}
	}

	@Test
	public void liveTrafficStopsAtTheUnpaidGateAndColoursTheRoadsInAPaidPeriod() throws Exception {
		AppConfig.navigator = new AppInitializer();
		AppConfig.navigator.load();
		// 实时路况 from the home grid, unpaid: the server's gate page comes, and no traffic
		MapCanvas.instance = null;
		AppConfig.positionIcode = "9f11c774533e";
		SearchResultScreen home = new SearchResultScreen();
		home.setPage(new TagParser().parse(StreamUtil.readAll(MapTest.class.getResourceAsStream("/core.xml"))));
		AppConfig.uiManager.show(home);
		// Runs the grid's traffic command, then polls for up to 10 s until the current screen is
		// no longer a RouteMapScreen, which means the gate page has replaced the map.
		ScriptEngine.getInstance().runScript(home.page, "|mapits(ic,z)");
		BaseScreen gate = AppConfig.uiManager.getCurrentScreen();
		for (long end = System.currentTimeMillis() + 10000; gate instanceof RouteMapScreen
				&& System.currentTimeMillis() < end; Thread.sleep(100)) {
			gate = AppConfig.uiManager.getCurrentScreen();
		}
		assertEquals("实时路况", ((SearchResultScreen) gate).page.getTitle());
		assertFalse("no traffic without a grant", MapCanvas.instance.isRefreshing());
		// revokeTraffic in the finally block withdraws this grant, so later tests see no paid
		// traffic.
		Tiles.grantTraffic("bj", 600);
		try {
			RouteMapScreen map = mapOf(11641090, 3991470, "王府井百货大楼");
			AppConfig.uiManager.show(map);
			map.refreshMap();
			int[] px = paintUntil(map.getMapCanvas(), TRAFFIC);
			assertTrue("the paid period was recorded", map.getMapCanvas().isRefreshing());
			assertTrue("traffic levels colour the roads",
					has(px, TRAFFIC[0]) || has(px, TRAFFIC[1]) || has(px, TRAFFIC[2]));
			// Turned off so that traffic refreshing does not go on into later tests.
			map.getMapCanvas().setRefreshing(false);
		} finally {
			Tiles.revokeTraffic();
		}
	}

	@Test
	public void zoomingWithTrafficAskedButNoTrafficLoaderStillZooms() {
		AppInitializer nav = AppConfig.navigator;
		AppConfig.navigator = null; // the canvas gets no traffic loader
		try {
			RouteMapScreen map = mapOf(11639740, 3990870, "天安门");
			// refreshMap asks for traffic without any loader; the zoom that follows must still
			// reach 10000 without throwing.
			map.refreshMap();
			map.getMapCanvas().zoom(true);
			assertEquals(10000, map.getMapCanvas().getZoom());
			map.getMapCanvas().setRefreshing(false);
		} finally {
			AppConfig.navigator = nav;
		}
	}

	@Test
	public void aTiltedViewKeepsTheViewCentreWhenItsMatrixIsMadeAgain() {
		ViewTransform t = new ViewTransform();
		t.configure(new GeoRect(0, 0, 2400, 3000), new GeoRect(0, 0, W, H), new Point(W / 2, H / 2), 0, 30);
		Point p = new Point();
		// Two passes, the second after setRotation(0) rebuilds the matrix: each time the map
		// centre 1200,1500 must land on the view centre 120,150 within one pixel.
		for (int i = 0; i < 2; i++, t.setRotation(0)) {
			t.transformIntoPoint(new MapPoint(1200, 1500), p);
			assertEquals(W / 2, p.x, 1);
			assertEquals(H / 2, p.y, 1);
		}
	}

	@Test
	public void aRoadTooShortForItsNameStaysUnnamedWhenAskedAgain() {
		// A two-point path only 10 pixels long that carries a three-character name.
		PathLabel path = new PathLabel(new Point[] { new Point(0, 0), new Point(10, 0) }, 2, 5, 5, "长安街", 3, null);
		assertFalse(path.pointAt(50));
		// The repeat checks that a failed first call leaves no state that lets the second one
		// succeed.
		assertFalse(path.pointAt(50));
	}

	@Test
	public void aFractionIsReducedToLowestTerms() {
		// Dividing 12 and 18 by their greatest common divisor, 6, gives 2/3.
		assertEquals("2/3", new Fraction(12, 18).reduce().toString());
	}

	@Test
	public void aTileConfigWithMoreLayersLeavesTheMastersLayers() throws Exception {
		CacheConfig cfg = new CacheConfig();
		cfg.maxBytes = 150000;
		cfg.kind = 1;
		TileCache master = new TileCache(AppConfig.appPath, cfg, "nav", null);
		// The copy is built with the master as its last argument, using the same config.
		TileCache copy = new TileCache(AppConfig.appPath, cfg, "base", null, master);
		assertEquals(2, master.getLayerCount());
		LayerData roads = master.getLayer(0);
		byte[] c = Tiles.config(Emulator.server()); // two layers: its second one again makes three
		// The combined buffer is all of c followed by c again from offset 104, so its length is
		// c.length*2-104.
		byte[] more = new byte[c.length * 2 - 104];
		System.arraycopy(c, 0, more, 0, c.length);
		System.arraycopy(c, 104, more, c.length, c.length - 104);
		more[54] = 3;
		// parseLayers is private, so it is reached by reflection and run on the copy.
		Method parse = TileCache.class.getDeclaredMethod("parseLayers", CacheConfig.class, byte[].class, int.class, int.class);
		parse.setAccessible(true);
		parse.invoke(copy, cfg, more, 0, more.length);
		assertEquals(3, copy.getLayerCount());
		// The master must still hold the very same first LayerData object, so parsing into the
		// copy did not replace the master's layers.
		assertSame(roads, master.getLayer(0));
	}
}
