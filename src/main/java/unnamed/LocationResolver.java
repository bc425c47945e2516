/*
 * Fills a place name into a text template. getLocation answers from the cache or sends a geo query
 * with this object as listener. The response or failure then replaces "$e" in the text and
 * refreshes the TextBlock.
 */
package unnamed;

class LocationResolver implements ResponseListener {

	private TextBlock textBlock = null;
	private String icode, placeText, text;
	private HttpRequest request;
	private static String statusText = "";

	LocationResolver(String icode, String text, TextBlock textBlock) {
		this.text = null;
		placeText = null;
		request = null;
		this.icode = icode;
		this.text = text;
		this.textBlock = textBlock;
	}

	private String resolveCachedName() {
		// The cached record is a comma list whose second field is the place name, the same shape
		// as the raw response stored on success.
		int coords[] = CoordCodec.decode(icode);
		String cached = CacheStore.lookup(coords[0], coords[1]);
		if (cached != null) {
			String parts[] = StringUtil.split(cached, ',');
			if (parts.length > 1)
				cached = parts[1];
		}
		return cached;
	}

	public String getLocation() {
		String s = resolveCachedName();
		if (s == null) {
			s = "正在确定当前位置...";
			request = new HttpRequest(AppConfig.geoQueryPath);
			request.addParam("ic", icode);
			request.addParam("ver", "1.1.1");
			request.setListener(this);
			WorkerPool.getInstance().submit(request, false);
		}
		return s;
	}

	public void onResponse(byte data[], String tag) {
		String raw = null;
		String parts[] = null;
		try {
			raw = new String(data, "utf-8");
			parts = StringUtil.split(raw, ',');
		} catch (Exception exception) {
		}
		// A first field without "error" counts as success, so "ok,Name" puts Name into $e;
		// otherwise a digit in that field picks the message.
		if (parts != null && parts[0].indexOf("error") == -1) {
			placeText = parts[1];
			text = StringUtil.replace(text, "$e", placeText);
			CacheStore.storeByKey(icode, raw);
		} else {
			String errMsg = null;
			if (parts == null)
				errMsg = null;
			else if (parts[0].indexOf("0") != -1)
				errMsg = "不确定位置";
			else if (parts[0].indexOf("1") != -1)
				errMsg = "参数错误";
			else if (parts[0].indexOf("2") != -1)
				errMsg = "Icode编码错误";
			else if (parts[0].indexOf("3") != -1)
				errMsg = "查询服务器错误";
			onFailure(0, errMsg);
		}
		if (textBlock != null) {
			textBlock.setText(text);
			textBlock.refresh();
		}
	}

	public void onCancel() {
		statusText = "";
	}

	/**
	 * 408 means timeout, while codes 10000–10003 and 19999, or a null message, fall back to the
	 * generic failure text. After the first substitution no $e remains, so later calls leave the
	 * text unchanged.
	 */
	public void onFailure(int statusCode, String msg) {
		if (statusCode == 408) {
			msg = "网络连接超时";
		} else {
			if (statusCode == 10000 || statusCode == 10002
					|| statusCode == 10001 || statusCode == 10003
					|| statusCode == 19999) {
				msg = "网络连接失败";
			} else {
				if (msg == null)
					msg = "网络连接失败";
			}
		}
		placeText = msg;
		text = StringUtil.replace(text, "$e", placeText);
		if (textBlock != null) {
			textBlock.setText(text);
			textBlock.refresh();
		}
	}
}
