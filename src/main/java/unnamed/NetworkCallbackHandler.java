/*
 * Routes network results to the UI. onResponse sniffs the payload: a leading '<' means markup that
 * TagParser turns into a page shown on a new SearchResultScreen. Any other payload is decoded as
 * UTF-8 and read as a call of the form name('a','b',...), which dispatchCommand maps to a
 * ScriptEngine action. onFailure picks a message from the status code and shows it on the current
 * search-result or map screen.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.AlertType;

public class NetworkCallbackHandler implements ResponseListener {

	private static byte typeXml = 0;
	private static byte typeText = 1;
	private static String navCommand = "contiNav";
	private static String tmcBjCommand = "contiTmcBj";
	private static String tmcShCommand = "contiTmcSh";

	/**
	 * An empty array counts as text.
	 */
	private byte typeOf(byte[] data) {
		if (data.length > 0 && data[0] == '<') {
			return typeXml;
		} else {
			return typeText;
		}
	}

	public void onCancel() {

	}

	public void onFailure(int code, String msg) {
		// 408 gets the timeout text, and codes 10000 to 10003, 19999 or a null message get the
		// generic failure text. Any other code keeps the caller's msg.
		if (code == 408) {
			msg = "网络连接超时";
		} else if (code == 10000 || code == 10002 || code == 10001 || code == 10003 || code == 19999) {
			msg = "网络连接失败";
		} else if (msg == null) {
			msg = "网络连接失败";
		}

		BaseScreen currentScreen = AppConfig.uiManager.getCurrentScreen();
		// Screens of any other type show nothing.
		if (currentScreen != null && currentScreen instanceof SearchResultScreen) {
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR,
					msg);
		} else if (currentScreen != null && currentScreen instanceof RouteMapScreen) {
			// 地图界面，需要特殊处理
			((RouteMapScreen)currentScreen).restorePreviousMenu();
			((RouteMapScreen)currentScreen).getMapCanvas().stopLoading();
			((RouteMapScreen)currentScreen).getMapCanvas().showMessage(msg);
			((RouteMapScreen)currentScreen).getMapCanvas().showMessage(msg);
		}
	}

	public void onResponse(byte[] datas, String url) {
		byte type = this.typeOf(datas);
		if (type == typeXml) {
			TagParser parser = new TagParser();
			ScreenModel page = parser.parse(datas);
			if (page != null) {
				BaseScreen currentScreen = AppConfig.uiManager
						.getCurrentScreen();
				if (currentScreen != null
						&& currentScreen instanceof RouteMapScreen) {
					// Hands the current map screen to the UI manager before the result screen is
					// shown.
					AppConfig.uiManager
							.setPendingRoute((RouteMapScreen) currentScreen);
				}
				BaseScreen screen = new SearchResultScreen();
				((SearchResultScreen) screen).setPage(page);
				AppConfig.uiManager.showScreen(screen, page.isEnabled());
			} else {
				AppConfig.uiManager
						.showAlert(
								null,
								null,
								null,
								AlertType.ERROR,
								"不可知的数据。\r可能是您的程序版本较老，或是网络通讯故障。\r请更新版本或稍后重试。");
			}
		} else if (type == typeText) {
			try {
				String text = new String(datas, "utf-8");
				int bracketStartPos = text.indexOf("(");
				// A '(' must exist and must not be the last character, so functionName and
				// parseArgs have a bracket to cut at.
				if (bracketStartPos >= 0 && bracketStartPos < text.length() - 1) {
					String command = functionName(text);
					String[] args = parseArgs(text);
					dispatchCommand(command, args);
				}
			} catch (UnsupportedEncodingException ex) {

			}
		}
	}
	private String functionName(String text) {
		int bracketStartPos = text.indexOf("(");
		return text.substring(0, bracketStartPos);
	}

	private String[] parseArgs(String text) {
		int bracketStartPos = text.indexOf("(");
		// This treats the last character as the closing bracket, so "f('a','b')" yields the
		// argument text "'a','b'".
		int bracketEndPos = text.length()-1;
		String args = text.substring(bracketStartPos + 1, bracketEndPos);
		String[] argArray = StringUtil.split(args, ',');
		for (int i = 0, n = argArray.length; i < n; i++) {
			int singleQuoteStartPos = argArray[i].indexOf("'");
			// Keeps the text after the first quote up to the element's last character, so "'a'"
			// becomes "a". "abc" with no quote becomes "ab", and "x" or a lone quote becomes
			// empty.
			if (singleQuoteStartPos + 1 <= argArray[i].length() - 1) {
				argArray[i] = argArray[i].substring(singleQuoteStartPos+1, argArray[i].length()-1);
			} else {
				argArray[i] = "";
			}
		}
		return argArray;
	}

	private void dispatchCommand(String functionName, String[] args) {
		if (args == null) {
			return;
		}
		if (functionName.equals(navCommand)) {
			// Each command silently ignores calls with too few arguments, and unknown names do
			// nothing.
			if (args.length < 6) {
				return;
			}
			ScriptEngine.getInstance().navigatePay(args[0], args[1], args[2],
					args[3], args[4], args[5]);
		} else if (functionName.equals(tmcBjCommand)) {
			if (args.length < 1) {
				return;
			}
			ScriptEngine.getInstance().openTmcBj(args[0]);
		} else if (functionName.equals(tmcShCommand)) {
			if (args.length < 1) {
				return;
			}
			ScriptEngine.getInstance().openTmcSh(args[0]);
		}
	}
}
