// Stand-in endpoints of the vector map and live traffic, computed from the data file:
//   GET /rider?type&ver&pos&poscnt&BigEndian   one map tile bundle (XOR 0x9D) of the roads and places in the tile
//   GET /ezmappak0/0?ver                       the map package: the tile config (also bundled as /0)
//   GET /mobile_tpeg/data/bjmits2, shmits2     traffic levels "id,level" of the roads
//   GET /jg/tmc/bj, /jg/tmc/sh                 the traffic subscription: a page (unpaid), or contiTmcBj('seconds')
// Traffic is paid: the subscription answers unpaid unless a test calls grantTraffic.
// Also the generator of the bundled map files (made once, committed):
//   java -cp target/test-classes standin.Tiles stubs/server/places.txt src/main/resources
// writes /0 (config), /beijing<9..5><0|1>0.db (traffic geometry) and /d.bin, /n.bin (map styles) into /dt.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;

public class Tiles {
	/** log2 of a tile's size in map units at zoom 0 (the config's tileShift) */
	static final int TILE_ZOOM = 7;
	static final int MIN_Z = 0, MAX_Z = 14;
	/** group codes of the tile layers */
	static final int ROADS = 1, PLACES = 2;
	/** end of the paid traffic period per city ("bj", "sh"), in ms */
	private static final Map<String, Long> paidUntil = new HashMap<>();

	private final StandIn data;
	/** the /rider requests answered, as "x,y,z,kind" (kind 0 when the request asks for the base map) */
	public static final List<String> asked = new ArrayList<>();

	public Tiles(StandIn data) {
		this.data = data;
	}

	/** Registers the endpoints (one line in StandIn.contexts()). */
	public static Tiles register(StandIn s) {
		Tiles t = new Tiles(s);
		s.on("/rider", t::rider);
		s.on("/ezmappak0/", t::pak);
		s.on("/mobile_tpeg/data/", t::levels);
		s.on("/jg/tmc/", t::tmc);
		return t;
	}

	/** A test's own call: the city's ("bj", "sh") traffic is paid for the next seconds. */
	public static void grantTraffic(String city, int seconds) {
		paidUntil.put(city, System.currentTimeMillis() + seconds * 1000L);
	}

	public static void revokeTraffic() {
		paidUntil.clear();
	}

	// ---- endpoints

	private void rider(HttpExchange ex) throws IOException {
		Map<String, String> q = StandIn.params(ex);
		long pos = Long.parseLong(q.get("pos")) ^ 0x9D9D9D9D9D9D9D9DL;
		int x = (int) pos, y = (int) (pos >>> 32) & 0xffffff, z = (int) (pos >>> 56);
		synchronized (asked) {
			asked.add(x + "," + y + "," + z + "," + (("&" + ex.getRequestURI().getRawQuery() + "&").contains("&=2&") ? 0 : 1));
		}
		byte[] tile = tile(data, x, y, z);
		ByteBuffer b = ByteBuffer.allocate(12 + 4 + 12 + tile.length);
		b.put(new byte[12]).putInt(1).putLong(pos).putInt(tile.length).put(tile);
		byte[] body = b.array();
		unnamed.StreamUtil.xorBytes(body, 0, body.length);
		StandIn.reply(ex, 200, "application/octet-stream", body);
	}

	private void pak(HttpExchange ex) throws IOException {
		StandIn.params(ex);
		if (!ex.getRequestURI().getPath().equals("/ezmappak0/0")) {
			StandIn.reply(ex, 404, "text/plain", new byte[0]);
		} else if (!StandIn.notModified(ex, data.dataFile.lastModified())) {
			StandIn.reply(ex, 200, "application/octet-stream", config(data));
		}
	}

	private void levels(HttpExchange ex) throws IOException {
		StandIn.params(ex);
		String file = ex.getRequestURI().getPath().substring("/mobile_tpeg/data/".length());
		String city = file.equals("bjmits2") ? "北京" : file.equals("shmits2") ? "上海" : null;
		if (city == null) {
			StandIn.reply(ex, 404, "text/plain", new byte[0]);
			return;
		}
		StringBuilder sb = new StringBuilder();
		List<StandIn.Road> roads = roads(city);
		for (int id = 0; id < roads.size(); id++) {
			int near = placesNear(roads.get(id));
			sb.append(id + 32768).append(',').append(level(near)).append('\n');
			sb.append(id).append(',').append(level(near - 1)).append('\n');
		}
		StandIn.reply(ex, sb.toString());
	}

	private void tmc(HttpExchange ex) throws IOException {
		StandIn.params(ex);
		String city = ex.getRequestURI().getPath().substring("/jg/tmc/".length());
		Long until = paidUntil.get(city);
		long left = until == null ? 0 : (until - System.currentTimeMillis()) / 1000;
		if (left > 0) {
			StandIn.reply(ex, (city.equals("bj") ? "contiTmcBj('" : "contiTmcSh('") + left + "')");
			return;
		}
		String name = city.equals("bj") ? "北京" : "上海";
		String page = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><jg ver=\"1.1.1\" cache=\"false\">"
				+ "<m id=\"h\" text=\"回主菜单\" fun=\"|home()\"/><m id=\"b\" text=\"后退\" fun=\"|back()\"/>"
				+ "<mb df=\"h\" vm=\"b\"/><title>实时路况</title>"
				+ "<f>" + name + "实时路况是收费服务，您尚未订阅。</f></jg>";
		StandIn.reply(ex, 200, "text/xml; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	// ---- traffic levels: the more places along a road, the busier it is

	static int placesNear(StandIn.Road r, List<StandIn.Place> places) {
		int n = 0;
		for (StandIn.Place p : places) {
			for (int i = 1; i < r.xs.length; i++) {
				if (segmentDistance(p.x, p.y, r.xs[i - 1], r.ys[i - 1], r.xs[i], r.ys[i]) <= 400) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	private int placesNear(StandIn.Road r) {
		return placesNear(r, data.places);
	}

	/** 1 jammed (red), 3 slow (amber), 5 free (green) */
	static int level(int places) {
		return places >= 3 ? 1 : places == 2 ? 3 : 5;
	}

	static double segmentDistance(int px, int py, int ax, int ay, int bx, int by) {
		double dx = bx - ax, dy = by - ay, len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((px - ax) * dx + (py - ay) * dy) / len));
		return Math.hypot(px - ax - t * dx, py - ay - t * dy);
	}

	/** The roads of a city: those whose first point is nearer to one of its places than to any other city's. */
	private List<StandIn.Road> roads(String city) {
		List<StandIn.Road> out = new ArrayList<>();
		for (StandIn.Road r : data.roads) {
			StandIn.Place p = data.nearest(r.xs[0], r.ys[0]);
			if (p != null && p.city.equals(city)) {
				out.add(r);
			}
		}
		return out;
	}

	// ---- the packed tile (unnamed.TileCache / TileBytes.unpackBlock)

	private static void varint(ByteArrayOutputStream o, int v) {
		for (int i = 0; i < 3 && v >= 0x80; i++) {
			o.write(v & 0x7f | 0x80);
			v >>>= 7;
		}
		o.write(v);
	}

	private static void label(ByteArrayOutputStream o, String s, int more) {
		int n = Math.min(63, s.length());
		o.write(n | more);
		if ((more & 0x80) == 0) {
			for (int i = 0; i < n; i++) {
				o.write(s.charAt(i) & 0xff);
				o.write(s.charAt(i) >>> 8);
			}
		}
	}

	/** A tile coordinate stored as 8 bits (max 256) or 12 bits (max 4096), the maximum stored as 255 / 4095. */
	private static void point(ByteArrayOutputStream o, int vx, int vy, boolean eight) {
		int max = eight ? 256 : 4096;
		vx = Math.max(0, Math.min(max, vx));
		vy = Math.max(0, Math.min(max, vy));
		vx = vx == max - 1 ? max - 2 : vx == max ? max - 1 : vx;
		vy = vy == max - 1 ? max - 2 : vy == max ? max - 1 : vy;
		o.write(vx & 0xff);
		o.write(vy & 0xff);
		if (!eight) {
			o.write((vx >>> 8) | (vy >>> 8) << 4);
		}
	}

	/** Clips the polyline to the square [x0, x0+s] x [y0, y0+s]: the pieces inside, as x,y lists. */
	static List<List<int[]>> clip(int[] xs, int[] ys, long x0, long y0, long s) {
		List<List<int[]>> parts = new ArrayList<>();
		List<int[]> cur = null;
		for (int i = 1; i < xs.length; i++) {
			double ax = xs[i - 1], ay = ys[i - 1], dx = xs[i] - ax, dy = ys[i] - ay, t0 = 0, t1 = 1;
			double[] p = { -dx, dx, -dy, dy }, q = { ax - x0, x0 + s - ax, ay - y0, y0 + s - ay };
			boolean in = true;
			for (int k = 0; k < 4 && in; k++) {
				if (p[k] == 0) {
					in = q[k] >= 0;
				} else if (p[k] < 0) {
					t0 = Math.max(t0, q[k] / p[k]);
				} else {
					t1 = Math.min(t1, q[k] / p[k]);
				}
			}
			if (!in || t0 > t1) {
				cur = null;
				continue;
			}
			int[] a = { (int) Math.round(ax + t0 * dx), (int) Math.round(ay + t0 * dy) };
			int[] b = { (int) Math.round(ax + t1 * dx), (int) Math.round(ay + t1 * dy) };
			if (cur == null || t0 > 0) {
				cur = new ArrayList<>();
				cur.add(a);
				parts.add(cur);
			}
			cur.add(b);
			if (t1 < 1) {
				cur = null;
			}
		}
		return parts;
	}

	/** The tile (x, y) of zoom z: header (flags, z, x, y, groups, group codes, no char table), then the roads group and the places group. */
	public static byte[] tile(StandIn data, int x, int y, int z) {
		int g = z + TILE_ZOOM;
		long size = 1L << g, x0 = (long) x << g, y0 = (long) y << g;
		boolean eight = g <= 10;
		int shift = g == 9 ? 1 : g == 10 ? 2 : g > 12 ? g - 12 : 0;
		ByteArrayOutputStream roads = new ByteArrayOutputStream();
		int roadCount = 0;
		for (int level = 1; level <= 3; level++) {
			for (StandIn.Road r : data.roads) {
				if (r.level != level) {
					continue;
				}
				List<List<int[]>> parts = clip(r.xs, r.ys, x0, y0, size);
				List<int[][]> kept = new ArrayList<>();
				for (List<int[]> part : parts) {
					List<int[]> pts = new ArrayList<>();
					for (int[] pt : part) {
						int[] v = { (int) ((pt[0] - x0) >> shift), (int) ((pt[1] - y0) >> shift) };
						if (pts.isEmpty() || pts.get(pts.size() - 1)[0] != v[0] || pts.get(pts.size() - 1)[1] != v[1]) {
							pts.add(v);
						}
					}
					if (pts.size() >= 2 && pts.size() <= 127) {
						kept.add(pts.toArray(new int[0][]));
					}
				}
				if (kept.isEmpty()) {
					continue;
				}
				roadCount++;
				roads.write(2 | 4 | 8 | (kept.size() > 1 ? 64 : 0));
				varint(roads, level);
				label(roads, r.name, 0);
				for (int[][] pts : kept) {
					roads.write(pts.length);
					for (int[] v : pts) {
						point(roads, v[0], v[1], eight);
					}
				}
				if (kept.size() > 1) {
					roads.write(0);
				}
			}
		}
		ByteArrayOutputStream places = new ByteArrayOutputStream();
		int placeCount = 0;
		for (StandIn.Place p : data.places) {
			if (p.x >= x0 && p.x < x0 + size && p.y >= y0 && p.y < y0 + size) {
				placeCount++;
				places.write(1 | 4 | 8);
				varint(places, 0);
				label(places, p.name, 0);
				point(places, (int) ((p.x - x0) >> shift), (int) ((p.y - y0) >> shift), eight);
			}
		}
		int groups = (roadCount > 0 ? 1 : 0) + (placeCount > 0 ? 1 : 0);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// flag 1: an empty tile, which also stands for the finer tiles it covers
		o.write(groups == 0 ? 1 : 0);
		varint(o, z);
		varint(o, x);
		varint(o, y);
		o.write(groups);
		if (groups == 0) {
			return o.toByteArray();
		}
		if (roadCount > 0) {
			o.write(ROADS);
		}
		if (placeCount > 0) {
			o.write(PLACES);
		}
		o.write(0);
		if (roadCount > 0) {
			varint(o, roadCount);
			o.write(roads.toByteArray(), 0, roads.size());
		}
		if (placeCount > 0) {
			varint(o, placeCount);
			o.write(places.toByteArray(), 0, places.size());
		}
		return o.toByteArray();
	}

	// ---- the tile config (unnamed.TileCache.parseLayers), little-endian

	private static void layer(ByteBuffer b, String name, int code, int minIndex, int maxIndex, int[][] ranges) {
		b.putShort((short) name.length());
		for (char c : name.toCharArray()) {
			b.putChar(c);
		}
		b.put((byte) code).put((byte) minIndex).put((byte) maxIndex).put((byte) 1);
		b.putShort((short) ranges.length);
		for (int[] r : ranges) {
			b.putShort((short) r[0]).putShort((short) r[1]).putInt(r[2]).putInt(r[3]);
		}
	}

	/** Bounds of the data with a margin: left, top (smaller y), right, bottom. */
	static int[] bounds(StandIn data) {
		int[] b = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		List<int[]> pts = new ArrayList<>();
		for (StandIn.Place p : data.places) {
			pts.add(new int[] { p.x, p.y });
		}
		for (StandIn.Road r : data.roads) {
			for (int i = 0; i < r.xs.length; i++) {
				pts.add(new int[] { r.xs[i], r.ys[i] });
			}
		}
		for (int[] p : pts) {
			b[0] = Math.min(b[0], p[0] - 20000);
			b[1] = Math.min(b[1], p[1] - 20000);
			b[2] = Math.max(b[2], p[0] + 20000);
			b[3] = Math.max(b[3], p[1] + 20000);
		}
		return b;
	}

	public static byte[] config(StandIn data) {
		ByteBuffer b = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
		int[] bd = bounds(data);
		b.put(new byte[] { 'P', 'A', 'K', '0' }).put((byte) TILE_ZOOM).put(new byte[31]);
		b.putInt(bd[0]).putInt(bd[3]).putInt(bd[2]).putInt(bd[1]);
		b.put((byte) MIN_Z).put((byte) MAX_Z).putShort((short) 2);
		layer(b, "道路", ROADS, 0, 17, new int[][] { { 1, 1, 2001, 4001 }, { 2, 2, 2002, 4001 }, { 3, 3, 2003, 4001 } });
		layer(b, "地点", PLACES, 9, 17, new int[][] { { 0, 0, 1001, 4002 } });
		byte[] out = new byte[b.position()];
		System.arraycopy(b.array(), 0, out, 0, out.length);
		return out;
	}

	// ---- traffic geometry (unnamed.TileRenderer), big-endian, gzip'd

	/** The roads of a city for one detail level: one 12-byte record per road, then its 12-bit points. */
	static byte[] trafficFile(List<StandIn.Road> roads, int level) throws IOException {
		int mul = 10 - level;
		int[] span = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
		for (StandIn.Road r : roads) {
			for (int i = 0; i < r.xs.length; i++) {
				span[0] = Math.min(span[0], r.xs[i]);
				span[1] = Math.min(span[1], r.ys[i]);
				span[2] = Math.max(span[2], r.xs[i]);
				span[3] = Math.max(span[3], r.ys[i]);
			}
		}
		ByteBuffer b = ByteBuffer.allocate(40 + roads.size() * 12 + 8192);
		b.putShort((short) roads.size()).put((byte) 0).put((byte) mul);
		b.putShort((short) 0).putShort((short) roads.size()).putShort((short) 40).putShort((short) 40);
		b.putInt(span[0]).putInt(span[3]).putInt(span[2]).putInt(span[1]);
		b.put(new byte[12]);
		int coords = 40 + roads.size() * 12;
		for (int id = 0; id < roads.size(); id++) {
			StandIn.Road r = roads.get(id);
			int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, rt = Integer.MIN_VALUE, bt = Integer.MIN_VALUE;
			for (int i = 0; i < r.xs.length; i++) {
				l = Math.min(l, r.xs[i] - span[0]);
				t = Math.min(t, r.ys[i] - span[1]);
				rt = Math.max(rt, r.xs[i] - span[0]);
				bt = Math.max(bt, r.ys[i] - span[1]);
			}
			b.putShort((short) id).put((byte) ((coords >>> 8) << 1 | 1)).put((byte) coords);
			b.putShort((short) l).putShort((short) bt).putShort((short) rt).putShort((short) t);
			int here = b.position();
			b.position(coords);
			b.put((byte) r.xs.length);
			for (int i = 0; i < r.xs.length; i++) {
				int vx = (r.xs[i] - span[0] - l) >> mul, vy = (r.ys[i] - span[1] - t) >> mul;
				b.put((byte) vx).put((byte) vy).put((byte) ((vx >>> 8) & 15 | ((vy >>> 8) & 15) << 4));
			}
			coords = b.position();
			b.position(here);
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(z)) {
			gz.write(b.array(), 0, coords);
		}
		return z.toByteArray();
	}

	// ---- the map styles (unnamed.StyleBook / MapLayer), little-endian

	private static void styleLayer(ByteBuffer b, int code, int kind, byte[] record) {
		b.putInt(code).putInt(kind).put(new byte[132]).putInt(1).put(record);
		for (int i = 0; i < 18; i++) {
			b.putInt(0);
		}
	}

	/** Line style: the strokes (colour, width) one over the other. */
	private static byte[] lines(int background, int[]... strokes) {
		ByteBuffer b = ByteBuffer.allocate(4 + strokes.length * 20).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt(strokes.length);
		for (int[] s : strokes) {
			b.putInt(s[0]).putInt(background).putInt(0).putShort((short) s[1]).put((byte) 0).put((byte) 0).putInt(0);
		}
		return b.array();
	}

	private static byte[] symbol(int color, int background, int size) {
		ByteBuffer b = ByteBuffer.allocate(96).order(ByteOrder.LITTLE_ENDIAN);
		b.put(0, (byte) 1).put(4, (byte) 1).put(12, (byte) size).put(16, (byte) size);
		b.putInt(20, color).putInt(24, background).putShort(92, (short) 1);
		return b.array();
	}

	private static byte[] text(String name, int color, int halo) {
		ByteBuffer b = ByteBuffer.allocate(224).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < name.length(); i++) {
			b.putChar(i * 2, name.charAt(i));
		}
		b.putInt(136, 6).putInt(148, color).putInt(152, halo).putShort(220, (short) 1);
		return b.array();
	}

	/** colours: background, main road casing, main road, road casing, road, lane, place, text, halo */
	static byte[] style(int[] c) {
		ByteBuffer b = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
		b.position(24);
		styleLayer(b, 2001, 2, lines(c[0], new int[] { c[1], 9 }, new int[] { c[2], 6 }));
		styleLayer(b, 2002, 2, lines(c[0], new int[] { c[3], 7 }, new int[] { c[4], 4 }));
		styleLayer(b, 2003, 2, lines(c[0], new int[] { c[5], 3 }));
		styleLayer(b, 1001, 1, symbol(c[6], c[8], 8));
		styleLayer(b, 4001, 4, text("道路名", c[7], c[8]));
		styleLayer(b, 4002, 4, text("地点名", c[6], c[8]));
		int length = b.position() - 24;
		for (int i = 0; i < 5; i++) {
			b.putChar(i * 2, "STYLE".charAt(i));
		}
		b.putInt(16, length).putInt(20, 0);
		byte[] out = new byte[24 + length];
		System.arraycopy(b.array(), 0, out, 0, out.length);
		return out;
	}

	static final int[] DAY = { 0xF3F3FB, 0xC77F1A, 0xFFC24D, 0xA0A0A8, 0xFFFFFF, 0xB8B8C0, 0xC0392B, 0x303030, 0xFFFFFF };
	static final int[] NIGHT = { 0x565269, 0x1E1C28, 0x9C6B22, 0x2E2B3A, 0x8E8AA6, 0x3A3748, 0xE07A6E, 0xE0E0E0, 0x2A2838 };

	public static void main(String[] args) throws IOException {
		StandIn data = new StandIn(0, args[0]);
		File res = new File(args[1]);
		Files.write(new File(res, "0").toPath(), config(data));
		List<StandIn.Road> beijing = new Tiles(data).roads("北京");
		for (int level = 9; level >= 5; level--) {
			for (int dir = 0; dir <= 1; dir++) {
				Files.write(new File(res, "beijing" + level + dir + "0.db").toPath(), trafficFile(beijing, level));
			}
		}
		File dt = new File(res, "dt");
		DtArchive.read(dt).put("/d.bin", style(DAY)).put("/n.bin", style(NIGHT)).write(dt);
	}
}
