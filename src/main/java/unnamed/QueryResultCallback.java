/*
 * Handles a text answer for the point selected on the map canvas. The menu is restored and loading
 * is stopped first, then the UTF-8 body is split on commas. Unless the first field contains
 * "error", the second field becomes the point's label, GuideState is updated and the body is
 * cached under the point's encoded coordinates. Otherwise the point gets a fixed label and
 * GuideState is still updated.
 */
package unnamed;

class QueryResultCallback implements ResponseListener {
    private final RouteMapScreen page;

    QueryResultCallback(RouteMapScreen page) {
        this.page = page;
    }

    public void onCancel() {
    }

    public void onFailure(int responseCode, String content) {
    }

    public void onResponse(byte[] res, String lastModified) {
        page.restorePreviousMenu();
        page.getMapCanvas().stopLoading();
        String[] fields = null;
        String text = null;
        try {
            text = new String(res, "utf-8");
            fields = StringUtil.split(text, ',');
        } catch (Exception e) {
            // fields stay null on a decoding failure
        }
        MapPoint point = RouteMapScreen.getCanvasOf(this.page).getSelectedPoint();
        String key = CoordCodec.encode(point.x, point.y);
        // A success answer needs at least two fields, since fields[1] is read.
        if (fields != null && fields[0].indexOf("error") == -1) {
            point.label = fields[1];
            GuideState.getInstance().update(point);
            CacheStore.storeByKey(key, text);
        } else {
            // the error text is chosen but never shown
            if (fields == null) {
                // no answer text
            } else if (fields[0].indexOf("0") != -1) {
                String errorText = "\u4e0d\u786e\u5b9a\u4f4d\u7f6e";
            } else if (fields[0].indexOf("1") != -1) {
                String errorText = "\u53c2\u6570\u9519\u8bef";
            } else if (fields[0].indexOf("2") != -1) {
                String errorText = "Icode\u7f16\u7801\u9519\u8bef";
            } else if (fields[0].indexOf("3") != -1) {
                String errorText = "\u67e5\u8be2\u670d\u52a1\u5668\u9519\u8bef";
            }
            point.label = "\u65e0\u540d\u70b9";
            GuideState.getInstance().update(point);
        }
    }
}
