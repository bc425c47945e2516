/*
 * Drives the geo photo album on the emulator. Each test writes GeoJpeg photos into a fresh
 * temporary JSR-75 root, opens the album through the home page's script as a key press would, and
 * inspects the MenuItems the screen lists. Place names come from the StandIn server later;
 * answered polls the screen's private request field until it clears. Host replaces the real screen
 * host, so request screens are only counted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Geo photos 位置照片, opened from the home page's |geophoto(dir,p,pc,si). */
public class GeoPhotoTest {

    /** The screen host; counts the request screens shown instead of showing them. */
    static class Host extends ScreenManager {
        /**
         * Counts request screens that would have been shown; the last test compares it before and
         * after a press.
         */
        int messages;

        public void showMessage(HttpRequest request) {
            messages++;
        }
    }

    static Host ui;
    /**
     * Expected in the item text of a photo the StandIn server gives no place name for.
     */
    static final String LOADING = "\u6b63\u5728\u83b7\u53d6\u4f4d\u7f6e\u63cf\u8ff0";

    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private File album;

    @BeforeClass
    public static void setUp() throws Exception {
        // Starts the StandIn server once per JVM and points the server hosts at it before any
        // screen asks for names.
        Emulator.server();
        Emulator.resources();
        ui = new Host();
        AppConfig.uiManager = ui;
    }

    @Before
    public void album() {
        // TemporaryFolder gives each test a new root, so the file system is registered again
        // before every test.
        Emulator.files(root.getRoot());
        album = new File(root.getRoot(), "c:/DCIM/100MSDCF");
        album.mkdirs();
    }

    private void photo(String name, boolean tagged, int lon, int lat) throws IOException {
        GeoJpeg.write(new File(album, name), GeoJpeg.make(tagged, lon, lat, Color.GRAY));
    }

    /** Shows the home page and runs its 位置照片 entry, as the home grid does. */
    private GeoPhotoScreen open() {
        synchronized (AppConfig.lock) { // as a key does: place names answered meanwhile wait
            SearchResultScreen home = new SearchResultScreen();
            home.setPage(new TagParser().parse(StreamUtil.readAll(getClass().getResourceAsStream("/core.xml"))));
            ui.show(home);
            ScriptEngine.getInstance().runScript(home.page, "|geophoto(dir,p,pc,si)");
            return (GeoPhotoScreen) ui.getCurrentScreen();
        }
    }

    private static Vector photos(GeoPhotoScreen screen) {
        Vector photos = new Vector();
        for (int i = 0; i < screen.page.getComponents().size(); i++) {
            Object w = screen.page.getComponents().elementAt(i);
            // Photo items are told apart from paging and other items by their text starting with
            // DSC.
            if (w instanceof MenuItem && ((MenuItem) w).getText().startsWith("DSC")) {
                photos.addElement(w);
            }
        }
        return photos;
    }

    private static MenuItem item(GeoPhotoScreen screen, String text) {
        for (int i = 0; i < screen.page.getComponents().size(); i++) {
            Object w = screen.page.getComponents().elementAt(i);
            if (w instanceof MenuItem && text.equals(((MenuItem) w).getText())) {
                return (MenuItem) w;
            }
        }
        return null;
    }

    /** Waits until the screen's request for place names is answered. */
    private static void answered(GeoPhotoScreen screen) throws Exception {
        // The field is private, so it is read by reflection. It turns null once the answer has
        // come, and the loop gives up after 100 polls of 100 ms.
        Field request = GeoPhotoScreen.class.getDeclaredField("request");
        request.setAccessible(true);
        for (int i = 0; i < 100 && request.get(screen) != null; i++) {
            Thread.sleep(100);
        }
        assertNull("no answer from /jg/bgeo/query", request.get(screen));
    }

    private static String text(Vector photos, String file) {
        for (int i = 0; i < photos.size(); i++) {
            MenuItem item = (MenuItem) photos.elementAt(i);
            if (item.getText().startsWith(file)) {
                // Joins text and name, so one string carries both the shown text and the
                // set(ic,...) script searched for below.
                return item.getText() + " " + item.getName();
            }
        }
        return null;
    }

    @Test
    public void theTaggedPhotosAreListedWithTheirPositionsAndPlaceNames() throws Exception {
        photo("DSC00001.JPG", true, 11639750, 3990880);
        photo("DSC00002.JPG", true, 11641080, 3991460);
        photo("DSC00003.JPG", false, 0, 0);
        byte[] noFix = GeoJpeg.make(true, 0, 0, Color.GRAY);
        // 12 bytes of SOI and APP1 header come before the TIFF block. Its GPS IFD at 80 puts the
        // low tag bytes of its second and fourth entries at 94+13 = 107 and 94+37 = 131, and any
        // change to GeoJpeg's layout moves them.
        noFix[107] = 0x14; // a GPS directory without a position: latitude, longitude (2, 4) renamed
        noFix[131] = 0x16; // to the destination's (0x14, 0x16)
        GeoJpeg.write(new File(album, "DSC00004.JPG"), noFix);
        GeoPhotoScreen screen = open();
        // Only photos 1 and 2 carry a position, so the untagged photo and the one without a fix
        // are left out of the list.
        assertEquals(2, photos(screen).size());
        answered(screen);
        Vector photos = photos(screen);
        String first = text(photos, "DSC00001.JPG");
        // Each item's text is the file name, a newline and the place name the server gave for its
        // position.
        assertTrue(first, first.startsWith("DSC00001.JPG\n\u5929\u5b89\u95e8 "));
        assertTrue(first, first.indexOf("|set(ic,'" + CoordCodec.encode(11639750, 3990880) + "')") > 0);
        String second = text(photos, "DSC00002.JPG");
        assertTrue(second, second.startsWith("DSC00002.JPG\n\u738b\u5e9c\u4e95\u767e\u8d27\u5927\u697c "));
        assertTrue(second, second.indexOf("|set(ic,'" + CoordCodec.encode(11641080, 3991460) + "')") > 0);

        // the names are kept by i-code: opened again, the album names its photos at once
        photos = photos(open());
        assertEquals(first, text(photos, "DSC00001.JPG"));
        assertEquals(second, text(photos, "DSC00002.JPG"));
    }

    @Test
    public void aPageOfMoreThanFivePhotosPagesForwardAndBack() throws Exception {
        for (int i = 0; i < 7; i++) {
            photo("DSC1000" + i + ".JPG", true, 11639700 + i * 700, 3990500 + i * 400);
        }
        synchronized (AppConfig.lock) { // the place names are answered under it meanwhile
            GeoPhotoScreen first = open();
            // Seven photos at five per page: the first page shows five and has no item with the
            // text later found as previous.
            assertEquals(5, photos(first).size());
            assertNull(item(first, "\u4e0a\u4e00\u9875"));
            MenuItem next = item(first, "\u4e0b\u4e00\u9875");
            // onCommand with the item's centre key acts on the focused item, so the item is
            // focused first, by its index.
            ui.focusItem(first.page.getComponents().indexOf(next));
            first.onCommand(next.getMenuBar().getCenterKey());

            GeoPhotoScreen second = (GeoPhotoScreen) ui.getCurrentScreen();
            assertEquals(2, photos(second).size());
            assertNull(item(second, "\u4e0b\u4e00\u9875"));
            Set files = new HashSet();
            for (int i = 0; i < 5; i++) {
                // The first 12 characters, such as DSC10003.JPG, are the file name. Seven distinct
                // names show the pages neither overlap nor drop a photo.
                files.add(((MenuItem) photos(first).elementAt(i)).getText().substring(0, 12));
            }
            for (int i = 0; i < 2; i++) {
                files.add(((MenuItem) photos(second).elementAt(i)).getText().substring(0, 12));
            }
            assertEquals(7, files.size());

            MenuItem previous = item(second, "\u4e0a\u4e00\u9875");
            ui.focusItem(second.page.getComponents().indexOf(previous));
            second.onCommand(previous.getMenuBar().getCenterKey());
            // Going back yields the very first screen object, not a rebuilt one.
            assertSame(first, ui.getCurrentScreen());
        }
    }

    @Test
    public void southernAndWesternPositionsComeOutNegative() throws Exception {
        // Read straight through ExifReader. GeoJpeg writes absolute values with S and W
        // references, e.g. 3360500 as 33 degrees, 36 minutes, 18 seconds, which read back exactly
        // once negated.
        DirectoryRegistry exif = ExifReader.read(new ByteArrayInputStream(GeoJpeg.make(true, -7400600, -3360500, Color.GRAY)));
        GpsInfoDirectory gps = (GpsInfoDirectory) exif.getDirectory(GpsInfoDirectory.class);
        assertEquals(-7400600, gps.getLongitude());
        assertEquals(-3360500, gps.getLatitude());
    }

    @Test
    public void aPhotoTheServerCannotNameShowsNoRequestWhenNoneIsPending() throws Exception {
        // The server gives no name for this position, so the item keeps LOADING after the answer.
        photo("DSC00009.JPG", true, 11700000, 4000000);
        GeoPhotoScreen screen = open();
        answered(screen);
        MenuItem photo = (MenuItem) photos(screen).elementAt(0);
        assertTrue(photo.getText().indexOf(LOADING) > 0);
        ui.focusItem(screen.page.getComponents().indexOf(photo));
        int shown = ui.messages;
        screen.onCommand(photo.getMenuBar().getCenterKey());
        // Pressing such a photo while no request is pending must not show a request screen.
        assertEquals(shown, ui.messages);
    }
}
