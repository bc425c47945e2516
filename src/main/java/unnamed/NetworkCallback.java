/*
 * Handles replies to network requests. onResponse sorts a body as XML or text by its first byte:
 * XML becomes a SearchResultScreen, and a text reply triggers actions chosen by marker strings.
 * onFailure maps an error code to a message, shown either as an alert or on a pending route map.
 * Any exception in onResponse is routed to onFailure, and every path ends by pausing the
 * navigator's data loader.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

public class NetworkCallback implements ResponseListener {
	
	/**
	 * Return values of detectType; only their equality is compared.
	 */
	private byte xmlType = 0;
	private byte textType = 1;
	
	/**
	 * Classifies by the first byte alone: a body starting with '<' counts as XML, anything else as
	 * text.
	 */
	private byte detectType(byte[] b)
	{
		int c = (int)b[0];
		if (c == '<')
		{
			return xmlType;
		}
		else
		{
			return textType;
		}
	}
	
	public void onCancel() {
		AppConfig.navigator.dataLoader.pauseLoading();
	}
	
	public void onFailure (int errorCode, String reason) {
		String message = reason;
		
		// 408 is the HTTP request-timeout status and gets its own fixed message. The listed codes
		// below get a fixed connection-failure message, and other codes keep the supplied reason
		// unless it is null.
		if (errorCode == 408) {
			message = "网络连接超时";
		} else {
			switch (errorCode) {
				case 10000:
				case 10002:
				case 10001:
				case 10003:
				case 19999:
					message = "网络连接失败";
					break;
				default:
					if (null == message)
						message = "网络连接失败";
			}
		}
		// A pending route screen takes priority: the app goes back and the message appears on that
		// route's map canvas. Without one, an alert appears only when search results are on
		// screen; otherwise the message is not shown.
		BaseScreen currentScreen = AppConfig.uiManager.getCurrentScreen();
		RouteMapScreen routeScreen = AppConfig.uiManager.getPendingRoute();
		if (routeScreen == null && null != currentScreen && currentScreen instanceof SearchResultScreen) {
			AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, message);
		} else if (routeScreen != null) {
			AppConfig.uiManager.goBack(false);
			routeScreen.getMapCanvas().stopLoading();
			
			routeScreen.getMapCanvas().showMessage(message);
		}
		
		AppConfig.navigator.dataLoader.pauseLoading();
	}
	
	public void onResponse (byte[] content, String mimeType) {
		SearchResultScreen result = null;
		
		try {
			int type = detectType(content);
			if (type == xmlType)
			{
				TagParser parser = new TagParser ( );
				ScreenModel model = parser.parse (content);
				
				if (model != null) {
					result = new SearchResultScreen ( );
					result.setPage (model);
					
					BaseScreen cScreen = AppConfig.uiManager.getCurrentScreen ( );
					if ( null != cScreen && cScreen instanceof RouteMapScreen) {
						// Remembering the route screen before showing results lets onFailure go
						// back to it and show errors on its map.
						AppConfig.uiManager.setPendingRoute ((RouteMapScreen) cScreen);
					}
					AppConfig.uiManager.showScreen (result, model.isEnabled ( ));
				} else {
					AppConfig.uiManager.showAlert (null, null, null, AlertType.ERROR,
							"\u4e0d\u53ef\u77e5\u7684\u6570\u636e\u3002\r\u53ef\u80fd\u662f\u60a8\u7684\u7a0b\u5e8f\u7248\u672c\u8f83\u8001\uff0c\u6216\u662f\u7f51\u7edc\u901a\u8baf\u6545\u969c\u3002\r\u8bf7\u66f4\u65b0\u7248\u672c\u6216\u7a0d\u540e\u91cd\u8bd5\u3002");
				}
			}else if(type == textType){
				String content1 = new String(content , "utf-8");
				// Each marker selects one action below, and both fire if a reply contains both
				// markers.
				boolean bRet1 = content1.indexOf("contiTmcBj") >= 0;
				boolean bRet2 = content1.indexOf("contiTmcSh") >= 0;
				
				String[] args = parseArguments(content1);
				
				BaseScreen currentScreen = AppConfig.uiManager.getCurrentScreen();
				// On a route map, the first argument is parsed as a long and recorded, and loading
				// is resumed so the map refreshes. Elsewhere, the raw first argument is passed to
				// the matching ScriptEngine call.
				if(null != currentScreen && currentScreen instanceof RouteMapScreen) {
					if(bRet1)
						RateLimiter.getInstance().record("/tmc/bj", Long.parseLong(args[0]));
					if(bRet2)
						RateLimiter.getInstance().record("/tmc/sh", Long.parseLong(args[0]));
					AppConfig.navigator.dataLoader.getMapScreen().setRefreshing(true);
					AppConfig.navigator.dataLoader.resumeLoading();
				}else {
					if(bRet1)
						ScriptEngine.getInstance().openTmcBj(args[0]);
					if(bRet2)
						ScriptEngine.getInstance().openTmcSh(args[0]);
				}
			}
		}
		catch (Exception ex)
		{
			// Parse errors, bad numbers and missing arguments all end here as code -1 with no
			// reason, which yields the generic failure message.
			onFailure(-1, null);
		}
		
		AppConfig.navigator.dataLoader.pauseLoading();
	}
	
	/**
	 * Extracts quoted arguments from a call-like string. For x('5','ab'), the text between the
	 * first '(' and the final character is '5','ab', which splits on commas into '5' and 'ab'.
	 * Each piece then loses everything up to its first quote plus its last character, giving 5 and
	 * ab.
	 */
	private String[] parseArguments(String statement) {
		int pos0 = statement.indexOf("(");
		statement = statement.substring(pos0 + 1, statement.length() - 1);
		String[] args = StringUtil.split(statement, ',');
		int len = args.length;
		for (int i = 0; i < len; ++i) {
			int pos = args[i].indexOf("'");
			args[i] = args[i].substring(pos + 1, args[i].length() - 1);
		}
		return args;
	}
}
