package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import standin.StandIn;

/**
 * MicroEmulator's implementation for tests, without a window (as org.microemu.app.Headless sets
 * it up, minus the MIDlet): record stores in memory, javax.microedition.io connections over
 * Java SE, the default device for lcdui. Usage, shared by all areas' tests:
 *   Emulator.init();                  // before RecordStore, Connector, lcdui
 *   StandIn s = Emulator.server();    // the server stand-in on a free loopback port, once per
 *                                     // JVM; AppConfig's server and route hosts point at it
 *   Emulator.files(dir);              // JSR-75 file connections rooted at dir
 *   Emulator.resources();             // a current MIDlet, through which lcdui finds resources
 */
public final class Emulator {
	private static boolean ready = false;
	private static StandIn server = null;
	private static EmulatorContext context = null;
	private static Common common = null;

	public static synchronized void init() {
		// Repeated calls return here, so every entry point can call init() freely.
		if (ready) {
			return;
		}
		// Only set when absent, so a value given on the JVM command line wins.
		if (System.getProperty("microedition.platform") == null) {
			System.setProperty("microedition.platform", "MicroEmulator-2.0"); // as MicroEmulator reports it
		}
		context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			// Resources resolve against the test class path.
			public java.io.InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
			// Returning false means no URL is ever opened during tests.
			public boolean platformRequest(String url) { return false; }
		};
		common = new Common(context);
		// --rms memory keeps record stores in memory, so nothing persists between JVM runs.
		common.initParams(new ArrayList(Arrays.asList("--rms", "memory")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		ready = true;
	}

	/** JSR-75 files (FileConnection, FileSystemRegistry) with root as the file system's root, as
	 *  --impl org.microemu.cldc.file.FileSystem does with its fsRoot setting; root holds c:/, e:/ */
	public static synchronized void files(java.io.File root) {
		init();
		java.util.Map params = new java.util.HashMap();
		params.put("fsRoot", root.getAbsolutePath());
		// Each call registers a new implementation with fsRoot as the given directory.
		new org.microemu.cldc.file.FileSystem().registerImplementation(params);
	}

	/** Starts a MIDlet as MicroEmulator does (startApp on its own thread) on a 240x320 screen, its
	 *  classes loaded by the tests' own class loader, so that tests see its statics (AppConfig...). */
	public static synchronized void midlet(String className) {
		init();
		Common midlet = new Common(context);
		// --appclassloader system loads the MIDlet with the tests' class loader, so both see the
		// same statics.
		midlet.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", className)),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		// Shares the tests' in-memory record stores with the MIDlet.
		midlet.setRecordStoreManager(common.getRecordStoreManager()); // the record stores the tests use
		J2SEDeviceDisplay display = (J2SEDeviceDisplay) org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay();
		// The screen size is set before initMIDlet, so the MIDlet starts on 240x320.
		display.setDisplayRectangle(new org.microemu.device.impl.Rectangle(0, 0, 240, 320));
		display.setDisplayPaintable(new org.microemu.device.impl.Rectangle(0, 0, 240, 320));
		midlet.initMIDlet(true);
	}

	/** lcdui finds resources (Image.createImage("/x.png")) through the running MIDlet's class: sets
	 *  one where none runs. */
	public static synchronized void resources() {
		init();
		// Only fills in a MIDlet when none is current, so one started by midlet() is kept.
		if (org.microemu.MIDletBridge.getCurrentMIDlet() == null) {
			org.microemu.MIDletBridge.setCurrentMIDlet(new javax.microedition.midlet.MIDlet() {
				protected void startApp() {
				}

				protected void pauseApp() {
				}

				protected void destroyApp(boolean unconditional) {
				}
			});
		}
	}

	public static synchronized StandIn server() throws java.io.IOException {
		init();
		if (server == null) {
			server = StandIn.start("stubs/server/places.txt");
		}
		// Hosts and ports are rewritten on every call, restoring them if a test changed them.
		AppConfig.serverHost = "127.0.0.1";
		AppConfig.serverPort = String.valueOf(server.port());
		AppConfig.routeHost = "127.0.0.1";
		AppConfig.routePort = String.valueOf(server.port());
		return server;
	}
}
