/*
 * Singleton that throttles actions per string key: record stores the key's current time in seconds
 * and a minimum gap, and isAllowed compares a caller-supplied time against them.
 */
package unnamed;

import java.util.Hashtable;

public class RateLimiter {
    private static RateLimiter instance=new RateLimiter();
    private Hashtable lastTimes=new Hashtable(2);//保存最后一次时间
    private Hashtable intervals=new Hashtable(2);//保存间隔

    public static RateLimiter getInstance() {
        return instance;
    }

    private RateLimiter() {

    }

    /**
     * current must be in seconds, like the stored time; with last time 100 and interval 5, 105 is
     * refused and 106 allowed. Keys never recorded are always allowed.
     */
    public boolean isAllowed(String key, long current) {
        Object lastTimeObj = lastTimes.get(key);
        if(lastTimeObj == null) {
            return true;
        } else {
            Object intervalObj = intervals.get(key);
            if(intervalObj == null) {
                return false;
            }
            long interval = ((Long) intervalObj).longValue();
            long lastTime = ((Long) lastTimeObj).longValue();
            if((current - lastTime) > interval) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void record(String key, long interval) {
        lastTimes.put(key, new Long(System.currentTimeMillis()/1000));
        intervals.put(key, new Long(interval));
    }
}
