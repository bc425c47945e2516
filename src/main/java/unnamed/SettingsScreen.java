/*
 * Shows a settings form of choice fields, each preselected from a value the constructor reads from
 * Storage. The save command writes every choice back to Storage and to the matching AppConfig
 * field. The connection-mode field gets options, is read and is displayed only when
 * AppConfig.networkCode is "01". savedConnMode remembers the connection choice shown at load, so a
 * save that changes it shows a restart alert instead of going back. attachDisplay widens the panel
 * by two and release narrows it by two, so the calls must run as a pair.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;

public class SettingsScreen extends BaseScreen {
	// 分别对应每个setting item
	private ChoiceField gpsOnStartChoice;
	private ChoiceField connModeChoice;
	private ChoiceField refreshIntervalChoice;
	private ChoiceField routeCalcChoice;
	private ChoiceField mapStyleChoice;
	private static Command saveButton = new Command("保存");
	private static Command setButton = new Command("设置");
	private static Command cancelButton = new Command("取消");

	/**
	 * Under network code 01, this stays Integer.MIN_VALUE when no connection mode is stored, so it
	 * differs from any option index and a save then shows the restart alert.
	 */
	private int savedConnMode = Integer.MIN_VALUE;

	public SettingsScreen() {
		gpsOnStartChoice = null;
		connModeChoice = null;
		refreshIntervalChoice = null;
		routeCalcChoice = null;
		mapStyleChoice = null;
		appTitle = "系统设置";
		menu = new Menu(this);
		menu.getItems().addItem(saveButton);
		menu.setRightKey(cancelButton);
		gpsOnStartChoice = new ChoiceField();
		gpsOnStartChoice.setLabel("是否在启动时自动开启GPS：");
		gpsOnStartChoice.addOption("是");
		gpsOnStartChoice.addOption("否");

		byte data[] = Storage.getInstance().get("OPENGPSONSTART");

		if (data != null) {
			try {
				String openGpsStart = new String(data, "utf-8");
				// The comparison ignores case, and any stored text other than yes selects 否; with
				// nothing stored, the field keeps its default selection.
				if ("yes".equalsIgnoreCase(openGpsStart)) {
					gpsOnStartChoice.setSelectedIndex(0);
				} else {
					gpsOnStartChoice.setSelectedIndex(1);
				}

			} catch (UnsupportedEncodingException e) {
			}

		}

		connModeChoice = new ChoiceField();
		connModeChoice.setLabel("网络连接方式：");
		if (AppConfig.networkCode.equals("01")) {
			connModeChoice.addOption("中国联通WAP");
			connModeChoice.addOption("中国联通互联网");
		}

		byte connModeData[] = Storage.getInstance().get("connmode");

		if (connModeData != null) {
			try {
				String connMode = new String(connModeData, "utf-8");
				if (AppConfig.networkCode.equals("01")) {
					// Stored text that is not recognised falls back to the first option, the same
					// as uniwap.
					if ("uniwap".equalsIgnoreCase(connMode)) {
						connModeChoice.setSelectedIndex(0);
					} else if ("uninet".equalsIgnoreCase(connMode)) {
						connModeChoice.setSelectedIndex(1);
					} else {
						connModeChoice.setSelectedIndex(0);
					}
				}
				// This is set only after a stored value was read, and it records the index shown
				// at load.
				savedConnMode = connModeChoice.getSelectedIndex();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		refreshIntervalChoice = new ChoiceField();
		refreshIntervalChoice.setLabel("实时路况数据更新间隔：");
		refreshIntervalChoice.addOption("1分钟");
		refreshIntervalChoice.addOption("3分钟");
		refreshIntervalChoice.addOption("5分钟");
		refreshIntervalChoice.addOption("10分钟");
		refreshIntervalChoice.addOption("15分钟");

		// Maps the current interval in seconds to an option index; a value with no option, such as
		// 120, falls to index 2, which is five minutes.
		switch (AppConfig.cacheSeconds) {
		case 15 * 60:
			refreshIntervalChoice.setSelectedIndex(4);
			break;
		case 10 * 60:
			refreshIntervalChoice.setSelectedIndex(3);
			break;
		case 5 * 60:
			refreshIntervalChoice.setSelectedIndex(2);
			break;
		case 3 * 60:
			refreshIntervalChoice.setSelectedIndex(1);
			break;
		case 60:
			refreshIntervalChoice.setSelectedIndex(0);
			break;
		default:
			refreshIntervalChoice.setSelectedIndex(2);
		}

		mapStyleChoice = new ChoiceField();
		mapStyleChoice.setLabel("地图白天黑夜显示：");
		mapStyleChoice.addOption("自动");
		mapStyleChoice.addOption("白天");
		mapStyleChoice.addOption("黑夜");

		byte[] mapStyleData = Storage.getInstance().get("mapstyle");

		if (mapStyleData != null) {
			try {
				String mapstyle = new String(mapStyleData, "utf-8");
				// Any text other than day or the night key, including auto, selects the automatic
				// option.
				if ("day".equalsIgnoreCase(mapstyle)) {
					mapStyleChoice.setSelectedIndex(1);
				} else if ("neight".equalsIgnoreCase(mapstyle)) {
					mapStyleChoice.setSelectedIndex(2);
				} else {
					mapStyleChoice.setSelectedIndex(0);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		routeCalcChoice = new ChoiceField();
		routeCalcChoice.setLabel("导航路线计算方式：");
		routeCalcChoice.addOption("最快路线（时间优先）");
		routeCalcChoice.addOption("不走高速（路费优先）");
		routeCalcChoice.addOption("最近路线（距离优先）");

		byte[] routeCalcData = Storage.getInstance().get("rctype");

		if (routeCalcData != null) {
			try {
				String rctype = new String(routeCalcData, "utf-8");
				// Stored 1 and 2 pick the first two options; anything else, including 0, picks the
				// distance option, matching the codes written on save.
				if ("1".equalsIgnoreCase(rctype)) {
					routeCalcChoice.setSelectedIndex(0);
				} else if ("2".equalsIgnoreCase(rctype)) {
					routeCalcChoice.setSelectedIndex(1);
				} else {
					routeCalcChoice.setSelectedIndex(2);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}

	public void attachDisplay(ScreenManager display) {
		super.attachDisplay(display);
		display.setRecordHistory(true);
		int canvasWidth = display.getWidth();
		display.setPanelWidth(canvasWidth + 2);
		display.append(gpsOnStartChoice);
		if (AppConfig.networkCode.equals("01")) {
			display.append(connModeChoice);
		}
		display.append(refreshIntervalChoice);
		display.append(mapStyleChoice);
		display.append(routeCalcChoice);

	}

	public void release() {
		int canvasWidth = display.getWidth();
		display.setPanelWidth(canvasWidth - 2);
		super.release();
	}

	public void onCommand(Command c) {
		// The save command is matched by its label text; every other command, such as cancel, goes
		// back without storing anything.
		if (c.getLabel().equals("保存") == true) {//是否保存设置
			String gpsOnStart = "";
			if (gpsOnStartChoice.getSelectedIndex() == 0) {
				gpsOnStart = "yes";
			} else if (gpsOnStartChoice.getSelectedIndex() == 1) {
				gpsOnStart = "no";
			}
			// An index other than 0 or 1 stores an empty string.
			Storage.getInstance().put("OPENGPSONSTART", gpsOnStart.getBytes());

			// 联通以外只有启动时定下的方式，不改存储
			if (AppConfig.networkCode.equals("01")) {
				String connmode = "uniwap";
				if (connModeChoice.getSelectedIndex() == 0) {
					connmode = "uniwap";
				} else if (connModeChoice.getSelectedIndex() == 1) {
					connmode = "uninet";
				}
				Storage.getInstance().put("connmode", connmode.getBytes());
			}


			// Converts the index to seconds: for example, index 3 gives 600, which is stored as
			// the text "600". An index outside 0 to 4 leaves the value at 0.
			int seconds = 0;
			switch (refreshIntervalChoice.getSelectedIndex()) {
			case 0:
				seconds = 60;
				break;
			case 1:
				seconds = 180;
				break;
			case 2:
				seconds = 300;
				break;
			case 3:
				seconds = 600;
				break;
			case 4:
				seconds = 900;
				break;

			}

			//更新设置
			Storage.getInstance().put("its_vtime",
					String.valueOf(seconds).getBytes()); 
			AppConfig.cacheSeconds = seconds;
			String mapstyle = "auto";
			if (mapStyleChoice.getSelectedIndex() == 1) {
				mapstyle = "day";
				AppConfig.mapStyleMode = 1;
			} else if (mapStyleChoice.getSelectedIndex() == 2) {
				mapstyle = "neight";
				AppConfig.mapStyleMode = 2;
			} else {
				AppConfig.mapStyleMode = 0;
			}
			// The style data is reloaded only after mapStyleMode holds the new choice; the text
			// stored under mapstyle uses the same keys the constructor reads back.
			StyleBook.loadModeDataFile();
			Storage.getInstance().put("mapstyle",
					mapstyle.getBytes());

			String rctype = "0";

			if (routeCalcChoice.getSelectedIndex() == 0) {
				rctype = "1";
			} else if (routeCalcChoice.getSelectedIndex() == 1) {
				rctype = "2";
			} else {
				rctype = "0";
			}

			Storage.getInstance().put("rctype", rctype.getBytes());
			// Index 0 saves code 1, index 1 saves code 2 and any other index saves code 0; the
			// parsed code becomes AppConfig.routeCalcType.
			AppConfig.routeCalcType = Integer.parseInt(rctype);

			// A changed connection choice shows an alert carrying a RestartListener instead of
			// returning to the previous screen.
			if (AppConfig.networkCode.equals("01")
					&& savedConnMode != connModeChoice.getSelectedIndex()) {
				AppConfig.uiManager.showAlert(null, null,
						new RestartListener(), AlertType.INFO,
						"设置修改完成，重新启动【畅易行】后生效");
			} else {
				AppConfig.uiManager.goBack(false);
			}

		} else {
			display.goBack(false);
		}
	}
}
