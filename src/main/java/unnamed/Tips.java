/*
 * Serves short tip lines from a lazily created singleton. Tips come from Storage under "TIPS",
 * falling back to the bundled /tips resource. fetchTips asks the server for a newer list, and
 * onResponse then replaces the in-memory tips and stores both the text and the value it receives
 * as the modification date.
 */
package unnamed;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

public class Tips implements ResponseListener{
    private static Tips instance=null;
    private String[] tips=null;
    private int currentIndex=0;
    private int tipCount=0;
    private static Random random=new Random();

    private Tips(){
        loadTips();
    }

    public static synchronized Tips getInstance(){
        if(instance==null){
            instance=new Tips();
            return instance;
        }else{
            return instance;
        }
    }

    private void loadTips(){
        byte[] data=Storage.getInstance().get("TIPS");
        // When nothing is stored, the bundled resource is read and saved so later starts use
        // Storage; if it cannot be read, tipCount stays 0 and nextTip returns "".
        if(data==null){
            InputStream is=getClass().getResourceAsStream("/tips");
            data=StreamUtil.readAll(is);
            if(data==null){
                return;
            }
            Storage.getInstance().put("TIPS", data);
        }
        parseTips(data);
    }

    private void parseTips(byte[] tipsData){
        try{
            String text = new String(tipsData, "utf-8");
            tips = StringUtil.split(text, '\n');
        }catch(UnsupportedEncodingException unex){

        }
        tipCount=tips.length;
        // Starting at -1 makes the first sequential nextTip return the first line.
        currentIndex=-1;
    }

    private void setTipsText(String text){
        tips = StringUtil.split(text, '\n');
        tipCount=tips.length;
        currentIndex=-1;
    }

    public String nextTip(boolean randomTip){
        if(tipCount==0){
            return "";
        }
        if(randomTip){
            // The remainder is smaller than tipCount in magnitude, so abs keeps the index in
            // range; for example, -7 % 5 gives -2, which becomes index 2.
            currentIndex=Math.abs(random.nextInt()%tipCount);
        }else{
            // Sequential mode wraps from the last line back to 0.
            if(currentIndex>=tipCount-1){
                currentIndex=0;
            }else currentIndex++;
        }

            return tips[currentIndex];
    }

    public void fetchTips(){
           HttpRequest request=new HttpRequest(AppConfig.tipsPath,AppConfig.serverHost,AppConfig.serverPort,"GET",null);
           //check if need update
           byte[] lastDateBytes=Storage.getInstance().get("lastmodify_tips");
           // The stored date is sent as If-Modified-Since so the server can skip sending an
           // unchanged list.
           if(lastDateBytes!=null){
               try{
                   String lastModify=new String(lastDateBytes,"utf-8");
                   request.addHeader("If-Modified-Since",lastModify);
               }catch(Exception ex){
                   ex.printStackTrace();
               }
           }

           request.setListener(this);
           WorkerPool.getInstance().submit(request,false);
    }

    public void onResponse(byte[] response,String headers){
        if(response!=null){
            try{
                String text=new String(response,"utf-8");
                // Text containing '<' is not treated as a tip list and is only printed.
                if(isTipText(text)){
                    setTipsText(text);
                    Storage.getInstance().put("TIPS",response);
                    // The second argument is saved as the date for the next If-Modified-Since.
                    Storage.getInstance().put("lastmodify_tips",headers.getBytes("utf-8"));
                }else{
                    System.out.println(text);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }

    }
    private boolean isTipText(String text){
        return text.indexOf("<")<0;
    }

    public void onFailure(int responseCode,String errMessage){

    }

    public void onCancel() {
    }
}
