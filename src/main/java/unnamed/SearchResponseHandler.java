/*
 * Handles the reply to a search for an icode. A comma-separated UTF-8 reply whose first field
 * lacks "error" opens a result screen built from a bundled layout and caches the raw reply under
 * the icode. Error replies and network failures restore the previous menu, stop the loading
 * indicator and show a message on the map canvas.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;

public class SearchResponseHandler implements ResponseListener {

	private String icode = null;

	private RouteMapScreen mapScreen = null;

	public SearchResponseHandler(RouteMapScreen mapScreen, String icode) {
		this.icode = icode;
		this.mapScreen = mapScreen;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onFailure(int code, String message) {
		// Code 408 and the listed connection codes get fixed messages. Other codes keep the given
		// message, with a fallback when it is null.
		if (code == 408) {
			message = "网络连接超时";
		} else if (code == 10000 || code == 10002 || code == 10001
				|| code == 10003 || code == 19999) {
			message = "网络连接失败";
		} else if (message == null) {
			message = "网络连接失败";
		}

		mapScreen.restorePreviousMenu();
		mapScreen.getMapCanvas().stopLoading();
		mapScreen.getMapCanvas().showMessage(message);
	}

	@Override
	public void onResponse(byte[] data, String lastModified) {
		String[] result = null;
		String rawResponse = null;
		try {
			rawResponse = new String(data, "utf-8");
			result = StringUtil.split(rawResponse, ',');
		} catch (Exception e) {

		}

		// A failed decode leaves result null, which sends the reply to the error branch.
		if (result != null && result[0].indexOf("error") == -1) {
			mapScreen.restorePreviousMenu();
			mapScreen.getMapCanvas().stopLoading();

			String path = new StringBuffer().append("/")
					.append("roundsearch.xml").toString();
			byte[] layout = StreamUtil.readAll(getClass()
					.getResourceAsStream(path));

			TagParser parser = new TagParser();
			// The reply's second field becomes the place name.
			parser.setPlaceName(result[1]);
			parser.setIcode(icode);
			SearchResultScreen ss = new SearchResultScreen();

			ScreenModel page = parser.parse(layout);
			if (page != null) {
				ss.setPage(page);
				AppConfig.uiManager.show(ss);
				CacheStore.storeByKey(icode, rawResponse);
			} else {
				// Error
				AppConfig.uiManager
						.showAlert(
								null,
								null,
								null,
								AlertType.ERROR,
								"不可知的数据。\r可能是您的程序版本较老，或是网络通讯故障。\r请更新版本或稍后重试。");
			}
		} else {
			String message = null;
			if (result == null) {
				// no answer text: the network message
			} else if (result[0].indexOf("0") != -1) {
				message = "不确定位置";
			} else if (result[0].indexOf("1") != -1) {
				message = "参数错误";
			} else if (result[0].indexOf("2") != -1) {
				message = "Icode编码错误";
			} else if (result[0].indexOf("3") != -1) {
				message = "查询服务器错误";
			}
			// Code 0 matches no special case, so the message chosen here is shown, or the fallback
			// when it is null.
			onFailure(0, message);
		}
	}

}
