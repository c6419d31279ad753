/*
 * Stub server's answers for the club module (part of the stand-in for the app's servers, see StubServer):
 * the member's level, points and the club's modules (tianyiclub.info; the member by mobilenum, level "0" for
 * anyone else), a module's services, themes or clubs (tianyiclub.module.service, moduleid), one of them
 * (tianyiclub.module.service.detail, serviceid), a club's activities (tianyiclub.service.activity, serviceid),
 * one activity (tianyiclub.service.activity.detail, activityid) and joining a club (tianyiclub.user.add,
 * clubname: kept in joined; a second join of the same club is refused), from stubs/data/club.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClubAnswers {

	/** The clubs each mobile number joined. */
	public static final Map<String, Set<String>> joined = new ConcurrentHashMap<String, Set<String>>();
	static JSONObject club;

	static void register() throws Exception {
		club = StubServer.json("club/club.json");
		StubServer.cmd("tianyiclub.info", r -> {
			List<JSONObject> members = StubServer.where(club.getJSONArray("members"), "number", r.p("mobilenum"));
			JSONObject m = members.isEmpty() ? new JSONObject().put("level", "0").put("points", "0").put("levelIcon", "") : members.get(0);
			JSONObject info = new JSONObject().put("cityId", r.p("city").isEmpty() ? r.p("cityid") : r.p("city"))
					.put("userLevel", m.getString("level")).put("userPoint", m.getString("points")).put("levelIcon", m.getString("levelIcon"))
					.put("moduleList", StubServer.wrapped("ClubModule", StubServer.list(club.getJSONArray("modules"))));
			return new JSONArray().put(new JSONObject().put("TianyiClubInfo", info)).toString();
		});
		StubServer.cmd("tianyiclub.module.service", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject s : StubServer.where(club.getJSONArray("services"), "moduleId", r.p("moduleid")))
				out.add(item(s, "moduleId"));
			return StubServer.wrapped("ClubService", out).toString();
		});
		StubServer.cmd("tianyiclub.module.service.detail", r -> {
			for (JSONObject s : StubServer.where(club.getJSONArray("services"), "id", r.p("serviceid")))
				return new JSONObject().put("ClubService", item(s, "moduleId")).toString();
			return StubServer.responseMsg(1, "没有该服务");
		});
		StubServer.cmd("tianyiclub.service.activity", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject a : StubServer.where(club.getJSONArray("activities"), "serviceId", r.p("serviceid")))
				out.add(item(a, "serviceId"));
			return StubServer.wrapped("ClubActivity", out).toString();
		});
		StubServer.cmd("tianyiclub.service.activity.detail", r -> {
			for (JSONObject a : StubServer.where(club.getJSONArray("activities"), "id", r.p("activityid")))
				return new JSONObject().put("ClubActivity", item(a, "serviceId")).toString();
			return StubServer.responseMsg(1, "没有该活动");
		});
		StubServer.cmd("tianyiclub.user.add", r -> {
			if (r.p("mobilenum").isEmpty() || StubServer.where(club.getJSONArray("services"), "itemName", r.p("clubname")).isEmpty())
				return StubServer.responseMsg(1, "加入失败");
			if (!joined.computeIfAbsent(r.p("mobilenum"), k -> ConcurrentHashMap.newKeySet()).add(r.p("clubname")))
				return StubServer.responseMsg(1, "您已加入该俱乐部");
			return StubServer.responseMsg(0, "加入成功");
		});
	}

	/** The record without the field that files it. */
	static JSONObject item(JSONObject o, String link) throws Exception {
		JSONObject c = new JSONObject(o.toString());
		c.remove(link);
		return c;
	}
}
