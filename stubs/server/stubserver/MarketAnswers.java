/*
 * Stub server's answers for the app market (part of the stand-in for the app's servers, see StubServer): categories,
 * popular apps (ranked by the installs clients report), apps by category and by keyword, 20 a page, the top banner, and
 * each app's icon, screenshots, banner picture and APK (placeholders in market/) under http://downloads.example/market/.
 */
package stubserver;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketAnswers {

	static final int PAGE = 20;
	static final String FILES = "http://downloads.example/market/";
	/** Installs reported by clients (collect.market.install), by app name. */
	public static final Map<String, Integer> installs = new ConcurrentHashMap<String, Integer>();
	static JSONObject data;

	static void register() throws Exception {
		data = StubServer.json("market/apps.json");
		StubServer.cmd("software.type", r -> StubServer.wrapped("SoftwareTypeBean", list(data.getJSONArray("types"), t -> true)).toString());
		StubServer.cmd("software.hot", r -> page(r, a -> a.getBoolean("isHot")));
		StubServer.cmd("software.by.type", r -> page(r, a -> r.p("type").equals(a.optString("categoryId"))));
		StubServer.cmd("software.search", r -> page(r, a -> !r.p("searchkey").isEmpty()
				&& (a.getString("name") + a.getString("description")).toLowerCase().contains(r.p("searchkey").toLowerCase())));
		StubServer.cmd("software.top", r -> StubServer.wrapped("SoftwareBean", list(data.getJSONArray("apps"), a -> a.getBoolean("top"))).toString());
		StubServer.cmd("collect.market.install", r -> {
			HomeAnswers.log(r);
			for (String name : r.p("installapps").split(":"))
				if (!name.isEmpty())
					installs.merge(name, 1, Integer::sum);
			return StubServer.responseMsg(0, "ok");
		});
		StubServer.path("downloads.example/market/*", MarketAnswers::file);
	}

	interface Test {
		boolean test(JSONObject o) throws Exception;
	}

	/** The items that pass, apps with their picture and download addresses. */
	static List<JSONObject> list(JSONArray a, Test t) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = new JSONObject(a.getJSONObject(i).toString());
			if (!t.test(o))
				continue;
			if (o.has("appPackage")) {
				String id = o.optString("id");
				o.put("serverIconUrl", FILES + "icon/" + id + ".png").put("serverImageUrl1", FILES + "shot/" + id + "-1.png")
						.put("serverImageUrl2", FILES + "shot/" + id + "-2.png").put("downloadUrl1", FILES + "apk/" + id + ".apk")
						.put("downloadUrl2", FILES + "mirror/" + id + ".apk");
				if (o.getBoolean("top"))
					o.put("topImageUrl", FILES + "top/" + id + ".png");
			}
			out.add(o);
		}
		return out;
	}

	/** Page "page" (from 0) of the apps that pass, the most installed first. */
	static Object page(StubServer.Req r, Test t) throws Exception {
		List<JSONObject> apps = list(data.getJSONArray("apps"), t);
		apps.sort((a, b) -> installs.getOrDefault(b.optString("name"), 0) - installs.getOrDefault(a.optString("name"), 0));
		int from = Math.min(apps.size(), PAGE * Integer.parseInt(r.p("page")));
		return StubServer.wrapped("SoftwareBean", apps.subList(from, Math.min(apps.size(), from + PAGE))).toString();
	}

	/** icon/ID.png, shot/ID-N.png, top/ID.png (banner apps), apk/ID.apk and mirror/ID.apk of a known app. */
	static Object file(StubServer.Req r) throws Exception {
		String[] p = r.path.replaceFirst("^/market/", "").split("[/.-]");
		List<JSONObject> app = StubServer.where(data.getJSONArray("apps"), "id", p.length < 3 ? "" : p[1]);
		String name = app.isEmpty() ? null : p[0].equals("icon") ? "icon.png" : p[0].equals("shot") ? "shot.png"
				: p[0].matches("apk|mirror") ? "app.apk" : p[0].equals("top") && app.get(0).getBoolean("top") ? "top.png" : null;
		return name == null ? null : Files.readAllBytes(StubServer.dataFile("market/" + name).toPath());
	}
}
