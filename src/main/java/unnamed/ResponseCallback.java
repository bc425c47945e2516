/*
 * Turns a loader response of "id,level" lines into a 10000-byte level table that holds two
 * four-bit levels per byte, hands it to the MapDataLoader and refreshes the tracker. Every path
 * wakes the loader thread's fetch loop. Failures and empty or unparseable responses reset the
 * loader's last load time to 0, while a parsed response stores the current time.
 */
package unnamed;

class ResponseCallback implements ResponseListener {
    private final MapDataLoader owner;

    private ResponseCallback(MapDataLoader owner) {
        this.owner = owner;
    }

    public void onCancel() {
        MapDataLoader.getLoaderThread(this.owner).wakeFetchLoop();
    }

    public void onFailure(int stateCode, String message) {
        MapDataLoader.getLoaderThread(this.owner).wakeFetchLoop();
        BaseScreen mpg = AppConfig.uiManager.getCurrentScreen();
        if (mpg != null && mpg instanceof RouteMapScreen) {
            MapCanvas mapCanvas = ((RouteMapScreen) mpg).getMapCanvas();
            if (mapCanvas != null) {
                String info;
                // Code 408 and the listed codes show fixed texts; any other code shows the given
                // message, or the same text as the listed codes when the message is null. Nothing
                // is shown unless the current screen is a RouteMapScreen with a canvas.
                if (stateCode == 408) {
                    info = "\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6";
                } else if (stateCode == 10000 || stateCode == 10002 || stateCode == 10001 || stateCode == 10003 || stateCode == 19999) {
                    info = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
                } else if (message == null) {
                    info = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
                } else {
                    info = message;
                }
                mapCanvas.showMessage(info);
            }
        }
        MapDataLoader.setLastLoadTime(this.owner, 0L);
    }

    public void onResponse(byte[] res, String lastModified) {
        if (res.length > 0) {
            byte[] pathLevels = new byte[10000];
            String[] lines = StringUtil.split(new String(res), '\n');
            try {
                String separatorStr = ",";
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    int p = line.indexOf(separatorStr);
                    // p >= 1 skips lines without a comma or with an empty id; a non-numeric id or
                    // level throws and discards the whole response.
                    if (p >= 1) {
                        String idStr = line.substring(0, p);
                        String typeStr = line.substring(p + 1);
                        int id = Integer.parseInt(idStr);
                        byte level = Byte.parseByte(typeStr);
                        boolean highId = false;
                        // ids offset by 32768 store their level in the high nibble
                        if (id >= 32768) {
                            id -= 32768;
                            highId = true;
                        }
                        // Ids outside 0 to 9999 after the offset is removed are ignored: 42000
                        // lands on 9232, while 10000 is skipped.
                        if (id >= 0 && id < 10000) {
                            // A level outside 0 to 5 aborts the parse, so none of the response is
                            // stored.
                            if (level < 0 || level > 5) {
                                throw new Exception(new StringBuffer().append("wrong type: ").append(line).toString());
                            }
                            if (highId) {
                                pathLevels[id] = (byte) (level << 4 | (byte) (pathLevels[id] << 4 >> 4));
                            } else {
                                // The shifts keep the existing high nibble and clear the low one
                                // before the level is ORed in: 0x30 with level 2 gives 0x32.
                                pathLevels[id] = (byte) (level | pathLevels[id] >> 4 << 4);
                            }
                        }
                    }
                }
                MapDataLoader.setLoadedData(this.owner, null);
                MapDataLoader.setLoadedData(this.owner, pathLevels);
                MapDataLoader.getHost(this.owner).tracker.refresh();
                MapDataLoader.setLastLoadTime(this.owner, System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
                MapDataLoader.setLastLoadTime(this.owner, 0L);
            }
            MapDataLoader.getLoaderThread(this.owner).wakeFetchLoop();
            return;
        }
        // An empty body is handled as failure -1 with no message, which shows the default text.
        onFailure(-1, null);
    }

    ResponseCallback(MapDataLoader owner, Sentinel callback) {
        this(owner);
    }
}
