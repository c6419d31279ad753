/*
 * Stub server's answers for the square classifieds module (part of the stand-in for the app's servers, see StubServer):
 * the category file, the adverts XML, listings by type/title/filters/page, a listing's detail, its pictures, and the
 * account pages (verification code picture, register, login, my posts, logout) kept per JSESSIONID cookie session.
 * Data: stubs/data/square (type.txt, advert.xml, square.json with users and listings, upload/ pictures).
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SquareAnswers {

	/** One cookie session: the code of its last verification picture and the user logged in there. */
	static class Session {
		String code;
		JSONObject user;
	}

	static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	/** The code drawn on the latest verification picture (what a user reads off it). */
	public static volatile String lastCode;
	/** The adverts XML every client gets; tests may change it. */
	public static String adverts;
	static JSONArray users, listings;

	static void register() throws Exception {
		JSONObject data = StubServer.json("square/square.json");
		users = data.getJSONArray("users");
		listings = data.getJSONArray("listings");
		StubServer.path("classifieds.example/common/type.txt", r -> StubServer.text("square/type.txt"));
		adverts = StubServer.text("square/advert.xml");
		StubServer.path("adverts.example/WirelessSZ/living/advert.xml", r -> adverts);
		StubServer.path("classifieds.example/upload/*", r -> {
			File f = StubServer.dataFile("square" + r.path);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
		StubServer.path("square-api.example/android_api_list_info.jsp", SquareAnswers::list);
		StubServer.path("classifieds.example/android_api_info_detail.jsp", SquareAnswers::detail);
		StubServer.path("square.example/valid.jsp", r -> {
			session(r).code = lastCode = String.valueOf(1000 + new Random().nextInt(9000));
			return Files.readAllBytes(StubServer.dataFile("square/valid.png").toPath());
		});
		StubServer.path("square.example/android_api_reg_user.jsp", SquareAnswers::reg);
		StubServer.path("square.example/android_api_chk_user.jsp", SquareAnswers::login);
		StubServer.path("square.example/android_api_my_info.jsp", SquareAnswers::myInfo);
		StubServer.path("square.example/android_api_logout.jsp", r -> {
			Session s = session(r);
			boolean in = s.user != null;
			s.user = null;
			return result(in, in ? "退出成功" : "您尚未登录").toString();
		});
	}

	/** The session of the request's JSESSIONID cookie; a new one (and its cookie) when there is none. */
	static Session session(StubServer.Req r) {
		String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
		String id = cookie == null ? "" : cookie.replaceFirst("(?s).*JSESSIONID=([^;]*).*", "$1");
		Session s = sessions.get(id);
		if (s == null) {
			id = Long.toHexString(new Random().nextLong());
			sessions.put(id, s = new Session());
			r.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + id + "; Path=/");
		}
		return s;
	}

	static JSONObject result(boolean ok, String reason) throws Exception {
		return new JSONObject().put("Result", ok).put("reason", reason);
	}

	static String oid(JSONObject o, String key) {
		JSONObject id = o.optJSONObject(key);
		return id == null ? "" : id.optString("$oid");
	}

	/** One page of the published listings that match paramString's /_name/value pairs (type, title, region, ranges). */
	private static Object list(StubServer.Req r) throws Exception {
		String[] seg = r.p("paramString").replaceFirst("^/", "").split("/");
		int page = 1, count = 20;
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < listings.length(); i++)
			found.add(listings.getJSONObject(i));
		for (int i = 0; i + 1 < seg.length; i += 2) {
			String name = seg[i], v = seg[i + 1];
			if (name.equals("_pageNum"))
				page = Integer.parseInt(v);
			else if (name.equals("_itemCount"))
				count = Integer.parseInt(v);
			else
				found.removeIf(o -> name.equals("_searchType") ? !v.equals(o.optString("type2")) && !v.equals(o.optString("type1"))
						: name.equals("_title") ? !o.optString("title").contains(v) : !v.equals(o.optString(name.substring(1))));
		}
		found.removeIf(o -> !o.optString("status", "2").equals("2"));
		return page(found, page, count);
	}

	static String page(List<JSONObject> found, int page, int count) {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * count; i >= 0 && i < Math.min(found.size(), page * count); i++)
			out.put(found.get(i));
		return out.toString();
	}

	/** A listing by its id; each view counts one more hit. */
	private static Object detail(StubServer.Req r) throws Exception {
		for (int i = 0; i < listings.length(); i++) {
			JSONObject o = listings.getJSONObject(i);
			if (oid(o, "_id").equals(r.p("iid"))) {
				synchronized (o) {
					o.put("hits", String.valueOf(o.optInt("hits") + 1));
					return o.toString();
				}
			}
		}
		return null;
	}

	private static Object reg(StubServer.Req r) throws Exception {
		Session s = session(r);
		String name = r.p("username");
		if (s.code == null || !s.code.equals(r.p("valid")))
			return result(false, "验证码错误").toString();
		if (name.isEmpty() || !r.p("pass1").equals(r.p("pass2")))
			return result(false, "注册信息有误").toString();
		synchronized (users) {
			for (int i = 0; i < users.length(); i++)
				if (users.getJSONObject(i).getString("loginName").equals(name))
					return result(false, "用户名已存在").toString();
			s.user = new JSONObject().put("_id", new JSONObject().put("$oid", "u" + (users.length() + 1)))
					.put("loginName", name).put("password", r.p("pass1")).put("phone", r.p("phone"));
			users.put(s.user);
		}
		return result(true, "注册成功").toString();
	}

	/** Checks the code, then the name and password; logs the session in with the user's post counts. */
	private static Object login(StubServer.Req r) throws Exception {
		Session s = session(r);
		if (s.code == null || !s.code.equals(r.p("valid")))
			return result(false, "验证码错误").toString();
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("loginName").equals(r.p("login_name")) && u.getString("password").equals(r.p("password"))) {
				s.user = u;
				JSONObject user = new JSONObject(u.toString());
				user.remove("password");
				return result(true, "登录成功").put("show", posts(u, "2").size()).put("verify", posts(u, "0").size())
						.put("reject", posts(u, "1").size()).put("user", user).toString();
			}
		}
		return result(false, "用户名或密码错误").toString();
	}

	/** The logged-in user's posts of one status (0 awaiting review, 1 rejected, 2 shown), one page. */
	private static Object myInfo(StubServer.Req r) throws Exception {
		Session s = session(r);
		if (s.user == null)
			return result(false, "请先登录").toString();
		return page(posts(s.user, r.p("status")), Integer.parseInt(r.p("pageNum")), Integer.parseInt(r.p("itemCount")));
	}

	static List<JSONObject> posts(JSONObject user, String status) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < listings.length(); i++) {
			JSONObject o = listings.getJSONObject(i);
			if (oid(o, "authorId").equals(oid(user, "_id")) && o.optString("status", "2").equals(status))
				out.add(o);
		}
		return out;
	}
}
