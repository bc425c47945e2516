/*
 * Background loop that paces traffic-data downloads for the current city's map. Each pass waits
 * until the cache period since the last load has passed and chooses a file by city. It then either
 * sends a one-time realtime request while a RouteMapScreen is shown or requests the city's traffic
 * data, and blocks on one of three monitors. The wake methods notify those monitors from other
 * threads, and resetRequestSent lets the realtime request be sent again.
 */
package unnamed;

class TileLoaderThread extends Thread {
    /**
     * Empty arrays used only as monitors: fetchLock is for waits after a traffic fetch, sleepLock
     * for the pacing and zoom waits, and realtimeLock for waits on the city or current screen.
     */
    private int[] fetchLock;
    private int[] sleepLock;
    private int[] realtimeLock;
    private boolean requestSent;
    private final MapDataLoader manager;

    private TileLoaderThread(MapDataLoader manager) {
        this.manager = manager;
        this.fetchLock = new int[0];
        this.sleepLock = new int[0];
        this.realtimeLock = new int[0];
        this.requestSent = false;
    }

    TileLoaderThread(MapDataLoader manager, Sentinel unused) {
        this(manager);
    }

    public void wakeFetchLoop() {
        synchronized (this.fetchLock) {
            this.fetchLock.notifyAll();
        }
    }

    public void wakeSleepLoop() {
        synchronized (this.sleepLock) {
            this.sleepLock.notifyAll();
        }
    }

    public void wakeRealtimeLoop() {
        synchronized (this.realtimeLock) {
            this.realtimeLock.notifyAll();
        }
    }

    public void resetRequestSent() {
        this.requestSent = false;
    }

    public void run() {
        // Any exception in a pass, including an interrupted untimed wait, is swallowed and the
        // loop starts over; the loop has no exit.
        while (true) {
            try {
                // With cacheSeconds 60 and the last load 20 s ago, the thread waits up to 40000
                // ms; a wakeSleepLoop call ends the wait early.
                long elapsed = System.currentTimeMillis() - MapDataLoader.getLastLoadTime(this.manager);
                try {
                    if (elapsed < AppConfig.cacheSeconds * 1000) {
                        synchronized (this.sleepLock) {
                            this.sleepLock.wait(AppConfig.cacheSeconds * 1000 - elapsed);
                        }
                    }
                    // At a zoom outside the renderer's range, the thread waits on sleepLock with
                    // no timeout until it is woken.
                    if (TileRenderer.isOutsideRange(MapDataLoader.getLoaderThread(this.manager).manager.getMapScreen().getZoom())) {
                        synchronized (this.sleepLock) {
                            this.sleepLock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                }
                // An interrupted pacing wait is ignored, and the pass goes on to choose a file.
                String tmcfile = null;
                if ("beijing".equals(MapDataLoader.getCityOf(this.manager))) {
                    tmcfile = "/tmc/bj";
                } else if ("shanghai".equals(MapDataLoader.getCityOf(this.manager))) {
                    tmcfile = "/tmc/sh";
                }
                if (tmcfile == null) {
                    // no traffic outside Beijing and Shanghai: wait for the map to come back
                    synchronized (this.realtimeLock) {
                        this.realtimeLock.wait();
                    }
                    continue;
                }
                // RateLimiter decides from the file and the current time in seconds which branch
                // runs. When allowed, refreshing is cleared and loading resumes, and only a route
                // screen gets the realtime request.
                if (RateLimiter.getInstance().isAllowed(tmcfile, System.currentTimeMillis() / 1000)) {
                    MapDataLoader.getLoaderThread(this.manager).manager.getMapScreen().setRefreshing(false);
                    MapDataLoader.getLoaderThread(this.manager).manager.resumeLoading();
                    if (AppConfig.uiManager.getCurrentScreen() instanceof RouteMapScreen) {
                        // The flag limits this to one request until resetRequestSent clears it.
                        if (!this.requestSent) {
                            HttpRequest realtime = new HttpRequest(new StringBuffer().append(AppConfig.basePath).append(tmcfile).toString(), AppConfig.serverHost, AppConfig.serverPort, "GET");
                            realtime.addParam("ver", "1.1.1");
                            realtime.setListener(new NetworkCallback());
                            WorkerPool.getInstance().submit(realtime, false);
                            this.requestSent = true;
                        }
                        synchronized (this.sleepLock) {
                            this.sleepLock.wait();
                        }
                    } else {
                        synchronized (this.realtimeLock) {
                            this.realtimeLock.wait();
                        }
                    }
                } else {
                    // Otherwise the thread waits on sleepLock unless the map screen is already
                    // refreshing.
                    if (!MapDataLoader.getLoaderThread(this.manager).manager.getMapScreen().isRefreshing()) {
                        synchronized (this.sleepLock) {
                            this.sleepLock.wait();
                        }
                    }
                    if (!TileRenderer.isOutsideRange(MapDataLoader.getLoaderThread(this.manager).manager.getMapScreen().getZoom())) {
                        String tpegfile = null;
                        if ("beijing".equals(MapDataLoader.getCityOf(this.manager))) {
                            tpegfile = "/mobile_tpeg/data/bjmits2";
                        } else if ("shanghai".equals(MapDataLoader.getCityOf(this.manager))) {
                            tpegfile = "/mobile_tpeg/data/shmits2";
                        }
                        if (tpegfile != null) {
                            // The response goes to ResponseCallback, and the thread then waits on
                            // fetchLock until wakeFetchLoop is called.
                            HttpRequest _request = new HttpRequest(tpegfile, AppConfig.routeHost, AppConfig.routePort, "GET");
                            _request.setListener(new ResponseCallback(this.manager, null));
                            _request.addParam("ver", "1.1.1");
                            WorkerPool.getInstance().submit(_request, false);
                        }
                        synchronized (this.fetchLock) {
                            this.fetchLock.wait();
                        }
                    }
                }
            } catch (Exception e2) {
            }
        }
    }
}
