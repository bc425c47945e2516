/*
 * Tests the markup parser on bundled and inline pages, the favourites and history-destination
 * stores kept in Storage, and a place name filled in from a geo query. Dialogs takes the screen
 * manager's place and records the last dialog instead of showing it. Changes that ask for
 * confirmation take effect only after ok() answers for them. Before each test both stores are
 * removed and their singletons cleared. The tests clear the singletons again in the same way to
 * show that a change reached the record store.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Markup pages, favourites, history destinations and place names. */
public class PagesAndPlacesTest {

	/** The screen host, minus the screens: keeps the last dialog and its listener. */
	static class Dialogs extends ScreenManager {
		String title;
		Vector lines;
		/**
		 * Stays null after a list alert, which has nothing to answer.
		 */
		ActionListener listener;

		public void showListAlert(String title, Vector items) {
			this.title = title;
			this.lines = items;
			this.listener = null;
		}

		public void showConfirm(String title, ActionListener l, Vector items) {
			this.title = title;
			this.lines = items;
			this.listener = l;
		}

		public void showAlert(String ok, String cancel, ActionListener l, javax.microedition.lcdui.AlertType type, String text) {
			// The text of a plain alert is kept in title, the only field the tests read.
			this.title = text;
			this.listener = l;
		}

		public void reloadCurrent() {
		}

		/** Presses OK on the confirmation shown. */
		void ok() {
			// Fails the test if the last dialog had no listener to answer.
			assertNotNull("no confirmation shown", listener);
			listener.onCommand(AlertDialog.okCommand);
		}
	}

	static Dialogs ui;

	@BeforeClass
	public static void setUp() throws Exception {
		Emulator.server();
		Emulator.resources();
		ui = new Dialogs();
		AppConfig.uiManager = ui;
	}

	@Before
	public void emptyStores() throws Exception {
		// The keys are deleted before the singletons are cleared, so the next getInstance() finds
		// nothing stored.
		Storage.getInstance().remove("favoritelist");
		Storage.getInstance().remove("historydestlist");
		reopen(FavoritesStore.class);
		reopen(HistoryDestinations.class);
	}

	/** Forgets the singleton, so that the next getInstance() reads the record store again. */
	private static void reopen(Class c) throws Exception {
		// Relies on each store class keeping its singleton in a static field named instance.
		Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static ScreenModel bundled(String name) {
		return new TagParser().parse(StreamUtil.readAll(PagesAndPlacesTest.class.getResourceAsStream(name)));
	}

	private static String command(ScreenModel page, String id) {
		DetailCommand c = (DetailCommand) page.getCommandTable().get(id);
		assertNotNull(id, c);
		// A command is given by a fun script or a call script; the fun script wins when both are
		// present.
		return c.getFunScript() != null ? c.getFunScript() : c.getCallScript();
	}

	@Test
	public void theStatementAndHomePagesParseIntoTheirCommandsMenuAndGrid() {
		ScreenModel statement = bundled("/statement.xml");
		assertNotNull(statement);
		assertEquals("|continueload()", command(statement, "ok"));
		assertEquals("|nevershow()", command(statement, "ns"));
		assertEquals("|exit()", command(statement, "ex"));
		Menu keys = statement.getMenu();
		assertEquals("同意", keys.getCenterKey().getLabel());
		assertEquals("退出", keys.getRightKey().getLabel());
		assertEquals(4, statement.getComponents().size());

		ScreenModel home = bundled("/core.xml");
		assertNotNull(home);
		assertEquals("1.1.1", home.getSubtitle());
		assertEquals("畅易行", home.getTitle());
		MenuScreen grid = (MenuScreen) home.getComponents().elementAt(0);
		assertEquals(12, grid.getItems().size());
		// Matched item by item in grid order, with each item's name used as the command id.
		String[] gridCommands = { "/ls/home", "|favorite.do()", "|historydest.do()", "|roundsearch.xml", "|map()", "|mapits(ic,z)",
				"|mapbyguide()", "|geophoto(dir,p,pc,si)", "/ls/vas", "|systemset()", "|ota", "|exit()" };
		for (int i = 0; i < gridCommands.length; i++) {
			assertEquals(gridCommands[i], command(home, ((MenuItem) grid.getItems().elementAt(i)).getName()));
		}
		assertEquals("退出", home.getMenu().getRightKey().getLabel());

		// A kept home page with no grid makes loadConfig false; the key is removed afterwards so
		// later tests do not read it.
		Storage.getInstance().put("homepage", "<jg><title>t</title></jg>".getBytes()); // a kept home page without its grid
		assertFalse(new HomeScreen().loadConfig());
		Storage.getInstance().remove("homepage");
	}

	@Test
	public void aFavouriteWithALongAddressIsKeptSetOnTopAndDeleted() throws Exception {
		String address = "北京市东城区王府井大街二百五十五号王府井百货大楼北馆七层东侧电梯旁边的服务台对面的小门进去左转";
		FavoritesStore.getInstance().add(new FavoriteItem("北京", "9510c5653c3e", "天安门", "北京市东城区东长安街", ""));
		FavoritesStore.getInstance().add(new FavoriteItem("北京", "9b10c54b143e", "王府井百货大楼", address, "010-65126677"));
		// Adding shows a list alert with the favourites title.
		assertEquals("我的收藏", ui.title);

		// Reopening reads both entries back from the record store.
		reopen(FavoritesStore.class);
		FavoritesStore store = FavoritesStore.getInstance();
		assertEquals(2, store.getCount());
		ScreenModel page = new TagParser().parse(store.buildMainXml(false, false));
		assertNotNull(page);
		assertEquals("我的收藏", page.getTitle());
		assertEquals(2, page.getComponents().size());

		store.setTopById("0");
		// The move to the top is applied only here; afterwards the entry added first is the last
		// element and is marked top.
		ui.ok();
		reopen(FavoritesStore.class);
		assertTrue(((FavoriteItem) FavoritesStore.accessItems(FavoritesStore.getInstance()).lastElement()).isTop());
		assertEquals("天安门", ((FavoriteItem) FavoritesStore.accessItems(FavoritesStore.getInstance()).lastElement()).getName());

		// After the reorder, id 0 names the other entry: deleting it leaves 天安门, so ids follow the
		// current position, not the order of adding.
		FavoritesStore.getInstance().deleteById("0");
		ui.ok();
		reopen(FavoritesStore.class);
		assertEquals(1, FavoritesStore.getInstance().getCount());
		assertEquals("天安门", ((FavoriteItem) FavoritesStore.accessItems(FavoritesStore.getInstance()).elementAt(0)).getName());
	}

	@Test
	public void theTwentyFirstFavouriteIsOnlyTakenInPlaceOfTheFirst() {
		FavoritesStore store = FavoritesStore.getInstance();
		for (int i = 0; i < 20; i++) {
			store.add(new FavoriteItem("北京", "9510c5653c3e", "地点" + i, "", ""));
		}
		FavoriteItem extra = new FavoriteItem("北京", "9b10c14bf43e", "北海公园", "北京市西城区文津街1号", "");
		// as |favo does it
		if (store.getCount() == 20) {
			// At 20 entries the newcomer waits for confirmation: before ok() the count is 20 and
			// it is absent, and afterwards it has replaced 地点0.
			store.addInPlaceOfFirst(extra);
		} else {
			store.add(extra);
		}
		assertEquals(20, store.getCount());
		assertFalse(FavoritesStore.accessItems(store).contains(extra));
		ui.ok();
		assertEquals(20, store.getCount());
		assertTrue(FavoritesStore.accessItems(store).contains(extra));
		assertFalse(FavoritesStore.accessItems(store).contains(new FavoriteItem("北京", "9510c5653c3e", "地点0", "", "")));
	}

	@Test
	public void theGuideModeFavouritesPageHasAWholeMenu() {
		FavoritesStore.getInstance().add(new FavoriteItem("北京", "9510c5653c3e", "天安门", "", ""));
		// Guide mode is shared singleton state, so it is switched off again in the finally block.
		GuideState.getInstance().setActive(true);
		try {
			assertNotNull(new TagParser().parse(FavoritesStore.getInstance().buildMainXml(false, true)));
		} finally {
			GuideState.getInstance().setActive(false);
		}
	}

	@Test
	public void aHistoryDestinationIsRecordedAndDeleted() throws Exception {
		HistoryDestinations.getInstance().addEntry(new FavoriteItem("北京", "9510c5653c3e", "天安门", "北京市东城区东长安街", ""));
		HistoryDestinations.getInstance().addEntry(new FavoriteItem("北京", "9b10c14bf43e", "北海公园", "北京市西城区文津街1号北海公园东门往北走到头再往西的停车场旁边", ""));
		reopen(HistoryDestinations.class);
		assertEquals(2, HistoryDestinations.getInstance().size());
		ScreenModel page = new TagParser().parse(HistoryDestinations.getInstance().buildXml(false));
		assertEquals("历史目的地", page.getTitle());
		assertEquals(2, page.getComponents().size());

		// Removes the second entry, once the confirmation is answered.
		HistoryDestinations.getInstance().deleteById("1");
		ui.ok();
		reopen(HistoryDestinations.class);
		assertEquals(1, HistoryDestinations.getInstance().size());
		String xml = new String(HistoryDestinations.getInstance().buildXml(false), "utf-8");
		// Checked as text: the kept name appears after the leading markup, and the deleted one is
		// absent.
		assertTrue(xml.indexOf("天安门") > 0);
		assertTrue(xml.indexOf("北海公园") < 0);
	}

	@Test
	public void aPlaceNameIsFilledFromTheGeoQuery() throws Exception {
		TagParser parser = new TagParser();
		// The encoded centre is set before parsing, so the page's geo query is about that point.
		parser.setIcode(CoordCodec.encode(11639750, 3990880));
		ScreenModel page = parser.parse(StreamUtil.readAll(getClass().getResourceAsStream("/roundsearch.xml")));
		assertNotNull(page);
		TextBlock centre = (TextBlock) page.getComponents().elementAt(0);
		// The name arrives asynchronously; this waits 50 ms at a time, at most 200 times (10 s).
		for (int i = 0; i < 200 && centre.getText().indexOf("天安门") < 0; i++) {
			Thread.sleep(50);
		}
		assertEquals("中心点：天安门", centre.getText());
	}

	@Test
	public void aPageWithBareInputsAndTabsStillParses() throws Exception {
		ScreenModel page = new TagParser().parse(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jg ver=\"1.1.1\" cache=\"false\">"
				+ "<var id=\"kw\" val=\"故宫\"/><m id=\"b\" text=\"后退\" fun=\"|back()\"/><mb vm=\"b\"/><title>t</title>"
				+ "<input lab=\"关键字\" var=\"kw\"/><tb><pm t=\"一\"><f>甲</f></pm></tb><im/><im onh=\"b\"/></jg>").getBytes());
		assertNotNull(page);
		assertFalse(page.isEnabled());
		assertEquals("故宫", ((PageVariable) page.getItemTable().get("kw")).value);
		assertEquals(4, page.getComponents().size());
		// The two images without src add no null entries, so four components remain.
		assertFalse(page.getComponents().contains(null)); // images without src
		ScriptEngine.getInstance().runScript(page, "|save(kw)");
		// |save stores the variable's value in Storage as UTF-8, under the variable's own id.
		assertEquals("故宫", new String(Storage.getInstance().get("kw"), "utf-8"));
		ScriptEngine.getInstance().runScript(page, "|set(kw,'')"); // as 全部地点 of the nearby search
		assertEquals("", ((PageVariable) page.getItemTable().get("kw")).value);
	}
}
