package unnamed;

import javax.microedition.lcdui.AlertType;

public class SearchResponseHandler implements ResponseListener {

	private String url = null;

	private RouteMapScreen listener = null;

	public SearchResponseHandler(RouteMapScreen listener, String url) {
		this.url = url;
		this.listener = listener;
	}

	@Override
	public void onCancel() {

	}

	@Override
	public void onFailure(int code, String message) {
		if (code == 408) {
			message = "网络连接超时";
		} else if (code == 10000 || code == 10002 || code == 10001
				|| code == 10003 || code == 19999) {
			message = "网络连接失败";
		} else if (message == null) {
			message = "网络连接失败";
		}

		listener.restorePreviousMenu();
		listener.getMapCanvas().stopLoading();
		listener.getMapCanvas().showMessage(message);
	}

	@Override
	public void onResponse(byte[] data, String notifier) {
		String[] result = null;
		String rawResponse = null;
		try {
			rawResponse = new String(data, "utf-8");
			result = StringUtil.split(rawResponse, ',');
		} catch (Exception e) {

		}

		if (result != null && result[0].indexOf("error") == -1) {
			listener.restorePreviousMenu();
			listener.getMapCanvas().stopLoading();

			String path = new StringBuffer().append("/")
					.append("roundsearch.xml").toString();
			byte[] layout = StreamUtil.readAll(getClass()
					.getResourceAsStream(path));

			TagParser parser = new TagParser();
			parser.setEndpoint(result[1]);
			parser.setBaseUrl(url);
			SearchResultScreen ss = new SearchResultScreen();

			ScreenModel page = parser.parse(layout);
			if (page != null) {
				ss.setPage(page);
				AppConfig.uiManager.show(ss);
				CacheStore.storeByKey(url, rawResponse);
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
			onFailure(0, message);
		}
	}

}
