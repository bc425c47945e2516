/*
 * Keeps a small in-memory table of place descriptions keyed by map position, so a lookup near a
 * stored point returns its text. Encoded positions are turned into x/y pairs by CoordCodec.decode
 * and grouped into 10-unit cells by cacheKey. storeEntryWithName joins city, name, address and
 * phone into one comma-separated value. All state is one static Hashtable shared by every caller.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class CacheStore {
    private static Hashtable cache = new Hashtable(10);

    static {
        storeByKey("9f11c774533e", "北京,北京,北京市建国门");
    }

    public static String lookup(int x, int y) {
        String key = cacheKey(x, y);
        String result = null;
        if (cache.containsKey(key)) {
            result = (String) cache.get(key);
        }
        return result;
    }

    public static void storeEntry(String pos, String placeName, String placeAddress, String placePhone) {
        storeEntryWithName(pos, null, placeName, placeAddress, placePhone);
    }

    public static void storeEntryWithName(String pos, String cityName, String placeName, String placeAddress, String placePhone) {
        // An item with no name is not stored at all. A null address or phone leaves that field
        // empty, giving for example "city,name,,".
        if (placeName == null || "".equals(placeName)) {
            return;
        }
        int[] position = CoordCodec.decode(pos);
        StringBuffer sb = new StringBuffer();
        if (cityName == null) {
            cityName = AppConfig.getCityName();
        }
        sb.append(cityName);
        sb.append(",");
        sb.append(placeName);
        sb.append(",");
        if (placeAddress != null) {
            sb.append(placeAddress);
        }
        sb.append(",");
        if (placePhone != null) {
            sb.append(placePhone);
        }
        putCached(position[0], position[1], sb.toString());
    }

    public static void storeByKey(String placeIcode, String value) {
        int[] position = CoordCodec.decode(placeIcode);
        putCached(position[0], position[1], value);
    }

    private static void putCached(int x, int y, String value) {
        // Once more than 80 entries are held, one key taken from the table's enumeration (in no
        // set order) is dropped before the put, so the size settles at 81.
        if (cache.size() > 80) {
            Enumeration e = cache.keys();
            if (e.hasMoreElements()) {
                cache.remove(e.nextElement());
            }
            e = null;
        }
        cache.put(cacheKey(x, y), value);
    }

    private static String cacheKey(int x, int y) {
        StringBuffer key = new StringBuffer();
        // Integer division puts nearby points in the same cell: (1234, 5678) and (1239, 5671) both
        // give "123;567".
        key.append(x / 10);
        key.append(';');
        key.append(y / 10);
        return key.toString();
    }
}
