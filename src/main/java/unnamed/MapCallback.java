package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Keeps the map package (the tile config) the splash screen fetches from /ezmappak0/0:
 * it replaces the bundled one for the next map, and with it the bundled tiles are no
 * longer used (Storage "update_pak0").
 */
class MapCallback implements ResponseListener {
    private final SplashScreen owner;

    MapCallback(SplashScreen owner) {
        this.owner = owner;
    }

    public void onResponse(byte[] data, String lastModified) {
        if (data == null || data.length == 0) {
            return;
        }
        NavMapStore.getInstance().put("pak0", data);
        try {
            Storage.getInstance().put("update_pak0", "1".getBytes("utf-8"));
            if (lastModified != null) {
                Storage.getInstance().put("lastmodify_pak0", lastModified.getBytes("utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
        }
    }

    public void onFailure(int resultCode, String reason) {
    }

    public void onCancel() {
    }
}
