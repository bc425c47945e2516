/*
 * Handles the reply to a location lookup made for a RouteMapScreen. A readable answer whose first
 * field lacks "error" is shown on the map canvas, one field per line, and its raw text is cached
 * under the icode. Error replies and network failures both end in onFailure, which restores the
 * previous menu, stops the loading indicator and shows a message.
 */
package unnamed;

public class LocationQueryCallback implements ResponseListener {
	private final RouteMapScreen page;
	private final String icode;

	public LocationQueryCallback(RouteMapScreen page, String icode) {
		this.page = page;
		this.icode = icode;
	}

	public void onCancel() {
	}

	public void onFailure(int code, String message) {
		// Code 408 gets the timeout text. The listed codes, and any other code that arrives with
		// no message, get the generic connection-failure text.
		if (code == 408) {
			message = "网络连接超时";
		} else if (code == 10000 || code == 10002 || code == 10001
				|| code == 10003 || code == 19999) {
			message = "网络连接失败";
		} else if (message == null) {
			message = "网络连接失败";
		}
		page.restorePreviousMenu();
		page.getMapCanvas().stopLoading();
		page.getMapCanvas().showMessage(message);
	}

	public void onResponse(byte[] body, String lastModified) { //根据网络匹配到的坐标查询具体位置
		String parts[] = null;
		String text = null;
		try {
			text = new String(body, "utf-8"); //查询到的位置信息
			parts = StringUtil.split(text, ',');
		} catch (Exception e) {
			// 解析异常
		}
		// For example, the body "A,B,C" is shown as "A\rB\rC", while the unsplit text is what goes
		// into the cache.
		if (parts != null && parts[0].indexOf("error") == -1) {
			StringBuffer sb = new StringBuffer(20);
			int count = parts.length;
			for (int i = 0; i < count; i++) {
				sb.append(parts[i]);
				if (i < count - 1) {
					sb.append("\r");
				}
			}
			page.restorePreviousMenu();
			page.getMapCanvas().stopLoading();
			page.getMapCanvas().showMessage(sb.toString());
			CacheStore.storeByKey(this.icode, text);
		}else{
			String message = null;
			if (parts == null) {
				// no answer text: the network message
			} else if (parts[0].indexOf("0") != -1) {
				message = "不确定位置";
			} else if (parts[0].indexOf("1") != -1) {
				message = "参数错误";
			} else if (parts[0].indexOf("2") != -1) {
				message = "Icode编码错误";
			} else if (parts[0].indexOf("3") != -1) {
				message = "查询服务器错误";
			} 
			onFailure(0, message);
		}
	}
}
