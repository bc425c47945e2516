/*
 * Handles the reply to a location query for one icode. A comma-separated answer becomes a favorite
 * entry and is cached under that icode. Any other answer or a transport failure shows a message
 * instead. On every path, loading stops and the previous menu is restored, because onResponse
 * passes each non-success case on to onFailure.
 */
package unnamed;

public class LocationCallback implements ResponseListener {
    private String icode = null;
    private RouteMapScreen owner = null;

    public LocationCallback(String icode, RouteMapScreen owner) {
        this.icode = icode;
        this.owner = owner;
    }

    public void onCancel() {
        this.owner.getMapCanvas().stopLoading();
        this.owner.restorePreviousMenu();
    }

    public void onFailure(int status, String statusText) {
        // Status 408 and the listed codes get fixed texts; any other status keeps the given text,
        // or falls back to the generic failure text when that is null.
        if (status == 408) {
            statusText = "网络连接超时";
        } else if (status == 10000 || status == 10002 || status == 10001 || status == 10003 || status == 19999) {
            statusText = "网络连接失败";
        } else if (statusText == null) {
            statusText = "网络连接失败";
        }
        this.owner.getMapCanvas().stopLoading();
        this.owner.restorePreviousMenu();
        this.owner.getMapCanvas().showMessage(statusText);
    }

    public void onResponse(byte[] body, String lastModified) {
        String errMsg = null;
        String data = null;
        String[] fields = null;
        try {
            data = new String(body, "utf-8");
            // A decoding or splitting exception is swallowed and leaves fields null.
            fields = StringUtil.split(data, ',');
        } catch (Exception e) {
        }
        if (fields != null && fields[0].indexOf("error") == -1) {
            FavoriteItem item = null;
            if (fields.length == 2) {
                item = new FavoriteItem(fields[0], this.icode, fields[1], null, null);
            } else if (fields.length == 3) {
                item = new FavoriteItem(fields[0], this.icode, fields[1], fields[2], null);
            } else if (fields.length == 4) {
                item = new FavoriteItem(fields[0], this.icode, fields[1], fields[2], fields[3]);
            }
            try {
                // When the store already holds 20 items, the new item replaces the first entry
                // instead of growing the store.
                if (FavoritesStore.getInstance().getCount() == 20) {
                    FavoritesStore.getInstance().addInPlaceOfFirst(item);
                } else {
                    FavoritesStore.getInstance().add(item);
                }
                CacheStore.storeByKey(this.icode, data);
            } catch (Exception e2) {
            }
            this.owner.getMapCanvas().stopLoading();
            this.owner.restorePreviousMenu();
            return;
        } else if (fields == null) {
            // no answer text: the network message
        } else if (fields[0].indexOf("0") != -1) {
            errMsg = "不确定位置";
        } else if (fields[0].indexOf("1") != -1) {
            errMsg = "参数错误";
        } else if (fields[0].indexOf("2") != -1) {
            errMsg = "Icode编码错误";
        } else if (fields[0].indexOf("3") != -1) {
            errMsg = "查询服务器错误";
        }
        onFailure(0, errMsg);
    }
}
