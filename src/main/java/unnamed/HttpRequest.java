/*
 * Describes one HTTP request for a worker to send: the URL, host, port, method, name/value
 * headers, form parameters, body, priority and a ProgressBar, plus a state byte and a
 * ResponseListener that receives the outcome. Constructors fill in defaults, and carrier types 1
 * and 3 change both the headers and the reported method.
 */
package unnamed;

import java.util.Vector;

public class HttpRequest {
    /**
     * Starts at -1; isDone treats 3 and 4 as finished, and markDone sets 3.
     */
    private byte state = -1;
    private Vector headers = new Vector(10);
    private byte[] body = null;
    private String host = null;
    private String port = null;
    private Vector params = null;
    private String url = null;
    private String method;
    private ResponseListener listener = null;
    private ProgressBar progress = null;
    private boolean retried = false;

    public byte getPriority() {
        return priority;
    }

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    /**
     * Default priority is 5 unless setPriority changes it.
     */
    private byte priority = 5;
    private int lastError = -1;

    public HttpRequest(String url) {
        // Without an explicit host and port, the request targets AppConfig's server.
        this(url, AppConfig.serverHost, AppConfig.serverPort);
    }

    public HttpRequest(String url, String host, String port) {
        this(url, host, port, null);
    }

    public HttpRequest(String url, String host, String port, String method) {
        this(url, host, port, method, null);
    }


    public HttpRequest(String url, String host, String port, String method, ProgressBar progressBar) {
        this.url = url;
        this.method = method;
        this.host = host;
        this.port = port;
        // host and port are assigned before initHeaders so that the carrier header built there can
        // include them.
        initHeaders();
        if(method == null) {
            // A null method defaults to POST.
            this.method = "POST";
        } else{
            this.method = method;
        }
        if(progressBar == null) {
            // The default bar has a maximum of 0, so updateProgress only changes its message and
            // refreshes it.
            this.progress = new ProgressBar();
            this.progress.setMaxValue(0);
            this.progress.setMessage("发起请求...");
        } else {
            this.progress = progressBar;
        }
    }

    public String getHost() {
        return this.host;
    }

    public String getPort() {
        return this.port;
    }

    public void addParam(String name, String value) {
        // The parameter list is created on first use; getParams returns null until addParam is
        // called.
        if(this.params == null) {
            this.params = new Vector(10);
        }
        String[] param = new String[2];
        param[0] = name;
        param[1] = value;
        this.params.addElement(param);
    }

    public Vector getParams() {
        return this.params;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setListener(ResponseListener l) {
        this.listener = l;
    }

    public ResponseListener getListener() {
        return this.listener;
    }

    public void addHeader(String name, String value) {
        // Each header is a two-element array of name then value, kept in the order added.
        String[] header = new String[2];
        header[0] = name;
        header[1] = value;
        if(!this.headers.contains(header)) {
            this.headers.addElement(header);
        }
    }

    private void initHeaders() {
        addHeader("User-Agent", "EasyToGo1.1.1");
        addHeader("Accept", "*/*");
        addHeader("Content-type", "application/x-www-form-urlencoded");
        addHeader("Accept-Encoding", "gzip,deflate");
        addHeader("Connection", "Keep-Alive");
        //add online headers
        if(AppConfig.carrierType == 1 || AppConfig.carrierType == 3) {
            // For carrier types 1 and 3, the target is also sent as a host:port header value.
            addHeader("X-Online-Host", new StringBuffer().append(this.host).append(":").append(this.port).toString());
        }
        //end online headers
    }

    public Vector getHeaders() {
        return headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body){
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        // For those same carrier types this always reports GET, whatever method was passed in.
        if(AppConfig.carrierType == 1 || AppConfig.carrierType == 3) {
            return "GET";
        } else {
            return method;
        }
    }

    public boolean isDone(){
        return this.state == 3 || this.state == 4;
    }

    public void markDone() {
        this.state = 3;
    }

    public void updateProgress(String message, int length) {
        progress.setMessage(message);
        // The value advances by length only when a positive maximum was set; the message update
        // and refresh happen either way.
        if(progress.getMaxValue() > 0){
            progress.setValue(length + progress.getValue());
        }

        progress.refresh();

    }

    public ProgressBar getProgress() {
        return this.progress;
    }
}
