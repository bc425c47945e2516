/*
 * Handles a server reply for one icode. A comma-separated answer becomes a FavoriteItem in the
 * destination history and is cached under the icode, while an error reply is mapped to a message
 * passed to onFailure.
 */
package unnamed;

public class ServerResponseHandler implements ResponseListener {

    private String icode=null;

    public ServerResponseHandler(String icode){
        this.icode=icode;
    }

    public void onFailure(int responseCode, String errMessage) {
    }

    public void onCancel() {
    }


    public void onResponse(byte[] response, String lastModified) {
        byte[] destBytes = null;
        byte[] sourceBytes = null;
        try {
            // Decoding and parsing failures are caught below and end handling silently.
            String str = new String(response, "utf-8");
            String[] array = StringUtil.split(str, ',');
            // Fields are positional: name, city, y, x. Shorter replies leave the later ones null,
            // and replies with more than four fields leave all four null.
            if(array != null && array[0].indexOf("error") == -1) {
                String name = null;
                String city = null;
                String y = null;
                String x = null;
                if(array.length == 1) {
                    name = array[0];
                } else if(array.length == 2) {
                    name = array[0];
                    city = array[1];
                } else if(array.length == 3) {
                    name = array[0];
                    city = array[1];
                    y = array[2];
                } else if(array.length == 4) {
                    name = array[0];
                    city = array[1];
                    y = array[2];
                    x = array[3];
                }
                FavoriteItem fi = new FavoriteItem(name, icode, city, y, x);
                // At exactly 20 entries the history is updated instead of grown.
                if(HistoryDestinations.getInstance().size() == 20) {
                    HistoryDestinations.getInstance().updateEntry(fi);
                } else {
                    HistoryDestinations.getInstance().addEntry(fi);
                }
                //cache
                CacheStore.storeByKey(icode, str);
            } else {
                String code = null;
                // The first digit found among 0 to 3, checked in that order, picks the message;
                // "error2" gives the third one, and no digit leaves it null.
                if(array[0].indexOf("0") != -1) {
                    code = "不确定位置";
                } else if(array[0].indexOf("1") != -1) {
                    code = "参数错误";
                } else if(array[0].indexOf("2") != -1) {
                    code = "Icode编码错误";
                } else if(array[0].indexOf("3") != -1) {
                    code = "查询服务器错误";
                }
                // onFailure has an empty body here, so this call has no effect within this class.
                onFailure(0, code);
            }
        } catch(Exception e) {
        }
    }
}
