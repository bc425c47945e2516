package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * 地图数据的加载器，负责加载和维护地图数据
 */
public class MapDataLoader {
	private Hashtable cache = null;
	private byte[] loadedData = null;
	private AppInitializer host;
	/**
	 * A zero-length array used only as a monitor. loadTiles notifies on it once all tiles are
	 * read.
	 */
	private int[] lock = new int[0];
	private long lastLoadTime = 0L;
	private TileLoaderThread loaderThread = null;
	private String city = null;
	private boolean cityChanged = false;

	/**
	 * 构造函数
	 * 
	 * @param host
	 *            AppInitializer
	 */
	public MapDataLoader(AppInitializer host) {
		this.host = host;
		cache = new Hashtable(35);
	}

	/**
	 * 设置当前选择城市，以便加载路况信息
	 * 
	 * @param city
	 *            String
	 */
	public void setCity(String city) {
		// The flag is raised only for a non-null city that differs from the current one. Before
		// any data has loaded, the flag is kept for the next refresh().
		if (city != null && !city.equals(this.city)) {
			cityChanged = true;
		}
		this.city = city;
		if (loadedData != null) {
			if (this.city != null && cityChanged) {
				refresh();
			}
		}
	}

	/**
	 * 获取当前选择城市
	 * 
	 * @return String
	 */
	public String getCity() {
		return this.city;
	}

	/**
	 * 加载地图瓦片数据
	 * 
	 * @param prefix
	 *            String
	 */
	private void loadTiles(String prefix) {
		String key = null;
		int col = 0;
		// Rows run from 9 down to 5. Each column tries infix "0" and then "1", and the first
		// missing resource ends the row. With prefix "p" and row 9, the keys are "p900", "p910",
		// "p901", "p911", and so on.
		for (int row = 9; row >= 5; row--) {
			col = 0;
			while (true) {
				key = new StringBuffer().append(prefix)
						.append(String.valueOf(row)).append("0").append(
								String.valueOf(col)).toString();
				if (!loadTile(key)) {
					break;
				}
				key = new StringBuffer().append(prefix)
						.append(String.valueOf(row)).append("1").append(
								String.valueOf(col)).toString();
				if (!loadTile(key)) {
					break;
				}
				col++;
			}
		}
		// notify wakes only a thread already waiting on lock. A notify sent with no waiter is
		// lost.
		synchronized (lock) {
			lock.notify();
		}
	}

	/**
	 * 加载单个瓦片数据
	 * 
	 * @param tileName
	 *            String
	 * @return boolean
	 */
	private boolean loadTile(String tileName) {
		// The resource path is "/" + name + ".db", but the cache key is the bare tileName. If
		// decoding throws, the raw bytes are cached.
		InputStream is = getClass().getResourceAsStream(
				new StringBuffer().append("/").append(tileName).append(".db")
						.toString());
		if (is == null) {
			return false;
		}
		byte[] data = StreamUtil.readAll(is);
		try {
			data = Decoder.decode(data);
		} catch (IOException ex) {
		}
		cache.put(tileName, data);
		return true;
	}

	/**
	 * 刷新地图
	 */
	public void refresh() {
		// A city change starts a traffic reload and clears lastLoadTime and loadedData, so the age
		// check below is forced to pass.
		if (cityChanged) {
			TrafficReloadThread t = new TrafficReloadThread(this, null);
			t.start();
			lastLoadTime = 0L;
			loadedData = null;
			cityChanged = false;
		}
		String key = null;
		if ("beijing".equals(city)) {
			key = "/tmc/bj";
		} else if ("shanghai".equals(city)) {
			key = "/tmc/sh";
		}
		RateLimiter limiter = RateLimiter.getInstance();
		long now = System.currentTimeMillis() / 1000L;
		// For the two known cities, a permitted request resets lastLoadTime to force a reload. The
		// limiter takes seconds, not milliseconds.
		if (key != null && limiter.isAllowed(key, now)) {
			lastLoadTime = 0L;
		}
		// The first call creates and starts the loader thread. Later calls only wake it.
		if (loaderThread == null) {
			loaderThread = new TileLoaderThread(this, null);
			loaderThread.start();
		} else {
			if (loadedData == null) {
				lastLoadTime = 0L;
			}
			// lastLoadTime is in milliseconds. With cacheSeconds 300, the wake happens 300000 ms
			// after the last load. A zero lastLoadTime always passes.
			if (System.currentTimeMillis() - lastLoadTime >= AppConfig.cacheSeconds * 1000) {
				loaderThread.wakeSleepLoop();
			}
		}
	}

	/**
	 * 暂停加载线程
	 */
	public void pauseLoading() {
		if (loaderThread != null) {
			loaderThread.resetRequestSent();
		}
	}

	/**
	 * 恢复加载线程
	 */
	public void resumeLoading() {
		if (loaderThread != null) {
			loaderThread.wakeRealtimeLoop();
		}
	}

	/**
	 * 获取缓存哈希表
	 * 
	 * @return Hashtable
	 */
	/**
	 * The map canvas the traffic is drawn on, once a map has been shown.
	 */
	public MapCanvas getMapScreen() {
		return MapCanvas.instance;
	}

	public Hashtable getCache() {
		return this.cache;
	}

	/**
	 * 获取已加载的数据
	 * 
	 * @return byte[]
	 */
	public byte[] getLoadedData() {
		return this.loadedData;
	}

	/**
	 * 获取加载线程
	 * 
	 * @param loader
	 *            MapDataLoader
	 * @return TileLoaderThread
	 */
	static TileLoaderThread getLoaderThread(MapDataLoader loader) {
		return loader.loaderThread;
	}

	/**
	 * 设置最后加载时间
	 * 
	 * @param loader
	 *            MapDataLoader
	 * @param time
	 *            long
	 * @return long
	 */
	static long setLastLoadTime(MapDataLoader loader, long time) {
		loader.lastLoadTime = time;
		return time;
	}

	/**
	 * 设置已加载的数据
	 * 
	 * @param loader
	 *            MapDataLoader
	 * @param data
	 *            byte[]
	 * @return byte[]
	 */
	static byte[] setLoadedData(MapDataLoader loader, byte[] data) {
		loader.loadedData = data;
		return data;
	}

	/**
	 * 获取宿主
	 * 
	 * @param loader
	 *            MapDataLoader
	 * @return AppInitializer
	 */
	static AppInitializer getHost(MapDataLoader loader) {
		return loader.host;
	}

	/**
	 * 获取缓存哈希表
	 * 
	 * @param loader
	 *            MapDataLoader
	 * @return Hashtable
	 */
	static Hashtable getCacheTable(MapDataLoader loader) {
		return loader.cache;
	}

	/**
	 * 获取当前城市
	 * 
	 * @param loader
	 *            MapDataLoader
	 * @return String
	 */
	static String getCityOf(MapDataLoader loader) {
		return loader.city;
	}

	/**
	 * 加载瓦片
	 * 
	 * @param loader
	 *            MapDataLoader
	 * @param prefix
	 *            String
	 */
	static void loadTilesFor(MapDataLoader loader, String prefix) {
		loader.loadTiles(prefix);
	}

	/**
	 * 获取最后加载时间
	 * 
	 * @param loader
	 *            MapDataLoader
	 * @return long
	 */
	static long getLastLoadTime(MapDataLoader loader) {
		return loader.lastLoadTime;
	}
}
