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

/**
 * For ./start.sh: sets up the emulated phone as one on the internet access point, "connmode" = cmnet in
 * the app's record store (MicroEmulator's file store under user.home/.microemulator), before the app
 * starts. The app then reaches its server (the stand-in) directly; in its WAP modes it would go through
 * the carrier's gateway AppConfig.testHost, which no run uses. Run: java -Duser.home=... unnamed.NetMode
 */
public class NetMode {
	public static void main(String[] args) throws Exception {
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent display = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return display; }
			public InputMethod getDeviceInputMethod() { return input; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fonts; }
			public java.io.InputStream getResourceAsStream(String name) { return NetMode.class.getResourceAsStream(name); }
			public boolean platformRequest(String url) { return false; }
		};
		Common common = new Common(context);
		common.initParams(new ArrayList(Arrays.asList("--rms", "file")),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
				J2SEDevice.class);
		common.getRecordStoreManager().init(common); // as the MIDlet's start does
		Storage.getInstance().put("connmode", "cmnet".getBytes("utf-8"));
		System.exit(0);
	}
}
