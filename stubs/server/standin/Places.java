// Stand-in endpoint of the markup pages and places: GET /jg/ls/rh, the nearby search that the
// bundled /roundsearch.xml, the history page and the server page ls/home send. The answer is a page in
// the app's markup listing the data file's places nearest to the asked i-code, computed per request.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Places {
	/** How far a nearby search reaches, in the app's units (1/100000 degree, about 1 m). */
	static final int RADIUS = 5000;
	static final int MAX_ROWS = 10;

	private final StandIn data;

	public Places(StandIn data) {
		this.data = data;
	}

	/**
	 * /jg/ls/rh?city&ric&pn&kw&ver: the places within RADIUS of the i-code ric whose name or address
	 * holds kw (all when kw is empty), nearest first, as a page: each row sets ic, pn, pa, pt and city
	 * when focused; the keys show it on the map, start the navigation, keep it or make it the start or the end.
	 */
	public void nearby(HttpExchange ex) throws IOException {
		Map<String, String> q = StandIn.params(ex);
		String kw = q.getOrDefault("kw", "").trim();
		int[] xy = null;
		try {
			xy = StandIn.decodeIcode(q.getOrDefault("ric", ""));
		} catch (IllegalArgumentException e) {
			// no centre: the page says so
		}
		List<StandIn.Place> found = new ArrayList<>();
		if (xy != null) {
			for (StandIn.Place p : data.places) {
				if (StandIn.distance(p, xy[0], xy[1]) <= RADIUS
						&& (kw.isEmpty() || p.name.contains(kw) || p.address.contains(kw))) {
					found.add(p);
				}
			}
			final int x = xy[0], y = xy[1];
			found.sort((a, b) -> Long.compare(StandIn.distance(a, x, y), StandIn.distance(b, x, y)));
		}
		StringBuilder sb = new StringBuilder(2048);
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><jg ver=\"1.1.1\" cache=\"false\">");
		for (String v : new String[] { "city", "ic", "ric", "pn", "pa", "pt" }) {
			sb.append("<var id=\"").append(v).append("\" val=\"").append(esc(q.getOrDefault(v, ""))).append("\"/>");
		}
		sb.append("<var id=\"ver\" val=\"1.1.1\"/>");
		sb.append("<m id=\"m\" text=\"地图查看\" fun=\"|map(ic,pn)\"/>");
		sb.append("<m id=\"se\" text=\"开始导航\" call=\"/navi/pay\" args=\"city,ic,pn,pa,pt,ver\"/>");
		sb.append("<m id=\"fv\" text=\"加入收藏\" fun=\"|favo(city,ic,pn,pa,pt)\"/>");
		sb.append("<m id=\"ss\" text=\"设为起点\" fun=\"|start(city,ic,pn,pa,pt)\"/>");
		sb.append("<m id=\"es\" text=\"设为终点\" fun=\"|end(city,ic,pn,pa,pt)\"/>");
		sb.append("<m id=\"h\" text=\"回主菜单\" fun=\"|home()\"/>");
		sb.append("<m id=\"b\" text=\"后退\" fun=\"|back()\"/>");
		String keys = found.isEmpty() ? "h" : "m,fv,ss,es,h";
		sb.append("<mb df=\"").append(keys).append("\" vm=\"b\"").append(found.isEmpty() ? "" : " om=\"se\"").append("/>");
		sb.append("<title>").append(kw.isEmpty() ? "周边地点" : esc(kw)).append("</title>");
		if (xy == null) {
			sb.append("<f>无法确定中心点</f>");
		} else if (found.isEmpty()) {
			sb.append("<f>附近没有找到").append(esc(kw)).append("</f>");
		} else {
			sb.append("<f s=\"s\" c=\"0xababab\">共").append(Math.min(found.size(), MAX_ROWS)).append("条</f>");
		}
		for (int i = 0; i < found.size() && i < MAX_ROWS; i++) {
			StandIn.Place p = found.get(i);
			String ic = unnamed.CoordCodec.encode(p.x, p.y);
			StringBuilder set = new StringBuilder();
			set.append("|set(ic,'").append(ic).append("');|set(ric,'").append(ic).append("');|set(pn,'")
					.append(script(p.name)).append("');|set(city,'").append(script(p.city)).append("')");
			if (!p.address.isEmpty()) {
				set.append(";|set(pa,'").append(script(p.address)).append("')");
			}
			if (!p.phone.isEmpty()) {
				set.append(";|set(pt,'").append(script(p.phone)).append("')");
			}
			long d = StandIn.distance(p, xy[0], xy[1]);
			String dist = d < 1000 ? d + "米" : (d / 100) / 10.0 + "公里";
			sb.append("<form t=\"").append(esc(p.name)).append(" ").append(dist).append("\" icon=\"/img/favo_common.png\" onfo=\"")
					.append(esc(set.toString())).append("\" m=\"").append(keys).append("\" om=\"se\">");
			if (!p.address.isEmpty()) {
				sb.append("<f s=\"s\" c=\"0xababab\">").append(esc(p.address)).append("</f>");
			}
			if (!p.phone.isEmpty()) {
				sb.append("<f s=\"s\" c=\"0xababab\">").append(esc(p.phone)).append("</f>");
			}
			sb.append("</form>");
		}
		sb.append("</jg>");
		StandIn.reply(ex, 200, "text/xml; charset=utf-8", sb.toString().getBytes("UTF-8"));
	}

	/** A value inside a '...' script argument: the app's scripts have no quoting, so quotes and separators go. */
	private static String script(String s) {
		return s.replace("'", "").replace(";", " ").replace(",", " ");
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
