/*
 * Saves a downloaded splash image in Storage under "splash_img", and its last-modified value as
 * UTF-8 bytes under "lastmodify_splash"; failure and cancel do nothing.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

class ContentCallback implements ResponseListener {
    private final SplashScreen owner;

    ContentCallback(SplashScreen owner) {
        this.owner = owner;
    }

    public void onFailure(int resultCode, String reason) {
    }

    public void onResponse(byte[] data, String lastModified) {
        try {
            Storage.getInstance().put("lastmodify_splash", lastModified.getBytes("utf-8"));
            Storage.getInstance().put("splash_img", data);
        } catch (UnsupportedEncodingException e) {
        }
    }

    public void onCancel() {
    }
}
