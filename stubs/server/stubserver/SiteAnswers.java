/*
 * Stub server's answers for the sites module (part of the stand-in for the app's servers, see StubServer):
 * navigate.web, the site directory of the request city from stubs/data/sites (groups of sites, or of titled
 * types of sites); "[]" for a city without one.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteAnswers {

	static JSONArray groups;

	static void register() throws Exception {
		groups = new JSONArray(StubServer.text("sites/sites.json"));
		StubServer.cmd("navigate.web", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject g : StubServer.list(groups))
				if (g.getJSONArray("cities").toString().contains("\"" + r.p("cityid") + "\"")) {
					JSONObject o = new JSONObject(g.toString());
					o.remove("cities");
					out.put(o);
				}
			return out.toString();
		});
	}
}
