/*
 * Stub server's answers for the medicine module (part of the stand-in for the app's servers, see StubServer):
 * two GETs, the category tree (the module's param_b, a flat parent-first list) and the medicine records (param_c),
 * from stubs/data/medicine. A product has one record per maker and specification (cpmbm = the product's code,
 * the maker's number in two digits and the specification's in one); prices are in fen. Records are chosen by
 * category (mtids, else mtid: that category or one below it; "暂无" means any), code (cpmbm, a prefix), name
 * (cpm, in the product, trade or generic name) and maker (scs, in its name), 30 a page (pageNum).
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MedicineAnswers {

	static final int PAGE = 30;
	static final List<JSONObject> records = new ArrayList<JSONObject>();
	/** Each category's parent. */
	static final Map<Integer, Integer> parents = new HashMap<Integer, Integer>();
	static JSONArray types;

	static void register() throws Exception {
		types = new JSONArray(StubServer.text("medicine/types.json"));
		for (JSONObject t : StubServer.list(types))
			parents.put(t.getInt("id"), t.getInt("pId"));
		for (JSONObject p : StubServer.list(new JSONArray(StubServer.text("medicine/records.json")))) {
			List<JSONObject> makers = StubServer.list((JSONArray) p.remove("makers")), specs = StubServer.list((JSONArray) p.remove("specs"));
			String code = (String) p.remove("code");
			for (int i = 0; i < makers.size(); i++)
				for (int j = 0; j < specs.size(); j++) {
					JSONObject r = new JSONObject(p.toString()).put("id", records.size() + 1).put("tid", code)
							.put("cpmbm", code + String.format("%02d%d", i + 1, j + 1));
					for (JSONObject part : new JSONObject[] { makers.get(i), specs.get(j) })
						for (Iterator<String> k = part.keys(); k.hasNext();) {
							String key = k.next();
							r.put(key, part.get(key));
						}
					records.add(r);
				}
		}
		StubServer.path("res.portal.example/medicine/types", r -> types.toString());
		StubServer.path("res.portal.example/medicine/records", MedicineAnswers::records);
	}

	private static Object records(StubServer.Req r) throws Exception {
		String cat = r.p("mtids").matches("\\d+") ? r.p("mtids") : r.p("mtid").matches("\\d+") ? r.p("mtid") : "";
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : records)
			if ((cat.isEmpty() || under(m.getInt("mtid"), Integer.parseInt(cat))) && m.getString("cpmbm").startsWith(r.p("cpmbm"))
					&& (m.getString("cpm") + " " + m.getString("spm") + " " + m.getString("zwtym")).contains(r.p("cpm"))
					&& m.optString("scs_desc").contains(r.p("scs")))
				found.add(m);
		int page = r.p("pageNum").matches("\\d+") ? Math.max(1, Integer.parseInt(r.p("pageNum"))) : 1;
		int from = Math.min((page - 1) * PAGE, found.size());
		return new JSONArray(found.subList(from, Math.min(from + PAGE, found.size()))).toString();
	}

	/** Whether the category is the given one or lies below it. */
	static boolean under(Integer cat, int top) {
		for (; cat != null && cat != 0; cat = parents.get(cat))
			if (cat == top)
				return true;
		return false;
	}
}
