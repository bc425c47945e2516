package unnamed;

public class LocationCallback implements ResponseListener {
    private String serverUrl = null;
    private RouteMapScreen owner = null;

    public LocationCallback(String serverUrl2, RouteMapScreen owner2) {
        this.serverUrl = serverUrl2;
        this.owner = owner2;
    }

    public void onCancel() {
        this.owner.getMapCanvas().stopLoading();
        this.owner.restorePreviousMenu();
    }

    public void onFailure(int status, String statusText) {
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

    public void onResponse(byte[] bs, String str) {
        String errMsg = null;
        String data = null;
        String[] tt = null;
        try {
            data = new String(bs, "utf-8");
            tt = StringUtil.split(data, ',');
        } catch (Exception e) {
        }
        if (tt != null && tt[0].indexOf("error") == -1) {
            FavoriteItem item = null;
            if (tt.length == 2) {
                item = new FavoriteItem(tt[0], this.serverUrl, tt[1], null, null);
            } else if (tt.length == 3) {
                item = new FavoriteItem(tt[0], this.serverUrl, tt[1], tt[2], null);
            } else if (tt.length == 4) {
                item = new FavoriteItem(tt[0], this.serverUrl, tt[1], tt[2], tt[3]);
            }
            try {
                if (FavoritesStore.getInstance().getCount() == 20) {
                    FavoritesStore.getInstance().addInPlaceOfFirst(item);
                } else {
                    FavoritesStore.getInstance().add(item);
                }
                CacheStore.storeByKey(this.serverUrl, data);
            } catch (Exception e2) {
            }
            this.owner.getMapCanvas().stopLoading();
            this.owner.restorePreviousMenu();
            return;
        } else if (tt == null) {
            // no answer text: the network message
        } else if (tt[0].indexOf("0") != -1) {
            errMsg = "不确定位置";
        } else if (tt[0].indexOf("1") != -1) {
            errMsg = "参数错误";
        } else if (tt[0].indexOf("2") != -1) {
            errMsg = "Icode编码错误";
        } else if (tt[0].indexOf("3") != -1) {
            errMsg = "查询服务器错误";
        }
        onFailure(0, errMsg);
    }
}
