// The stand-in's answers to the start and to the paid features: the home page
// /jg/core.xml, the update page /jg/update, and the billing gates /jg/navi/pay and
// /jg/pay/succ, which answer unpaid: billing is not rebuilt, so navigation is never paid for
// here, and the pages they answer lead to the |wc and |sms stand-ins, which answer unpaid too.
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class Script {
	private final StandIn s;

	private Script(StandIn s) {
		this.s = s;
	}

	public static void register(StandIn s) {
		Script p = new Script(s);
		s.on("/jg/core.xml", p::core);
		s.on("/jg/update", p::update);
		s.on("/jg/navi/pay", p::naviPay);
		s.on("/jg/pay/succ", p::paySucc);
	}

	/** The app's bundled home page (src/main/resources/core.xml) as the server's current one. */
	private File bundledCore() {
		return new File(s.dataFile.getParentFile().getParentFile().getParentFile(), "src/main/resources/core.xml");
	}

	/** The version the server announces: a "version x.y.z" line of the data file, else the bundled page's. */
	private String version() throws IOException {
		for (String line : Files.readAllLines(s.dataFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.startsWith("version ")) {
				return line.substring(8).trim();
			}
		}
		return null;
	}

	/** GET /jg/core.xml: the home page with the announced version; 304 when not newer than If-Modified-Since. */
	private void core(HttpExchange ex) throws IOException {
		StandIn.params(ex);
		File f = bundledCore();
		if (StandIn.notModified(ex, Math.max(f.lastModified(), s.dataFile.lastModified()))) {
			return;
		}
		String page = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		String ver = version();
		if (ver != null) {
			page = page.replaceFirst("(<jg[^>]*\\sver=\")[^\"]*\"", "$1" + ver + "\"");
		}
		reply(ex, page);
	}

	/** GET /jg/update?vendor&ver: the page offering the announced version for download (|ota). */
	private void update(HttpExchange ex) throws IOException {
		Map<String, String> p = StandIn.params(ex);
		String ver = version();
		String asked = p.getOrDefault("ver", "");
		String host = ex.getRequestHeaders().getFirst("Host");
		StringBuilder b = head();
		b.append("<m id=\"hm\" text=\"以后再说\" call=\"|home\"/>\n");
		b.append("<m id=\"ex\" text=\"退出\" call=\"|exit\"/>\n");
		boolean newer = ver != null && !ver.equals(asked);
		if (newer) {
			b.append("<var id=\"url\" val=\"http://").append(esc(host)).append("/EasyToGo-").append(esc(ver)).append(".jad\"/>\n");
			b.append("<m id=\"up\" text=\"立即升级\" call=\"|ota\" args=\"url\"/>\n");
			b.append("<mb df=\"up,hm,ex\" vm=\"ex\" om=\"up\"/>\n");
		} else {
			b.append("<mb df=\"hm,ex\" vm=\"ex\" om=\"hm\"/>\n");
		}
		b.append("<title>版本升级</title>\n");
		String vendor = esc(p.getOrDefault("vendor", ""));
		if (newer) {
			b.append("<form t=\"发现新版本 ").append(esc(ver)).append("\"><f>您的").append(vendor)
					.append("版畅易行是 ").append(esc(asked)).append("，服务器已升级到 ").append(esc(ver))
					.append("，旧版本已不能使用全部功能。升级后程序将退出。</f></form>\n");
		} else {
			b.append("<form t=\"已是最新版本\"><f>您的").append(vendor)
					.append("版畅易行 ").append(esc(asked)).append(" 已是最新版本。</f></form>\n");
		}
		reply(ex, b.append("</jg>\n").toString());
	}

	/**
	 * GET /jg/navi/pay?city&ic&pn&...: the navigation gate. Nothing is ever paid here, so the
	 * answer is never contiNav(...) but the page offering to pay by WAP (|wc) or SMS (|sms),
	 * naming the asked destination (pn, else the data's place nearest to ic).
	 */
	private void naviPay(HttpExchange ex) throws IOException {
		Map<String, String> p = StandIn.params(ex);
		String ic = p.getOrDefault("ic", "");
		String dest = p.get("pn");
		if (dest == null || dest.isEmpty()) {
			dest = nearestName(ic);
		}
		String[] pid = p.getOrDefault("pid", "").split(":");
		StringBuilder b = head();
		b.append("<var id=\"a\" val=\"500\"/>\n");
		b.append("<var id=\"ugw\" val=\"navi\"/>\n");
		b.append("<var id=\"utid\" val=\"").append(esc(ic)).append(Long.toHexString(System.currentTimeMillis() / 1000)).append("\"/>\n");
		b.append("<var id=\"mno\" val=\"").append(esc(pid.length > 1 ? pid[1] : "-1")).append("\"/>\n");
		b.append("<var id=\"sn\" val=\"1066").append(Math.abs(ic.hashCode() % 10000)).append("\"/>\n");
		b.append("<var id=\"st\" val=\"DH").append(esc(ic)).append("\"/>\n");
		b.append("<m id=\"wap\" text=\"WAP开通（5元/月）\" fun=\"|wc(a,ugw,utid,mno);/pay/succ\"/>\n");
		b.append("<m id=\"sms\" text=\"短信开通（5元/月）\" fun=\"|sms(sn,st);/pay/succ\"/>\n");
		b.append("<m id=\"bk\" text=\"返回\" call=\"|back\"/>\n");
		b.append("<mb df=\"wap,sms\" vm=\"bk\" om=\"wap\"/>\n");
		b.append("<title>导航服务</title>\n");
		b.append("<form t=\"导航到：").append(esc(dest)).append("\"><f>您尚未开通").append(esc(p.getOrDefault("city", "")))
				.append("导航服务。开通后可在一个月内不限次数导航。</f></form>\n");
		reply(ex, b.append("</jg>\n").toString());
	}

	/** GET /jg/pay/succ?succnt: the payment check; nothing was paid, so it answers the unpaid page. */
	private void paySucc(HttpExchange ex) throws IOException {
		Map<String, String> p = StandIn.params(ex);
		StringBuilder b = head();
		b.append("<m id=\"bk\" text=\"返回\" call=\"|back\"/>\n");
		b.append("<m id=\"hm\" text=\"首页\" call=\"|home\"/>\n");
		b.append("<mb df=\"hm\" vm=\"bk\" om=\"hm\"/>\n");
		b.append("<title>付费结果</title>\n");
		b.append("<form t=\"未收到您的付费\"><f>第").append(esc(p.getOrDefault("succnt", "0")))
				.append("次查询：服务器没有收到这部手机的付费，导航服务未开通。</f></form>\n");
		reply(ex, b.append("</jg>\n").toString());
	}

	private String nearestName(String ic) {
		try {
			int[] xy = StandIn.decodeIcode(ic);
			StandIn.Place place = s.nearest(xy[0], xy[1]);
			return place == null ? "" : place.name;
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	private static StringBuilder head() {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jg ver=\"1.1.1\">\n");
	}

	private static String esc(String t) {
		return t == null ? "" : t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void reply(HttpExchange ex, String page) throws IOException {
		StandIn.reply(ex, 200, "text/xml; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
