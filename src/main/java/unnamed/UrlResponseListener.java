/*
 * Forwards a URL request outcome to the shared MapRequestResult. A UTF-8 body other than the
 * literal "null" or "error" is stored together with the url. Failure, cancellation, an undecodable
 * body or either literal stores null for both.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

class UrlResponseListener implements ResponseListener {

    private String url = null;

    public UrlResponseListener(String url) {
        this.url = url;
    }

    public void onFailure(int code, String errorMessage) {
        MapRequestResult.getInstance().setResult(null, null);
    }

    public void onResponse(byte[] data, String lastModified) {
        String resp = null;

        try {
            resp = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }

        if (resp != null && !resp.equals("null") && !resp.equals("error")) {
            MapRequestResult.getInstance().setResult(url, resp);
        } else {
            MapRequestResult.getInstance().setResult(null, null);
        }
    }

    public void onCancel() {
        MapRequestResult.getInstance().setResult(null, null);
    }
}
