/*
 * Stub server's answers for the company directory (part of the stand-in for the app's servers, see StubServer):
 * the directory's plain GETs on http://api.citydir.example/v1/ (a province's cities, a city's categories, the
 * companies of a category, the hot and the new ones, keyword search, a company's details and products) and the
 * geocoder the app asks for a company's position by its address, from stubs/data/company. Each details view
 * counts as a hit, and the hot list follows the hits.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyAnswers {

	/** Details views of each company since the start (added to its hits in the data). */
	public static final Map<Long, Integer> views = new ConcurrentHashMap<Long, Integer>();
	static JSONObject data;

	static void register() throws Exception {
		data = new JSONObject();
		for (String f : new String[] { "cities", "categories", "companies", "products", "places" })
			data.put(f, StubServer.json("company/" + f + ".json").getJSONArray(f));
		String v1 = "api.citydir.example/v1/";
		StubServer.path(v1 + "city.action", r -> StubServer.where(data.getJSONArray("cities"), "province", r.p("id")).toString());
		StubServer.path(v1 + "cate.action", CompanyAnswers::categories);
		StubServer.path(v1 + "company.action", r -> r.p("act").equals("getmodel") ? company(r) : companies(r));
		StubServer.path(v1 + "search", r -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject c : inCity(r.p("cityid")))
				if ((c.getString("companyname") + c.getString("info") + c.getString("address")).contains(r.p("keyword")))
					found.add(c);
			return new JSONObject().put("count", found.size()).put("listCompany", page(found, r)).toString();
		});
		StubServer.path(v1 + "product.action", r -> page(StubServer.where(data.getJSONArray("products"), "companyid", r.p("id")), r).toString());
		StubServer.path("maps.googleapis.com/maps/api/geocode/json", CompanyAnswers::geocode);
	}

	static List<JSONObject> inCity(String cityid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : StubServer.where(data.getJSONArray("companies"), "cityid", cityid)) {
			JSONObject o = new JSONObject(c.toString());
			out.add(o.put("hits", o.getInt("hits") + views.getOrDefault(o.getLong("companyid"), 0)));
		}
		return out;
	}

	/** The page (pageindex from 1, pagesize) of the list. */
	static JSONArray page(List<JSONObject> all, StubServer.Req r) {
		int size = Integer.parseInt(r.p("pagesize")), from = (Integer.parseInt(r.p("pageindex")) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++)
			out.put(all.get(i));
		return out;
	}

	static String parent(String cateid) {
		List<JSONObject> c = StubServer.where(data.optJSONArray("categories"), "id", cateid);
		return c.isEmpty() ? "" : c.get(0).optString("parent");
	}

	/** The sub-categories of id (0: the top ones) that hold companies of the city. */
	private static Object categories(StubServer.Req r) throws Exception {
		List<JSONObject> city = StubServer.where(data.getJSONArray("cities"), "id", r.p("cityid"));
		JSONArray out = new JSONArray();
		for (JSONObject c : StubServer.where(data.getJSONArray("categories"), "parent", r.p("id")))
			for (JSONObject com : inCity(r.p("cityid"))) {
				String cate = com.optString("cateid");
				if (cate.equals(c.optString("id")) || parent(cate).equals(c.optString("id"))) {
					out.put(new JSONObject(c.toString()).put("cityname", city.isEmpty() ? "" : city.get(0).getString("name")));
					break;
				}
			}
		return out.toString();
	}

	/** The city's companies: type=hot by hits, type=new newest first, else those of the category (or its subs). */
	private static Object companies(StubServer.Req r) throws Exception {
		List<JSONObject> list = inCity(r.p("cityid"));
		if (r.p("type").equals("hot"))
			list.sort(Comparator.comparing((JSONObject c) -> c.optInt("hits")).reversed());
		else if (r.p("type").equals("new"))
			list.sort(Comparator.comparing((JSONObject c) -> c.optString("created")).reversed());
		else
			list.removeIf(c -> !c.optString("cateid").equals(r.p("cateid")) && !parent(c.optString("cateid")).equals(r.p("cateid")));
		return page(list, r).toString();
	}

	private static Object company(StubServer.Req r) throws Exception {
		List<JSONObject> c = StubServer.where(data.getJSONArray("companies"), "companyid", r.p("id"));
		if (c.isEmpty())
			return null;
		views.merge(c.get(0).getLong("companyid"), 1, Integer::sum);
		return c.get(0).toString();
	}

	/** The known places whose name the address holds; ZERO_RESULTS when none. */
	private static Object geocode(StubServer.Req r) throws Exception {
		JSONArray results = new JSONArray(), places = data.getJSONArray("places");
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.getJSONObject(i);
			if (r.p("address").contains(p.getString("name")))
				results.put(new JSONObject().put("formatted_address", p.getString("formatted_address")).put("geometry",
						new JSONObject().put("location", new JSONObject().put("lat", p.getDouble("lat")).put("lng", p.getDouble("lng")))));
		}
		return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results).toString();
	}
}
