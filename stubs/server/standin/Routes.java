// The route server's stand-in (AppConfig.routeMappingHost): GET /route?pos=x,y;x,y[;...]&rctype=0|1|2
// answers the route through the asked points over the data file's roads (a shortest path over the
// road graph: 0 fastest, 1 avoiding the main roads, 2 shortest) in the binary form unnamed.RouteData
// reads (big-endian): header (length m, time s, metres to the first manoeuvre); route points; the
// same again; manoeuvres (position, 68-byte road, step length, length left, point, kind 0 arrive /
// 1 straight / 2 left / 3 right, 3 bytes); voice prompts (position, 1024-byte "w:..." text);
// polylines (none); start and end (point, route point index); roads along it (first and end segment,
// 68-byte name). Positions are (segment index - 1, fraction), the route's points being the asked
// start, the road nodes, the asked end.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import com.sun.net.httpserver.HttpExchange;

public class Routes {
	/** A road node and its links. */
	static class Node {
		final int x, y;
		final List<Link> links = new ArrayList<>();

		Node(int x, int y) {
			this.x = x; this.y = y;
		}
	}

	static class Link {
		final Node to;
		final StandIn.Road road;
		final double metres;

		Link(Node to, StandIn.Road road, double metres) {
			this.to = to; this.road = road; this.metres = metres;
		}
	}

	/** A route: its points (start, nodes, end) and the road of each segment. */
	public static class Route {
		public final List<int[]> points = new ArrayList<>();
		final List<StandIn.Road> roads = new ArrayList<>();
	}

	private final Map<Long, Node> nodes = new HashMap<>();

	public Routes(StandIn s) {
		for (StandIn.Road r : s.roads) {
			for (int i = 1; i < r.xs.length; i++) {
				Node a = node(r.xs[i - 1], r.ys[i - 1]), b = node(r.xs[i], r.ys[i]);
				double m = metres(a.x, a.y, b.x, b.y);
				a.links.add(new Link(b, r, m));
				b.links.add(new Link(a, r, m));
			}
		}
		// a road that ends on another road's stretch, between its nodes, meets it there
		List<Node> ends = new ArrayList<>(nodes.values());
		for (StandIn.Road r : s.roads) {
			for (int i = 1; i < r.xs.length; i++) {
				Node a = node(r.xs[i - 1], r.ys[i - 1]), b = node(r.xs[i], r.ys[i]);
				for (Node v : ends) {
					if (v != a && v != b && offStretch(v, a, b) < JUNCTION) {
						join(v, a, r);
						join(v, b, r);
					}
				}
			}
		}
	}

	/** How near (m) a road's node must be to another road's stretch to meet it. */
	private static final double JUNCTION = 15;

	private static void join(Node v, Node a, StandIn.Road r) {
		double m = metres(v.x, v.y, a.x, a.y);
		v.links.add(new Link(a, r, m));
		a.links.add(new Link(v, r, m));
	}

	/** Metres from v to the stretch a-b, or MAX_VALUE where v is not beside it. */
	private static double offStretch(Node v, Node a, Node b) {
		double ab = metres(a.x, a.y, b.x, b.y), av = metres(a.x, a.y, v.x, v.y), bv = metres(b.x, b.y, v.x, v.y);
		if (av * av > ab * ab + bv * bv || bv * bv > ab * ab + av * av) {
			return Double.MAX_VALUE;
		}
		double p = (ab + av + bv) / 2;
		return 2 * Math.sqrt(Math.max(0, p * (p - ab) * (p - av) * (p - bv))) / ab;
	}

	public static void register(StandIn s) {
		s.on("/route", new Routes(s)::route);
	}

	private Node node(int x, int y) {
		return nodes.computeIfAbsent((long) x << 32 | (y & 0xffffffffL), k -> new Node(x, y));
	}

	/** Metres between two points in map units (lon/lat * 100000). */
	public static double metres(int x1, int y1, int x2, int y2) {
		double k = Math.PI / 180 / 100000 * 6371001;
		double dx = (x2 - x1) * k * Math.cos((y1 + y2) / 2.0 / 100000 * Math.PI / 180), dy = (y2 - y1) * k;
		return Math.sqrt(dx * dx + dy * dy);
	}

	/** Seconds per metre on a road, by level (60, 40, 25 km/h). */
	static double pace(StandIn.Road r) {
		return 3.6 / (r.level == 1 ? 60 : r.level == 2 ? 40 : 25);
	}

	private double cost(Link l, int mode) {
		return mode == 2 ? l.metres : l.metres * pace(l.road) * (mode == 1 && l.road.level == 1 ? 4 : 1);
	}

	private Node nearest(int x, int y) {
		Node best = null;
		double bd = Double.MAX_VALUE;
		for (Node n : nodes.values()) {
			double d = metres(x, y, n.x, n.y);
			if (d < bd) {
				bd = d;
				best = n;
			}
		}
		return best;
	}

	/** Dijkstra from a to b; the nodes of the path and the links taken. */
	private List<Link> path(Node a, Node b, int mode) {
		Map<Node, Double> dist = new HashMap<>();
		Map<Node, Link> via = new HashMap<>();
		Map<Link, Node> from = new HashMap<>();
		PriorityQueue<Object[]> q = new PriorityQueue<>((p, r) -> Double.compare((Double) p[0], (Double) r[0]));
		dist.put(a, 0.0);
		q.add(new Object[] { 0.0, a });
		while (!q.isEmpty()) {
			Object[] e = q.poll();
			Node n = (Node) e[1];
			if ((Double) e[0] > dist.get(n)) {
				continue;
			}
			if (n == b) {
				break;
			}
			for (Link l : n.links) {
				double d = (Double) e[0] + cost(l, mode);
				if (d < dist.getOrDefault(l.to, Double.MAX_VALUE)) {
					dist.put(l.to, d);
					via.put(l.to, l);
					from.put(l, n);
					q.add(new Object[] { d, l.to });
				}
			}
		}
		List<Link> links = new ArrayList<>();
		for (Node n = b; n != a; n = from.get(via.get(n))) {
			if (via.get(n) == null) {
				throw new IllegalArgumentException("no way");
			}
			links.add(0, via.get(n));
		}
		return links;
	}

	/** The route through the points asked (map units), in a mode (rctype). */
	public Route plan(List<int[]> asked, int mode) {
		Route route = new Route();
		int[] first = asked.get(0);
		route.points.add(first);
		Node at = nearest(first[0], first[1]);
		StandIn.Road road = null;
		for (int i = 1; i < asked.size(); i++) {
			int[] p = asked.get(i);
			Node to = nearest(p[0], p[1]);
			List<Link> links = path(at, to, mode);
			if (road == null) {
				road = links.isEmpty() ? null : links.get(0).road;
				route.points.add(new int[] { at.x, at.y });
				route.roads.add(road);
			}
			for (Link l : links) {
				route.points.add(new int[] { l.to.x, l.to.y });
				route.roads.add(road = l.road);
			}
			at = to;
		}
		int[] last = asked.get(asked.size() - 1);
		route.points.add(last);
		route.roads.add(road);
		return route;
	}

	private void route(HttpExchange ex) throws IOException {
		Map<String, String> p = StandIn.params(ex);
		List<int[]> asked = new ArrayList<>();
		for (String xy : p.getOrDefault("pos", "").split(";")) {
			String[] f = xy.split(",");
			if (f.length == 2) {
				asked.add(new int[] { Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()) });
			}
		}
		if (asked.size() < 2) {
			StandIn.reply(ex, 400, "text/plain", "pos: two points or more".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int mode = Integer.parseInt(p.getOrDefault("rctype", "0"));
		StandIn.reply(ex, 200, "application/octet-stream", encode(plan(asked, mode)));
	}

	/** Turn at point i of a route: 1 straight, 2 left, 3 right. */
	static int turn(List<int[]> pts, int i) {
		int[] a = pts.get(i - 1), b = pts.get(i), c = pts.get(i + 1);
		double h1 = Math.atan2(b[1] - a[1], b[0] - a[0]), h2 = Math.atan2(c[1] - b[1], c[0] - b[0]);
		double d = Math.toDegrees(h2 - h1);
		d = (d + 540) % 360 - 180;
		return d > 30 ? 2 : d < -30 ? 3 : 1;
	}

	public static byte[] encode(Route r) throws IOException {
		List<int[]> pts = r.points;
		int n = pts.size();
		double[] at = new double[n];
		double time = 0;
		for (int i = 1; i < n; i++) {
			double m = metres(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
			at[i] = at[i - 1] + m;
			time += m * (r.roads.get(i - 1) == null ? 3.6 / 25 : pace(r.roads.get(i - 1)));
		}
		double total = at[n - 1];
		// manoeuvres: where the road changes or the way turns, between the first and the last road node
		List<Integer> turns = new ArrayList<>();
		for (int i = 2; i < n - 2; i++) {
			if (r.roads.get(i - 1) != r.roads.get(i) || turn(pts, i) != 1) {
				turns.add(i);
			}
		}
		turns.add(n - 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt((int) total);
		out.writeInt((int) time);
		out.writeInt((int) at[turns.get(0)]);
		for (int k = 0; k < 2; k++) {
			out.writeInt(n - 2);
			for (int i = 1; i < n - 1; i++) {
				out.writeInt(pts.get(i)[0]);
				out.writeInt(pts.get(i)[1]);
			}
		}
		out.writeInt(turns.size());
		int from = 0;
		for (int t : turns) {
			position(out, from, 0);
			int kind = t == n - 1 ? 0 : turn(pts, t);
			text(out, t == n - 1 ? "目的地" : String.valueOf(r.roads.get(t).name), 68);
			out.writeInt((int) (at[t] - at[from]));
			out.writeInt((int) (total - at[from]));
			out.writeInt(pts.get(t)[0]);
			out.writeInt(pts.get(t)[1]);
			out.writeByte(kind);
			out.write(new byte[3]);
			from = t;
		}
		out.writeInt(turns.size());
		from = 0;
		for (int t : turns) {
			// each manoeuvre is told up to 150 m before it, but not before the one ahead of it
			double m = Math.max(at[from], at[t] - 150);
			int i = from;
			while (i < t - 1 && at[i + 1] <= m) {
				i++;
			}
			position(out, i, at[i + 1] > at[i] ? (float) ((m - at[i]) / (at[i + 1] - at[i])) : 0f);
			String what = t == n - 1 ? "w:Arrive;" : new String[] { "", "w:Straight;", "w:Left;", "w:Right;" }[turn(pts, t)];
			text(out, "w:After;meter_start;meter_end;" + what, 1024);
			from = t;
		}
		out.writeInt(0);
		out.writeInt(2);
		for (int w : new int[] { 0, n - 1 }) {
			out.writeInt(pts.get(w)[0]);
			out.writeInt(pts.get(w)[1]);
			out.writeInt(w);
		}
		List<int[]> runs = new ArrayList<>();
		for (int i = 0; i < n - 1; i++) {
			if (i == 0 || r.roads.get(i) != r.roads.get(i - 1)) {
				runs.add(new int[] { i, i + 1 });
			} else {
				runs.get(runs.size() - 1)[1] = i + 1;
			}
		}
		out.writeInt(runs.size());
		for (int[] run : runs) {
			out.writeInt(run[0] - 1);
			out.writeInt(run[1] - 1);
			StandIn.Road road = r.roads.get(run[0]);
			text(out, road == null ? "" : road.name, 68);
		}
		return bytes.toByteArray();
	}

	/** A route position: segment index (written less one) and fraction. */
	private static void position(DataOutputStream out, int segment, float fraction) throws IOException {
		out.writeInt(segment - 1);
		out.writeFloat(fraction);
	}

	/** A zero-padded UTF-8 field of a fixed size. */
	private static void text(DataOutputStream out, String s, int size) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(Arrays.copyOf(b, size));
	}
}
