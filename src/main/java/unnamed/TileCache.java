package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

/**
* Map tile cache
*
* @see        Renderer
*/
public class TileCache implements TrackedResponseListener
{

	private LayerData[] layers;

	/**
	* some general tileset parameters - use as read-only
	*/
	protected TileInfo settings;

	/**
	* tile cache
	*/
	private Hashtable entries;

	/**
	* cache map index
	*/
	private Vector entryList;

	/**
	* minimum loaded tile zoom level
	*/
	private short minLevel;

	/**
	* maximum loaded tile zoom level
	*/
	private short maxLevel;

	/**
	* number of tiles at each zoom level
	*/
	private short[] levelCounts;

	/**
	* number of tiles with flag at each zoom level
	*/
	private short[] levelFlagCounts;

	/**
	* maximum number of tile bytes to store in cache
	*/
	private int maxBytes;

	/**
	* number of bytes used in the cache
	*/
	int usedBytes;

	/**
	* number of layers
	*/
	private short layerCount;

	/**
	* number of times cache was pinned
	*/
	short pinCount;

	private GeoRect lastRect;

	private short lastLevel;

	private String baseUrl;

	private static Hashtable pendingRequests = new Hashtable();

	/**
	* source config
	*/
	private CacheConfig sourceConfig;

	private static final byte[] EMPTY_BYTES = new byte[0];

	private String label = null;

	private CacheListener listener = null;

	private IndexedStore store;

	private boolean rawMode = false;

	//: 1 = "http://" or absolute path, 2 = otherwise
	private int urlMode;

	public static void clearPending()
	{
		pendingRequests.clear();
	}

	public TileCache(String tilesUrl, final CacheConfig cfg, String label, CacheListener l)
	{
		listener = l;
		this.label = label;
		initialize(tilesUrl, cfg);
	}

	/**
	* Constructs a tiles cache. Without a master instance, this also tries to load
	* any stored data.
	*
	* @param tilesUrl tiles base URL
	* @param cfg tile config
	* @param label cache label
	* @param l cache listener
	* @param master instance to copy the settings from, or NULL
	*/
	public TileCache(String tilesUrl, CacheConfig cfg, String label, CacheListener l, TileCache master)
	{
		listener = l;
		this.label = label;
		if (master != null)
		{
			initializeFrom(tilesUrl, cfg, master);
		}
		else
		{
			initialize(tilesUrl, cfg);
		}
	}

	/**
	* Initializes a new tile cache instance
	*
	* @param tilesUrl tiles base URL
	* @param cfg tile config
	*/
	private void initialize(String tilesUrl, final CacheConfig cfg)
	{
		if (!tilesUrl.toLowerCase().startsWith("http://") && !tilesUrl.toLowerCase().startsWith("/"))
		{
			urlMode = 2;
		}
		else
		{
			urlMode = 1;
		}

		baseUrl = tilesUrl;
		sourceConfig = cfg;

		// initialize cache
		levelCounts = new short[19];
		levelFlagCounts = new short[19];
		layers = null;
		layerCount = 0;
		entryList = new Vector();
		entries = new Hashtable(389);
		minLevel = Short.MAX_VALUE;
		maxLevel = -1;
		maxBytes = sourceConfig.maxBytes;
		usedBytes = 0;
		lastRect = new GeoRect();

		// initialize settings to defaults
		settings = new TileInfo();
		settings.extent = new GeoRect();
		settings.tileShift = 7;
		settings.minZoom = 0;
		settings.maxZoom = 18;
		pinCount = 0;
		lastLevel = -1;

		if (sourceConfig.kind == 1)
		{
			store = NavMapStore.getInstance();
		}
		else
		{
			store = PoiMapIndexStore.getInstance();
		}
		loadFromStore();
	}

	/**
	* Initializes the tile cache settings from another instance
	*
	* @param tilesUrl tiles base URL
	* @param cfg tile config
	* @param master instance to copy the layers and settings from
	*/
	private void initializeFrom(String tilesUrl, final CacheConfig cfg, TileCache master)
	{
		if (!tilesUrl.toLowerCase().startsWith("http://") && !tilesUrl.toLowerCase().startsWith("/"))
		{
			urlMode = 2;
		}
		else
		{
			urlMode = 1;
		}

		baseUrl = tilesUrl;
		sourceConfig = cfg;

		// initialize cache
		levelCounts = new short[19];
		levelFlagCounts = new short[19];
		layers = master.layers;
		layerCount = master.layerCount;
		entryList = new Vector();
		entries = new Hashtable(389);
		minLevel = Short.MAX_VALUE;
		maxLevel = -1;
		maxBytes = sourceConfig.maxBytes;
		usedBytes = 0;
		lastRect = new GeoRect();

		// initialize settings to defaults
		settings = new TileInfo();
		settings.extent = new GeoRect();
		settings.tileShift = 7;
		settings.minZoom = 0;
		settings.maxZoom = 18;
		pinCount = 0;
		lastLevel = -1;
		if (sourceConfig.kind == 1)
		{
			store = NavMapStore.getInstance();
		}
		else
		{
			store = PoiMapIndexStore.getInstance();
		}

		settings.tileShift = master.settings.tileShift;
		settings.extent.left = master.settings.extent.left;
		settings.extent.bottom = master.settings.extent.bottom;
		settings.extent.right = master.settings.extent.right;
		settings.extent.top = master.settings.extent.top;
		settings.minZoom = master.settings.minZoom;
		settings.maxZoom = master.settings.maxZoom;
	}

	boolean fillFromCache(long key, Renderer r)
	{

		//: try the tile's own level first, then the higher levels
		int z = (int) (key >>> 56);
		int z0 = z;
		TileEntry _src = null;
		TileEntry cachedTile = null;

		//: try higher zoom values
		for (int c = 0; z <= maxLevel; z++, c++)
		{
			long levelKey = key;
			if (c <= 1)
			{
				if (0 == levelCounts[z])
				{
					//: tile is not used in this level, try next one
					continue;
				}
			}
			else
			{
				if (0 == levelFlagCounts[z])
				{
					//: tile is not used in this level, try next one
					continue;
				}
			}

			//: do we have to move to another zoom level?
			if (0 != (c))
			{
				//: get the key in the new zoom level
				KeyParts r0 = TileBytes.unpackKey(levelKey);
				r0.z = z;
				r0.x >>>= (c);
				r0.y >>>= (c);
				levelKey = TileBytes.packLong(r0.x, r0.y, r0.z);
				r0 = null;
			}
		

                                // Get cached tile item
                                cachedTile = (TileEntry) entries.get(new Long(levelKey));
			
			//: did we find anything?
			if (cachedTile != null)
			{
				if ((c <= 1) || (cachedTile.flags & 0x01) != 0)
				{
					//: if a renderer is given, add the tile to it
					if (r != null)
					{
						//: is it already in the list?
						if (0 != c)
						{
							for (int j = 0; j < r.tileCount; j++)
							{
								if (r.tiles[j] == cachedTile)
								{
									return true;
								}
							}
						}

						//: update counters in the tile
						r.tiles[r.tileCount++] = cachedTile;
						cachedTile.age |= 0x40000000L;
						cachedTile.age &= (~0xffffL); //reset ageing counter
						if (0 == (cachedTile.state & 1))
						{
							cachedTile.refCount++;
						}
						else
						{
							cachedTile.state &= (~1);
						}
					}
					return true;
				}
			}
			cachedTile = null;
		}

		return false;
	}

	private void loadFromStore()
	{
		try
		{
			if (this.urlMode != 1)
			{
				throw new Exception("");
			}

			byte[] data = store.get("pak0");
			if (data == null)
			{
				data = StreamUtil.readAll(this.getClass().getResourceAsStream("/0"));
			}
			storeDownloaded(data, data.length, false);
		}
		catch (Exception e)
		{
		}
	}

	private boolean parseLayers(final CacheConfig cfg, byte[] data, int index, int count)
	{
		/* reset maximum bytes */
		maxBytes = cfg.maxBytes;

		/* need data to proceed? */
		if (count != 0)
		{
			/* skip 4 bytes */
			index += 4;

			/* read general tileset settings */
			settings.tileShift = data[index];
			index += 32;
			settings.extent.left = TileBytes.readInt(data, index);
			index += 4;
			settings.extent.bottom = TileBytes.readInt(data, index);
			index += 4;
			settings.extent.right = TileBytes.readInt(data, index);
			index += 4;
			settings.extent.top = TileBytes.readInt(data, index);
			index += 4;
			settings.minZoom = data[index++];
			settings.maxZoom = data[index++];

			/* read layers */
			layerCount = (short)TileBytes.readShortLE(data, index);
			index += 2;

			/* create the layer array anew: it may be the master's, shared */
			layers = new LayerData[layerCount];

			/* parse layers */
			for (int i = 0; i < (int)layerCount; i++)
			{
				layers[i] = new LayerData();

				/* read name string */
				int nlen = TileBytes.readShortLE(data, index);
				index += 2;
				layers[i].name = TileBytes.readChars(data, index, nlen);
				index += nlen * 2;

				/* read group code and zoom range */
				layers[i].index = (short)i;
				layers[i].groupCode = data[index++];
				layers[i].firstZoom = data[index++];
				layers[i].lastZoom = data[index++];
				layers[i].enabled = (data[index++] > 0);

				/* parse ranges for this layer */
				int rng = TileBytes.readShortLE(data, index);
				index += 2;
				layers[i].rangeCount = (short)rng;
				layers[i].ranges = new CodeRange[rng];

				/* parse all ranges */
				for (int j = 0; j < rng; j++)
				{
					layers[i].ranges[j] = new CodeRange();
					int r0 = TileBytes.readShortLE(data, index);
					index += 2;
					int r1 = TileBytes.readShortLE(data, index);
					index += 2;
					layers[i].ranges[j].x = r0;
					layers[i].ranges[j].y = r1;

					int v = TileBytes.readInt(data, index);
					index += 4;
					layers[i].ranges[j].layerStart = v;
					v = TileBytes.readInt(data, index);
					if (v == layers[i].ranges[j].layerStart)
					{
						v = 0;
					}
					index += 4;
					layers[i].ranges[j].layerEnd = v;
				}
			}
		}

		return true;
	}

	private void requestTiles(Object sender, GeoRect pData, int zValue, long[] tiles, int tilesLength, int totalCount)
	{

		if (urlMode == 1)
		{
			// request the missing tiles
			final int tilesPerCall = 5 * 1024;
			byte[] keyBytes;
			long tPos = 0;
			TrackedHttpRequest req;
			int maxTiles = TileBytes.min(tiles.length, TileBytes.max(8, totalCount));

			for (int r = 0; r < maxTiles; r++)
			{
				KeyParts re = TileBytes.unpackKey(tiles[r]);
				tPos = TileBytes.packLong(re.x, re.y, re.z);
				keyBytes = TileBytes.longToBytes(tPos);
				StreamUtil.xorBytes(keyBytes, 0, keyBytes.length);
				tPos = TileBytes.bytesToLong(keyBytes);
				String key = String.valueOf(tPos) + String.valueOf(this.sourceConfig.kind);
				if (!pendingRequests.containsKey(key))
				{
					pendingRequests.put(key, key);
					req = new TrackedHttpRequest(AppConfig.appPath, AppConfig.routeHost, AppConfig.routePort, "GET");
					req.setKey(key);
					req.addParam("type", "0");
					req.addParam("ver", "1.1.1");
					req.addParam("pos", String.valueOf(tPos));
					req.addParam("poscnt", "1");
					req.addParam("BigEndian", "1");
					if (sourceConfig.kind == 0)
					{
						req.addParam("", "2");
						req.setPriority((byte) (0));
					}
					req.setListener(this);
					WorkerPool.getInstance().submit(req, false);
				}
			}
		}
	}

	private void saveToStore(byte[] data, long pos)
	{
		try
		{
			String key = new String(String.valueOf(pos).getBytes("utf-8"));
			store.put(key, data);
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}

	private void addEntry(byte[] data, int offset, int size, boolean fromCache, boolean checkVisible)
	{

		//: make some space, if needed
		if (usedBytes > maxBytes)
		{
			evictEntries();
		}

		//: allocate a new cache entry (not yet linked to index)
		int pos = offset;
		byte flags = data[pos++]; //: read header flag byte
		Triplet ui = new Triplet();
		ui = TileBytes.readVarInt(data, pos);
		int zValue = ui.first;
		pos += ui.second;
		ui = TileBytes.readVarInt(data, pos);
		int xPos = ui.first;
		pos += ui.second;
		ui = TileBytes.readVarInt(data, pos);
		int yPos = ui.first;
		pos += ui.second;

		long tPos = TileBytes.packLong(xPos, yPos, zValue);

		if (zValue > settings.maxZoom || zValue < settings.minZoom)
		{
			return;
		}

		if (checkVisible)
		{
			if (zValue > 2)
			{
				flags &= (byte) (0);
			}
		}

		TileEntry item = new TileEntry();
		int raw = data[pos++];
		int t = raw & 0xff;
		if (t != 0)
		{
			if (fromCache)
			{
				item.data = TileBytes.unpackBlock(data, offset, size, settings.tileShift);
				item.size = item.data.length;
			}
			else
			{
				item.data = new byte[size];
				item.size = size;
				System.arraycopy(data, offset, item.data, 0, size);
				item.state |= 2;
			}
		}
		else
		{
			item.data = null;
		}
		item.age = (0x10000000L);
		item.flags = flags;
		item.refCount++; //: referenced once
		item.state |= 1;
		item.key = tPos;

		//: update tile counts per level
		levelCounts[zValue]++;
		if ((item.flags & 0x1) != 0 && !checkVisible)
		{
			levelFlagCounts[zValue]++;
		}

		//: update min/max level attributes
		if (maxLevel < zValue)
		{
			maxLevel = (short) (zValue);
		}
		if (minLevel > zValue)
		{
			minLevel = (short) (zValue);
		}

		//: update statisics data
		usedBytes += item.size + 20;

		//: put into cache, this is it!
		entryList.addElement(item);
		entries.put(new Long(tPos), item);
	}

	private void evictEntries()
	{

		//: sort the tile pointer index, so we can start deleting
		AgeComparator oc = new AgeComparator();
		TileBytes.sortVector(entryList, entryList.size(), oc);

		TileEntry p;
		int ds = 0;

		for (int n = entryList.size() - 1; n >= 0; n--)
		{

			p = (TileEntry) entryList.elementAt(n);
			if (pinCount != 0 && p.refCount != 0)
			{
				continue;
			}

			//: first remove from cache index
			entryList.removeElementAt(n);

			//: then free all auxiliary data
			if (p.data != null)
			{
				p.data = null;
				ds = 1;
			}

			//: then count that usage amount
			usedBytes -= p.size + 20;
			long age = p.age;

			//: update min/max level data for tile counts
			{
				int z = (int)(p.key >>> 56);
				levelCounts[z]--;
				if (levelFlagCounts[z] > 0 && (p.flags & 0x1) != 0)
				{
					levelFlagCounts[z]--;
				}

				this.entries.remove(new Long(p.key));

			}

			/* did we free an image and delete enough bytes? */
			if (ds != 0)
			{
				if (age < 0x400000L)
				{
					if (usedBytes < (maxBytes * 3) / 4)
					{
						break;
					}
				}
				else
				{
					if (usedBytes < maxBytes)
					{
						break;
					}
				}
			}
		}

		//: update min/max level values
		{
			int m = 0;
			while (m <= 18 && levelCounts[m] == 0)
			{
				m++;
			}
			minLevel = (short) (m);
			m = 18;
			while (m >= 0 && levelCounts[m] == 0)
			{
				m--;
			}
			maxLevel = (short) (m);
		}

	}

	/**
	* Ages the tiles, needed for cache sorting
	*/
	public void ageEntries()
	{
		for (int j = 0; j < entryList.size(); j++)
		{
			TileEntry p = (TileEntry) entryList.elementAt(j);
			if (p.age <= (0x10000L))
			{
				if (p.age > 0)
				{
					p.age--;
				}
			}
			else
			{
				p.age >>= 1;
				p.age &= (~0xffffL);
			}
		}
		if (this.usedBytes > this.maxBytes)
		{
			evictEntries();
		}
	}

	/**
	* Queries and sorts the tiles for painting
	*
	* @param dataRect drawing rectangle in terms of the config Rect
	* @param withSurrounding TRUE to also queue the surrounding tiles
	* @param useZoom zoom level
	* @param sender request owner
	* @param probeOnly TRUE to return null as soon as a tile is cached or stored
	*/
	public Renderer queryTiles(GeoRect dataRect, boolean withSurrounding, int useZoom, Object sender, boolean probeOnly)
	{
		return queryTilesWithFetch(dataRect, withSurrounding, useZoom, sender, true, probeOnly);
	}

	/**
	* Queries and sorts the tiles for painting
	*
	* @param queryRect drawing rectangle in terms of the config Rect
	* @param withSurrounding TRUE to also queue the surrounding tiles
	* @param z zoom level
	* @param _owner request owner
	* @param fetchMissing TRUE to request the missing tiles from the server
	* @param probeOnly TRUE to return null as soon as a tile is cached or stored
	*/
	public Renderer queryTilesWithFetch(final GeoRect queryRect, boolean withSurrounding, int z, Object _owner, boolean fetchMissing, boolean probeOnly)
	{

		Renderer r;
		boolean ok;
		int counter = 0;
		GeoRect cr = new GeoRect();

		/* first calculate the map tile range */
		ok = TileBytes.intersect(cr, queryRect, settings.extent);
		GeoRect rt = cr;
		int dz = z;

		/* limit zoom level */
		if (dz < this.settings.minZoom)
		{
			dz = this.settings.minZoom;
		}
		if (dz > this.settings.maxZoom)
		{
			dz = this.settings.maxZoom;
		}

		/* calculate the required index range then */
		int qz = dz + this.settings.tileShift;
		int _x0, _y0, _x1, _y1, i, j, m, n;
		n = 0;
		_x0 = rt.left >> qz;
		_y0 = rt.top >> qz;
		_x1 = (rt.right - 1) >> qz;
		_y1 = (rt.bottom - 1) >> qz;
		if (ok)
		{
			n = (_x1 - _x0 + 1) * (_y1 - _y0 + 1);
		}

		/* prepare the result renderer */
		r = new Renderer();
		r.cache = this;
		r.allocTiles(n);
		r.pinned = true;

		pinCount++;
		r.rect = rt;

		if (ok)
		{

			// step 1: query all tiles and put into renderer
			for (j = _y0; j <= _y1; j++)
			{
				for (i = _x0; i <= _x1; i++)
				{
					long pos = TileBytes.packLong(i, j, dz);
					if (probeOnly)
					{
						if (this.entries.containsKey(new Long(pos)))
						{
							pinCount--;
							return null;
						}
						long store_pos = pos;
						byte[] data = this.store.get(String.valueOf(store_pos));
						if (data != null)
						{
							pinCount--;
							return null;
						}
						if (r.missingCount == 0)
						{
							r.allocMissing(n);
						}
						r.missing[r.missingCount++] = pos;
						continue;
					}

					// check tile in cache
					if (!fillFromCache(pos, r))
					{
						long store_pos = pos;
						byte[] data = this.store.get(String.valueOf(store_pos));
						if (data != null)
						{
							addEntry(data, 0, data.length, false, false);
							fillFromCache(pos, r);
						}
						else
						{
							ArchiveEntry res = null;
							if (Storage.getInstance().get("update_pak0") == null)
							{
								res = TileArchive.getInstance().find(new ArchiveKey(store_pos));
							}
							if (res != null)
							{
								addEntry(res.getData(), 0, res.getData().length, false, true);
								fillFromCache(pos, r);
							}
							else
							{
								if (r.missingCount == 0)
								{
									r.allocMissing(n);
								}
								r.missing[r.missingCount++] = pos;
							}
						}
					}

				}
			}

		}

		// step 2: add the surrounding non-cached tiles if requested
		if (r.missingCount > 0)
		{

			// prepare sorting vector
			Vector sort = new Vector();
			for (n = 0; n < r.missingCount; n++)
			{
				sort.addElement(new Long(r.missing[n]));
			}
			if (withSurrounding)
			{
				Vector comp = new Vector();

				// prepare compare vector
				for (n = 0; n < r.missingCount; n++)
				{
					comp.addElement(new Integer(0));
				}

				// add all non-queried tiles surrounding
				int outerX0, outerX1, outerY0, outerY1;
				m = _x0 - 1;
				if (m < 0)
				{
					m = 0;
				}
				outerX0 = m;
				m = _x1 + 1;
				if (m < 0)
				{
					m = 0;
				}
				outerX1 = m;
				m = _y0 - 1;
				if (m < 0)
				{
					m = 0;
				}
				outerY0 = m;
				m = _y1 + 1;
				if (m < 0)
				{
					m = 0;
				}
				outerY1 = m;

				// center position calculation,
				// take last drawing rectangle into consideration
				MapPoint zoomCenter;
				{
					MapPoint thisCenter, lastCenter;

					thisCenter = new MapPoint();
					lastCenter = new MapPoint();
					zoomCenter = new MapPoint();
					zoomCenter.x = ((_x1 + _x0 + 1) << (qz - 1));
					zoomCenter.y = ((_y1 + _y0 + 1) << (qz - 1));
					if (this.lastLevel == dz)
					{
						// x
						thisCenter.x = (rt.right + rt.left) / 2;
						thisCenter.y = (rt.bottom + rt.top) / 2;
						lastCenter.x = (lastRect.right + lastRect.left) / 2;
						lastCenter.y = (lastRect.bottom + lastRect.top) / 2;
						n = thisCenter.x - lastCenter.x;
						m = thisCenter.y - lastCenter.y;
						if (n > 0)
						{
							zoomCenter.x = (outerX1 << qz) + (1 << (qz - 1));
						}
						else
						{
							if (n < 0)
							{
								zoomCenter.x = (outerX0 << qz) + (1 << (qz - 1));
							}
						}
						if (m > 0)
						{
							zoomCenter.y = (outerY1 << qz) + (1 << (qz - 1));
						}
						else
						{
							if (m < 0)
							{
								zoomCenter.y = (outerY0 << qz) + (1 << (qz - 1));
							}
						}
					}
				}

				// now insert
				for (j = outerY0; j <= outerY1; j++)
				{
					for (i = outerX0; i <= outerX1; i++)
					{
						if (j < _y0 || j > _y1 || i < _x0 || i > _x1)
						{
							long pos = TileBytes.packLong(i, j, dz);
							n = TileBytes.abs((i << qz) + (1 << (qz - 1)) - zoomCenter.x)
								+ TileBytes.abs((j << qz) + (1 << (qz - 1)) - zoomCenter.y);
							if (!fillFromCache(pos, null))
							{
								boolean f = false;
								for (m = r.missingCount; m < comp.size(); m++)
								{
									if (n < ((Integer) comp.elementAt(m)).intValue())
									{
										sort.insertElementAt(new Long(pos), m);
										comp.insertElementAt(new Integer(n), m);
										f = true;
										break;
									}
								}
								if (!f && m == comp.size())
								{
									sort.addElement(new Long(pos));
									comp.addElement(new Integer(n));
								}
							}
						}
					}
				}

			}

	
				//: copy the sorted positions
				long[] pos_n = new long[sort.size()];
				for (n = 0; n < sort.size(); n++)
				{
					pos_n[n] = ((Long) sort.elementAt(n)).longValue();
				}
				if (fetchMissing)
				{
				//: launch the request
				requestTiles(_owner, rt, dz, pos_n, r.missingCount, sort.size());
				}
			
		}
		else
		{
			r.complete = true;
		}

	
		r.counter = counter;

		// remember last map view rectangle
		lastLevel = (short) dz;
		lastRect = rt;

		return r;
	}

	/**
	* Gets the tiles loading settings
	*/
	public TileInfo getSettings()
	{
		return settings;
	}

	/**
	* Gets the number of tile layers.
	*/
	public int getLayerCount()
	{
		return layerCount;
	}

	/**
	* Gets one layer.
	*
	* @param i layer index
	*/
	public LayerData getLayer(int i)
	{
		return layers[i];
	}

	private void storeDownloaded(byte[] data, int dataLength, boolean isHttpResponse)
	{

		//: parse the config columns
		if (isHttpResponse)
		{
			this.parseLayers(sourceConfig, data, 28, dataLength - 28);
		}
		else
		{
			this.parseLayers(sourceConfig, data, 0, dataLength);
		}

		//: store now
		store.put("pak0", data);
	}

	/**
	* Parses the data packages from a HTTP response
	*/
	private void parseBundle(byte[] data, int dataLength, boolean highPriority)
	{

		//: skip 12 header bytes
		int i = 0;
		int pos = i;
		int len = dataLength;
		if (dataLength < 16)
		{
			return;
		}
		pos += 12;
		len -= 12;

		//: get number of sub-packets in response
		int num = ByteReader.readInt(data, pos);
		pos += 4;
		len -= 4;
		for (int j = i = 0; i < num && len >= 12; i++)
		{

			//: read the tile position and length
			long curPos = ByteReader.readLong(data, pos);
			pos += 8;
			len -= 8;
			KeyParts qi = TileBytes.unpackKey(curPos);
			int sLen = ByteReader.readInt(data, pos);
			pos += 4;
			len -= 4;

			//: truncated?
			byte[] sData = null;
			if (len < sLen)
			{
				break;
			}

			sData = new byte[sLen];
			System.arraycopy(data, pos, sData, 0, sLen);

			KeyParts qn = TileBytes.unpackKey(0L);
			if (qn.x == qi.x && qn.y == qi.y)
			{

				//: configuration package
				this.parseLayers(sourceConfig, sData, 0, sLen);

				//: store now
				store.put("pak0", sData);
			}
			else
			{

				//: insert tile into cache
				this.addEntry(sData, 0, sLen, false, highPriority);

				//: store now if not high priority
				if (!highPriority)
				{
					this.saveToStore(sData, curPos);
				}
			}

			//: go on for next paket
			pos += sLen;
			len -= sLen;
			j += sLen;
		}
	}

	/**
	* Called when an issued server request was finished.
	*
	* @param req the request descriptor
	*/
	public void onCancel(final TrackedHttpRequest req)
	{
		pendingRequests.remove(req.getKey());
	}

	/**
	* Called when a sent request terminated with an error
	*
	* @param req the erroneous request
	* @param code error code
	* @param msg error message
	*/
	public void onFailure(final TrackedHttpRequest req, int code, String msg)
	{
		pendingRequests.remove(req.getKey());
	}

	/**
	* Called when a sent request terminated successfully.
	*
	* @param req the request
	* @param data fully received response data
	* @param ctype content type
	*/
	public void onResponse(final TrackedHttpRequest req, byte[] data, String ctype)
	{
		try
		{
			pendingRequests.remove(req.getKey());
			if (rawMode)
			{
				storeDownloaded(data, data.length, false);
			}
			else
			{
				StreamUtil.xorBytes(data, 0, data.length);
				parseBundle(data, data.length, false);
			}
			if (listener != null)
			{
				listener.refresh();
			}
		}
		catch (Exception e)
		{
		}
	}

	public void onCancel()
	{
	}

	public void onFailure(int i, String s)
	{
	}

	public void onResponse(byte[] data, String s)
	{
	}
}
