/*
 * Stub server's answers for the procedures module (part of the stand-in for the app's servers, see StubServer):
 * the city's procedures of a kind (processtype 0 personal, 1 company) grouped by category (process.list.type),
 * those whose title holds the keyword (process.search) and one procedure (process.get.detail, processid), from
 * stubs/data/procedure. The city is the "city" field, else the client's cityid; pictures are under
 * res.wcity.example/procedure/.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcedureAnswers {

	static JSONArray processes;

	static void register() throws Exception {
		processes = new JSONArray(StubServer.text("procedure/processes.json"));
		StubServer.cmd("process.list.type", r -> {
			Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
			for (JSONObject p : of(r))
				groups.computeIfAbsent(p.getString("category"), k -> new JSONArray())
						.put(new JSONObject().put("ProcessInfo", brief(p)));
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (Map.Entry<String, JSONArray> g : groups.entrySet())
				out.add(new JSONObject().put("category", g.getKey()).put("processList", g.getValue()));
			return StubServer.wrapped("ProcessTypeInfo", out).toString();
		});
		StubServer.cmd("process.search", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject p : of(r))
				if (p.getString("title").contains(r.p("keyword")))
					out.add(brief(p));
			return StubServer.wrapped("ProcessInfo", out).toString();
		});
		StubServer.cmd("process.get.detail", r -> {
			for (JSONObject p : StubServer.where(processes, "id", r.p("processid"))) {
				JSONObject d = new JSONObject(p.toString());
				for (String k : new String[] { "cityId", "type", "category" })
					d.remove(k);
				return new JSONObject().put("ProcessInfo", d).toString();
			}
			return StubServer.responseMsg(1, "没有该办事指南");
		});
	}

	/** The request city's procedures of the asked kind. */
	static List<JSONObject> of(StubServer.Req r) throws Exception {
		String city = r.p("city").isEmpty() ? r.p("cityid") : r.p("city");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : StubServer.where(processes, "cityId", city))
			if (p.optString("type").equals(r.p("processtype")))
				out.add(p);
		return out;
	}

	static JSONObject brief(JSONObject p) throws Exception {
		return new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"));
	}
}
