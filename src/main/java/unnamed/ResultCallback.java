/*
 * Turns network results into UI. Failures become a message shown on a search result or route map
 * screen; a body starting with '<' is parsed into a page for a new search result screen, and any
 * other body is read as a call whose first six quoted arguments go to the payment navigation.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;

public  class ResultCallback implements ResponseListener{
    private static byte TYPE_XML=0;
    private static byte TYPE_PLAIN=1;

    /**
     * Only the first byte is checked, so data must hold at least one byte.
     */
    private byte detectType(byte[] data){
        if(data[0]=='<') return TYPE_XML;
        else return TYPE_PLAIN;
    }


    public void onFailure(int responseCode,String errMessage) {
        // Timeout and the listed codes get a fixed connection message; other codes keep errMessage
        // unless it is null. On any other screen nothing is shown.
        if(responseCode==HttpConnection.HTTP_CLIENT_TIMEOUT) {
            errMessage = "网络连接超时";
        } else if(responseCode == 10000
            || responseCode == 10002
            || responseCode == 10001
            || responseCode == 10003
            || responseCode == 19999) {
            errMessage = "网络连接失败";
        } else if(errMessage == null) {
            errMessage = "网络连接失败";
        }
        BaseScreen bs = AppConfig.uiManager.getCurrentScreen();
        if(bs != null && bs instanceof SearchResultScreen) {
            AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, errMessage);
        } else if(bs != null && bs instanceof RouteMapScreen) {
            ((RouteMapScreen)bs).restorePreviousMenu();
            ((RouteMapScreen)bs).getMapCanvas().stopLoading();
  ((RouteMapScreen)bs).getMapCanvas().showMessage(errMessage);
            ((RouteMapScreen)bs).getMapCanvas().showMessage(errMessage);
        }
    }


    public void onResponse(byte[] response,String headers) {
        byte type=detectType(response);
        if(type==TYPE_XML) {
            TagParser p = new TagParser();
            ScreenModel fw = p.parse(response);
            if(fw != null) {
                SearchResultScreen srs = new SearchResultScreen();
                srs.setPage(fw);
                AppConfig.uiManager.showScreen(srs, fw.isEnabled());
            } else {
                AppConfig.uiManager.showAlert(null, null, null, AlertType.ERROR, "不可知的数据。\r可能是您的程序版本较老，或是网络通讯故障。\r请更新版本或稍后重试。");
            }
        } else if(type==TYPE_PLAIN){
            try{
                String script=new String(response,"utf-8");
                String[] args=parseArgs(script);
                ScriptEngine.getInstance().navigatePay(args[0],args[1],args[2],args[3],args[4],args[5]);
            }catch(UnsupportedEncodingException unex){

            }

        }
    }

    /**
     * Takes the text from after the first '(' to before the last character, splits it on commas,
     * and cuts each piece to after its first quote minus its last character: f('a','b') gives a
     * and b. Arguments must not hold commas.
     */
    private String[] parseArgs(String script){
        String argsText=script.substring(script.indexOf("(")+1,script.length()-1);
        String[] args= StringUtil.split(argsText, ',');
         int count=args.length;

        for(int i=0;i<count;i++){
            int begin=args[i].indexOf("'");
            args[i]=args[i].substring(begin+1,args[i].length()-1);

        }
        return args;
    }

    public void onCancel() {
    }

}
