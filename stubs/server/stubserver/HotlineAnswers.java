/*
 * Stub server's answers for the hotlines module (part of the stand-in for the app's servers, see StubServer):
 * the city's hotlines of a tab (hotlinetype 0 common, 1 life, 2 business) grouped by category
 * (hotline.list.type) and those whose name or number holds the keyword (hotline.search), from
 * stubs/data/hotline. The city is the "city" field, else the client's cityid.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotlineAnswers {

	static JSONArray hotlines;

	static void register() throws Exception {
		hotlines = new JSONArray(StubServer.text("hotline/hotlines.json"));
		StubServer.cmd("hotline.list.type", r -> {
			Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
			for (JSONObject h : of(r))
				groups.computeIfAbsent(h.getString("category"), k -> new JSONArray()).put(new JSONObject().put("HotlineInfo", brief(h)));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (Map.Entry<String, JSONArray> g : groups.entrySet())
				out.add(new JSONObject().put("category", g.getKey()).put("hotlineList", g.getValue()));
			return StubServer.wrapped("HotlineTypeInfo", out).toString();
		});
		StubServer.cmd("hotline.search", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject h : of(r))
				if ((h.getString("title") + " " + h.getString("phone")).contains(r.p("keyword")))
					out.add(brief(h));
			return StubServer.wrapped("HotlineInfo", out).toString();
		});
	}

	/** The request city's hotlines of the asked tab. */
	static List<JSONObject> of(StubServer.Req r) throws Exception {
		String city = r.p("city").isEmpty() ? r.p("cityid") : r.p("city");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject h : StubServer.where(hotlines, "cityId", city))
			if (h.getString("type").equals(r.p("hotlinetype")))
				out.add(h);
		return out;
	}

	static JSONObject brief(JSONObject h) throws Exception {
		return new JSONObject().put("title", h.getString("title")).put("phone", h.getString("phone"));
	}
}
