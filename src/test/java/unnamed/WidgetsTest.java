package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The widget toolkit and the screen host, driven with the keys the canvas passes on. */
public class WidgetsTest {

	/** Records the commands and grid selections that reach it. */
	static class Recorder implements ActionListener, SelectionListener {
		final Vector seen = new Vector();

		/**
		 * notifyAll wakes await() after each new entry.
		 */
		public synchronized void onCommand(Command command) {
			seen.addElement(command);
			notifyAll();
		}

		public synchronized void onSelect(MenuItem item) {
			seen.addElement(item.getName());
			notifyAll();
		}

		synchronized Object last() {
			return seen.isEmpty() ? null : seen.lastElement();
		}

		/**
		 * Waits at most 5 s and then returns the last entry even if count was not reached; the
		 * caller's assert reports it.
		 */
		synchronized Object await(int count) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (seen.size() < count && System.currentTimeMillis() < end) {
				wait(100);
			}
			return last();
		}
	}

	static ScreenManager host;
	Recorder recorder;

	@BeforeClass
	public static void setUpEmulator() {
		Emulator.init();
	}

	@Before
	public void setUp() {
		host = new ScreenManager();
		AppConfig.uiManager = host;
		recorder = new Recorder();
	}

	private static void key(int keyCode) {
		// Held like the canvas's key thread holds it, so keys do not interleave with painting.
		synchronized (AppConfig.lock) {
			host.keyPressed(keyCode);
			host.keyReleased(keyCode);
		}
	}

	@Test
	public void softKeysReachTheListenerWithTheirCommand() {
		Menu menu = new Menu(recorder);
		Command left = new Command("搜索");
		Command center = new Command("确定");
		Command right = new Command("后退");
		menu.getItems().addItem(left);
		menu.setCenterKey(center);
		menu.setRightKey(right);
		host.setMenu(menu);

		// -21, -8 and -22 are the host's left, centre and right soft keys.
		key(-21);
		assertSame(left, recorder.last());
		key(-8);
		assertSame(center, recorder.last());
		key(-22);
		assertSame(right, recorder.last());

		center.setEnabled(false);
		key(-8);
		// 3 entries: the disabled centre command was not recorded.
		assertEquals("a disabled command does not run", 3, recorder.seen.size());
	}

	@Test
	public void keysFromTheCanvasReachTheMenu() throws Exception {
		Menu menu = new Menu(recorder);
		Command right = new Command("后退");
		menu.setRightKey(right);
		host.setMenu(menu);
		// the phone's right soft key (-7) goes through the canvas's key thread
		host.canvas.keyPressed(-7);
		host.canvas.keyReleased(-7);
		assertSame(right, recorder.await(1));
		// a release whose press the phone's text editor took (its OK/Cancel) is no key of the page
		host.canvas.keyReleased(-7);
		Thread.sleep(300);
		assertEquals(1, recorder.seen.size());
	}

	@Test
	public void moreListOpensASubmenu() {
		Menu menu = new Menu(recorder);
		Command map = new Command("地图");
		Command group = new Command("更多查询");
		Command nearby = new Command("周边");
		Command bus = new Command("公交");
		group.addChild(nearby);
		group.addChild(bus);
		menu.getItems().addItem(map);
		menu.getItems().addItem(group);
		host.setMenu(menu);

		key(-21);
		// Two or more commands on the left key open a list; nothing runs yet.
		assertTrue("two commands: the left key opens the 更多 list", menu.isExpanded());
		assertEquals(0, recorder.seen.size());
		// Key codes used below: -6 down, -5 right, -1 up, -2 left.
		key(-6); // down to the group
		key(-5); // right opens its submenu
		key(-6); // down to 公交
		key(-8);
		assertSame(bus, recorder.last());
		assertFalse("choosing closes the list", menu.isExpanded());

		key(-21);
		key(-22);
		assertFalse("the right key closes the list", menu.isExpanded());
		// Closing with the right key records nothing.
		assertEquals(1, recorder.seen.size());

		Command traffic = new Command("路况");
		menu.getItems().addItem(traffic);
		key(-21);
		// The list reads its commands when opened, so the one added later is there; up from the
		// first entry wraps to the last.
		key(-1); // up wraps to the command added after the list was shown
		key(-8);
		assertSame(traffic, recorder.last());
	}

	/**
	 * The timeout catches an endless search for an enabled entry.
	 */
	@Test(timeout = 5000)
	public void listOfDisabledCommandsDoesNotHang() {
		Menu menu = new Menu(recorder);
		Command a = new Command("甲");
		Command b = new Command("乙");
		menu.getItems().addItem(a);
		menu.getItems().addItem(b);
		a.setEnabled(false);
		b.setEnabled(false);
		host.setMenu(menu);
		key(-21);
		key(-6);
		key(-1);
		assertTrue(menu.isExpanded());
	}

	@Test
	public void textBlockWrapsALongChineseLineWithinItsWidth() {
		String text = "畅易行为您提供实时路况、路线规划、语音导航和周边搜索等服务，请在室外空阔地静候定位。";
		TextBlock block = new TextBlock(text);
		Theme theme = AppController.getTheme();
		int width = 100;
		int[] size = block.getPreferredComponentSize(theme, width, 320);
		Font font = theme.getSmallFont();
		assertTrue(size[0] <= width);
		String[] lines = block.getLines(40);
		StringBuffer joined = new StringBuffer();
		int count = 0;
		// getLines may pad its array with nulls, so the loop stops at the first one.
		for (int i = 0; i < lines.length && lines[i] != null; i++) {
			assertTrue("line " + i + " too wide", font.stringWidth(lines[i]) <= width);
			joined.append(lines[i]);
			count++;
		}
		assertTrue(count > 1);
		assertEquals("no character lost", text, joined.toString());
		// Each line takes the font height plus 2 px.
		assertEquals(count * (font.getHeight() + 2), size[1]);

		String words = "Beijing Shanghai Guangzhou Shenzhen";
		// The width fits "Guangzhou Shenzhen" exactly; breaks fall at spaces and drop them, so
		// lines are rejoined with one space.
		lines = TextBlock.wrapText(font, words, font.stringWidth("Guangzhou Shenzhen"), 0);
		assertTrue(lines.length > 1);
		StringBuffer rejoined = new StringBuffer(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			rejoined.append(' ').append(lines[i]);
		}
		assertEquals("lines break between words", words, rejoined.toString());
	}

	/** Keeps where, and within what clip, it was painted. */
	static class Probe extends Widget {
		int top = -1;
		int clipHeight;

		protected void paintContents(Graphics g, Theme theme, int width, int height, boolean pressed) {
			top = g.getTranslateY();
			clipHeight = g.getClipHeight();
		}

		protected int[] computePreferredSize(Theme theme, int maxWidth, int maxHeight) {
			return new int[] { maxWidth, 10 };
		}
	}

	@Test
	public void anOpenFormPaintsItsChildrenBelowItsTextWithinTheirBounds() {
		ExpandableRow form = new ExpandableRow("使用帮助", null, null, null, 0);
		Probe child = new Probe();
		form.addChild(child);
		form.setVisible(true);
		form.onShow();
		Theme theme = AppController.getTheme();
		int[] size = form.getPreferredComponentSize(theme, 240, 320);
		form.paint(Image.createImage(240, 320).getGraphics(), theme, host, 0, 0, 240, size[1], false);
		// the title's one line starts 4 below the top
		assertTrue("child at " + child.top, child.top >= 4 + theme.getSmallFont().getHeight() + 2);
		// Probe asks for 10 px, so its clip is 10 high.
		assertEquals("clipped to its own height", 10, child.clipHeight);
	}

	@Test
	public void pagingDownAListOfTextsScrollsIt() {
		ItemListView list = new ItemListView();
		for (int i = 0; i < 20; i++) {
			list.addItem(new TextBlock("第" + i + "段"));
		}
		host.append(list);
		host.focusItem(0);
		Image screen = Image.createImage(host.getCanvasWidth(), host.getCanvasHeight());
		host.canvas.paintScreen(screen.getGraphics());
		Widget middle = list.getItem(8);
		int top = middle.getY();
		// Down needs a fresh paint before the moved position can be read.
		key(-6);
		host.canvas.paintScreen(screen.getGraphics());
		assertTrue(middle.getY() + " not above " + top, middle.getY() < top);
	}

	@Test
	public void gridMovesItsSelectionWithTheArrowKeys() {
		MenuScreen grid = new MenuScreen("b");
		String[] names = { "a", "b", "c", "d", "e", "f" };
		for (int i = 0; i < names.length; i++) {
			grid.addItem(new MenuItem("项目" + names[i], null, null, names[i], null, null), names[i]);
		}
		grid.setSelectionListener(recorder);
		host.append(grid);
		host.focusItem(0);
		Image screen = Image.createImage(host.getCanvasWidth(), host.getCanvasHeight());
		host.canvas.paintScreen(screen.getGraphics());
		// The first paint reports the default item "b" to the listener.
		assertEquals("the grid starts on its df item", "b", recorder.last());

		// The moves show two columns: down from b (1) gives d (3), and up twice from d wraps to f
		// in the bottom row.
		key(-6);
		assertEquals("d", recorder.last());
		key(-2);
		assertEquals("c", recorder.last());
		key(-5);
		assertEquals("d", recorder.last());
		key(-1);
		key(-1);
		assertEquals("up from the top row wraps to the bottom", "f", recorder.last());
	}

	@Test
	public void alertOkAndCancelReachTheirListeners() {
		Vector lines = new Vector();
		lines.addElement(new TextBlock("是否删除？"));
		host.showConfirm("我的收藏", recorder, lines);
		key(-8);
		assertSame(AlertDialog.okCommand, recorder.last());

		host.showConfirm("我的收藏", recorder, lines);
		key(-22);
		assertSame(AlertDialog.cancelCommand, recorder.last());
	}

	@Test
	public void alertWithoutListenerReturnsToTheScreen() {
		BaseScreen page = new BaseScreen();
		host.show(page);
		host.showAlert(null, null, null, AlertType.ERROR, "网络连接失败");
		// An error alert is titled 错误 and adds 2 widgets.
		assertEquals("错误", host.getTitle());
		assertEquals(2, host.getWidgetCount());
		key(-8);
		assertSame(page, host.getCurrentScreen());
		// Dismissing restores the page, its default title and its empty widget list.
		assertEquals("畅易行", host.getTitle());
		assertEquals(0, host.getWidgetCount());
	}

	@Test
	public void gpsIndicatorExistsOnceTheHostIsUp() {
		assertNotNull(AppConfig.gpsIndicator);
		AppConfig.gpsIndicator.setState((byte) 4);
		assertEquals(4, AppConfig.gpsIndicator.getState());
		// The state is reset to -1 so later tests do not see 4.
		AppConfig.gpsIndicator.setState((byte) -1);
	}
}
