/*
 * Runs one background thread that takes queued HTTP requests, adds device and location parameters
 * to each, and sends it through a handler chosen by AppConfig.carrierType. Requests sit in three
 * queues by priority: a FIFO vector for normal priority, an urgent stack for priority 5 and for
 * control objects, and a background stack for priority 0 and heartbeats. The run loop drains
 * pending first, then urgent, then background. When all three are empty it waits on the worker's
 * own monitor for up to pollIntervalMs, and worker 0 also queues a heartbeat. Carrier types 2 and
 * 4 reuse one ConnectionHandler per host and port, while types 1 and 3 build a new BufferedHandler
 * for each request.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class RequestWorker extends Thread {

    /**
     * Normal-priority requests, taken oldest first; run checks this queue before the urgent one.
     */
    private Vector pending = new Vector(2);
    /**
     * Priority-5 requests and non-request objects such as the pool's stop marker, taken newest
     * first.
     */
    private Stack urgent = new Stack();
    private Stack background = new Stack();
    /**
     * Handler for the request being sent. clearQueues reads it from another thread to cancel work
     * in progress.
     */
    private HttpTask handler = null;
    private boolean running = true;
    private final int workerIndex;

    /**
     * Maps host+port keys to live ConnectionHandlers. It exists only for carrier types 2 and 4,
     * and selectHandler and releaseHandlers rely on it being non-null for those types.
     */
    private Hashtable handlerCache = null;

    RequestWorker(int index) {
        workerIndex = index;

        switch(AppConfig.carrierType) {
            case 2:
            case 4:
                handlerCache = new Hashtable(2);
        }
    }

    /**
     * Requests already done are dropped. There is no notify, so a waiting worker sees the new item
     * only after its poll timeout expires.
     */
    void enqueue(HttpRequest request) {
        if(!request.isDone()) {
            if(request.getPriority() == 5) {
                urgent.push(request);
            }else if(request.getPriority() == 0) {
                background.push(request);
            } else {
                pending.addElement(request);
            }
        }
    }

    /**
     * Objects that are not requests go on the urgent stack, which is how run receives
     * WorkerPool.stopMarker.
     */
    void enqueueObject(Object request) {
        if(request instanceof HttpRequest) {
            enqueue((HttpRequest) request);
        } else {
            urgent.push(request);
        }
    }

    /**
     * Clears pending and urgent but leaves background items queued. The handler is copied to a
     * local first, so a concurrent reset to null between the check and the cancel call cannot
     * cause a null dereference.
     */
    public synchronized void clearQueues() {
        pending.removeAllElements();
        urgent.removeAllElements();

        HttpTask current = handler;
        if(current != null) {
            current.cancel();
        }
    }

    public boolean isIdle()	{
        return urgent.empty() && pending.isEmpty() && background.empty();
    }

    /**
     * For any carrier type other than 1 to 4 no handler is assigned here, so handler stays null
     * and run drops the request without sending it.
     */
    private void selectHandler(HttpRequest request) {
        switch(AppConfig.carrierType) {
            case 1:
            case 3:
                handler = new BufferedHandler();
                break;
            case 2:
            case 4: {
                String key = joinKey(request.getHost(), request.getPort());
                // A key can be present with a null value, so the null check falls through and
                // creates a fresh handler.
                if(handlerCache.containsKey(key)) {
                    handler = (ConnectionHandler) handlerCache.get(key);
                    if(handler != null) {
                        break;
                    }
                }

                handler = new ConnectionHandler(request.getHost(), request.getPort());
                handlerCache.put(key, handler);
                break;
            }
        }
    }

    /**
     * Concatenates with no separator, so host "example.com" and port "80" give "example.com80".
     */
    private String joinKey(String host, String port) {
        return new StringBuffer().append(host).append(port).toString();
    }

    /**
     * Releases every cached connection and nulls the cache. It is called only on shutdown, just
     * before run returns, because selectHandler for types 2 and 4 needs the cache.
     */
    private void releaseHandlers() {
        switch(AppConfig.carrierType) {
            case 1:
            case 3:
                if(handler != null)
                    handler.release();
                handler = null;
                break;
            case 2:
            case 4: {
                for(Enumeration em = handlerCache.elements(); em.hasMoreElements();) {
                    handler = (HttpTask) em.nextElement();
                    handler.release();
                    handler = null;
                }

                handlerCache.clear();
                handlerCache = null;
                break;
            }
        }
    }

    public void run() {
        Object e = null;
        HttpRequest request = null;

        while(running) {

            // Idle path: wait under the monitor, optionally queue a heartbeat, then loop back and
            // re-check the queues.
            if(urgent.empty() && pending.isEmpty() && background.empty()) {
                synchronized(this) {
                    try {
                        WorkerPool.getInstance().isIdle();
                        if(isIdle())
                            wait(AppConfig.pollIntervalMs);

                        // Only worker 0 generates heartbeats, at most one per idle poll interval.
                        if(workerIndex == 0 && urgent.empty() && pending.isEmpty() && background.empty()) {
                            enqueueHeartbeat();
                        }
                    } catch(Exception ex) {
                        return;
                    }
                }
                continue;
            }

            if(!pending.isEmpty()) {
                e = pending.firstElement();
                pending.removeElementAt(0);
            } else if(!urgent.empty()) {
                e = urgent.pop();

                // The stop marker on the urgent stack signals shutdown
                if(WorkerPool.stopMarker == e) {
                    // Pending was already empty when the marker was popped; whatever is left in
                    // background is abandoned.
                    urgent.removeAllElements();
                    releaseHandlers();
                    running = false;
                    return;
                }
            } else if(!background.empty()) {
                e = background.pop();
            }

            if(e instanceof HttpRequest) {
                request = (HttpRequest) e;
                addDeviceInfo(request);
                selectHandler(request);

                try {
                    if(handler != null) {
                        handler.performRequest(request);
                    }
                } catch(Exception ex) {
                    if(handler != null) {
                        handler.release();

                        switch(AppConfig.carrierType) {
                            case 2:
                            case 4: {
                                String key = joinKey(request.getHost(), request.getPort());
                                handlerCache.remove(key);
                            }
                        }

                        handler = null;
                    }
                }

                if(handler != null)
                    handler.finish();
            }

            // Drops references so the finished request can be collected while the worker sits
            // idle.
            e = null;
            request = null;
        }
    }

    private void addDeviceInfo(HttpRequest request) {

        String mid = null;
        String mcc = null;
        String mnc = null;
        String lac = null;
        String cid = null;

        // Reads a vendor-specific system property; the value is added as "mid" even when the
        // property is absent.
        mid = System.getProperty("com.sonyericsson.imei");
        request.addParam("mid", mid);

        mcc = System.getProperty("com.sonyericsson.net.mcc");
        mnc = System.getProperty("com.sonyericsson.net.mnc");
        lac = System.getProperty("com.sonyericsson.net.lac");
        cid = System.getProperty("com.sonyericsson.net.cellid");

        // Builds mcc:mnc:lac:cellid with "-1" for any missing part, e.g. only mcc "234" gives
        // "234:-1:-1:-1".
        StringBuffer sb = new StringBuffer(20);
        sb.append((mcc == null) ? "-1" : mcc).append(":");
        sb.append((mnc == null) ? "-1" : mnc).append(":");
        sb.append((lac == null) ? "-1" : lac).append(":");
        sb.append((cid == null) ? "-1" : cid);

        request.addParam("pid", sb.toString());

        // GPS guiding takes precedence over simulation; "gs" is omitted when neither is active.
        if(GuideState.getInstance().isGpsGuiding()) {
            request.addParam("gs", "1");
        } else if(GuideState.getInstance().isSimulating()) {
            request.addParam("gs", "2");
        }

        // The location id is sent only while the GPS indicator reports state 1 and an id exists.
        if(AppConfig.gpsIndicator != null && AppConfig.gpsIndicator.getState() == 1 && AppConfig.locationId != null) {
            request.addParam("igl", AppConfig.locationId);
        }
    }

    /**
     * Called from run while holding the worker's monitor; the request goes on the lowest-priority
     * stack.
     */
    private void enqueueHeartbeat() {
        HttpRequest request = new HttpRequest(AppConfig.livePath);
        background.push(request);
        request = null;
    }
}
