// Stand-in endpoint of the geo photos: GET /jg/bgeo/query, the place names GeoPhotoScreen asks
// for the photos of a page, computed per request from the data file's places.
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

public class Photos {
	private final StandIn data;

	public Photos(StandIn data) {
		this.data = data;
	}

	/**
	 * /jg/bgeo/query?ic=id1,2|id2,2...&ver: one record per asked i-code, '|'-separated, in the asked
	 * order: "ic,city,name,address[,phone]" of the place nearest to it (ic is the asked one, the photo's
	 * position), or error0 when no place lies within 3 km, error2 when it is not an i-code.
	 */
	public void query(HttpExchange ex) throws IOException {
		String ics = StandIn.params(ex).getOrDefault("ic", "");
		List<String> records = new ArrayList<>();
		for (String asked : ics.split("\\|")) {
			String ic = asked.split(",")[0];
			int[] xy;
			try {
				xy = StandIn.decodeIcode(ic);
			} catch (IllegalArgumentException e) {
				records.add("error2");
				continue;
			}
			StandIn.Place p = data.nearest(xy[0], xy[1]);
			if (p == null || StandIn.distance(p, xy[0], xy[1]) > 3000) {
				records.add("error0");
			} else {
				records.add(ic + "," + p.city + "," + p.name + "," + p.address + (p.phone.isEmpty() ? "" : "," + p.phone));
			}
		}
		StandIn.reply(ex, String.join("|", records));
	}
}
