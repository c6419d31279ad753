/*
 * Stub server's answers for the home screen and the background service (part of the stand-in
 * for the app's servers, see StubServer): super config, city config (the module grid), the
 * supported cities, the mobile number, the reverse geocoder of the location stand-in, logs,
 * feedback, used functions, uploads, the pull server (personal and weather messages), pictures
 * (icons, backgrounds, the cover) and the APKs of the update and of the grid's apps.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAnswers {

	/** The super config every client gets; tests and the data may change it. */
	public static JSONObject superConfig;
	/** What the clients sent: "cmd param=value ..." lines, in order (access logs, clicks, feedback, ...). */
	public static final List<String> received = new CopyOnWriteArrayList<String>();
	/** The mobile number known for each device id. */
	public static final Map<String, String> numbers = new ConcurrentHashMap<String, String>();
	/** Feedback received: "contact: text" lines. */
	public static final List<String> feedback = new CopyOnWriteArrayList<String>();
	/** How often each used function ("city-module") was reported. */
	public static final Map<String, Integer> usage = new ConcurrentHashMap<String, Integer>();
	/** Files uploaded (file.upload), by their name. */
	public static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	/** The pull server's personal messages (home.json "pullMessages"). */
	static JSONArray pullMessages;
	static final List<String> PULL_KINDS = Arrays.asList("weather", "news", "movie", "hotactivity", "noticemsg");
	static JSONObject home;

	static void register() throws Exception {
		home = StubServer.json("home.json");
		superConfig = home.getJSONObject("superConfig");
		pullMessages = home.getJSONArray("pullMessages");
		StubServer.cmd("control.super.config", r -> new JSONObject().put("SuperConfig", superConfig).toString());
		StubServer.cmd("control.city.config", HomeAnswers::cityConfig);
		StubServer.cmd("common.support.city", HomeAnswers::supportCity);
		StubServer.cmd("control.mobile.number", HomeAnswers::mobileNumber);
		for (String cmd : new String[] { "control.accesslog.save", "common.pull.click.log", "common.location.info" })
			StubServer.cmd(cmd, r -> {
				log(r);
				return StubServer.responseMsg(0, "ok");
			});
		StubServer.cmd("collect.function.used", r -> {
			log(r);
			for (String f : r.p("usefunctions").split(":"))
				if (!f.isEmpty())
					usage.merge(f, 1, Integer::sum);
			return StubServer.responseMsg(0, "ok");
		});
		StubServer.cmd("collect.customer.response", HomeAnswers::customerResponse);
		StubServer.cmd("file.upload", r -> {
			log(r);
			byte[] file = r.files.get("file");
			if (file == null || r.p("filename").isEmpty())
				return StubServer.responseMsg(1, "没有收到文件");
			uploads.put(r.p("filename"), file);
			return StubServer.responseMsg(0, "上传成功");
		});
		StubServer.path("api.service.example/city-pull/pull", HomeAnswers::pull);
		StubServer.path("geocoder.location.example/reverse", HomeAnswers::reverseGeocode);
		StubServer.path("res.wcity.example/*", r -> {
			File f = StubServer.dataFile("images" + r.path);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
		StubServer.path(superConfig.getString("upgradeUrl").replaceFirst("^http://", ""),
				r -> apk("smartcity", superConfig.getString("version")));
		for (JSONObject m : StubServer.list(home.getJSONArray("modules")))
			if (m.getInt("type") == 2)
				StubServer.path(m.getString("url").replaceFirst("^http://", ""), r -> apk(m.getString("param_a"), "1.0"));
	}

	/** The super config's field as text; set to the value unless it is null. For tests (outside the app's class loader). */
	public static String config(String key, String value) throws Exception {
		String old = superConfig.optString(key);
		if (value != null)
			superConfig.put(key, value);
		return old;
	}

	/** Keeps what a client sent, for the state later answers and tests read. */
	static void log(StubServer.Req r) {
		StringBuilder b = new StringBuilder(r.p("cmd"));
		for (Map.Entry<String, String> e : r.params.entrySet())
			if (!e.getKey().matches("cmd|token|productid|deviceid"))
				b.append(' ').append(e.getKey()).append('=').append(e.getValue());
		received.add(b.toString());
	}

	static List<JSONObject> cities() throws Exception {
		return StubServer.list(home.getJSONArray("cities"));
	}

	/** The city by its id or, with an empty id, the one whose name the address holds. */
	static JSONObject city(String id, String address) throws Exception {
		for (JSONObject c : cities())
			if (id.isEmpty() ? address.contains(c.getString("cityName")) : id.equals(c.getString("cityId")))
				return c;
		return null;
	}

	/** The address of the data's city or place nearest to lat/lng, within half a degree. */
	private static Object reverseGeocode(StubServer.Req r) throws Exception {
		double lat = Double.parseDouble(r.p("lat")), lng = Double.parseDouble(r.p("lng")), best = 0.25;
		String address = null;
		List<JSONObject> known = cities();
		known.addAll(StubServer.list(home.getJSONArray("places")));
		for (JSONObject c : known) {
			double d = Math.pow(c.getDouble("lat") - lat, 2) + Math.pow(c.getDouble("lng") - lng, 2);
			if (d < best) {
				best = d;
				address = c.getString("address");
			}
		}
		return address;
	}

	/** The supported cities; only the province of the city id or of the address, when it has any. */
	private static Object supportCity(StubServer.Req r) throws Exception {
		JSONObject c = r.p("cityid").isEmpty() ? null : city(r.p("cityid"), "");
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject o : cities())
			if (c != null ? o.getString("province").equals(c.getString("province")) : r.p("address").startsWith(o.getString("province")))
				near.add(o);
		return StubServer.wrapped("SupportCity", near.isEmpty() ? cities() : near).toString();
	}

	private static Object cityConfig(StubServer.Req r) throws Exception {
		log(r);
		JSONObject c = city(r.p("cityid"), r.p("address"));
		if (c == null)
			return StubServer.responseMsg(1, "该城市暂未开通");
		String id = c.getString("cityId");
		List<JSONObject> modules = new ArrayList<JSONObject>();
		File[] files = StubServer.dataFile("modules").listFiles();
		java.util.Arrays.sort(files);
		List<JSONObject> all = StubServer.list(home.getJSONArray("modules"));
		for (File f : files)
			all.add(new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8")));
		for (JSONObject m : all) {
			JSONArray only = m.optJSONArray("cities");
			if (only == null || only.toString().contains("\"" + id + "\""))
				modules.add(m);
		}
		modules.sort((a, b) -> a.optInt("order") - b.optInt("order"));
		JSONObject config = new JSONObject().put("cityId", id).put("cityName", c.getString("cityName"))
				.put("bgUrl", "http://res.wcity.example/bg/" + id + ".png").put("bgVersion", c.optInt("bgVersion"))
				.put("modules", StubServer.wrapped("ModuleInfo", modules));
		return new JSONObject().put("CityConfig", config).toString();
	}

	/**
	 * The number of the SIM (by imsi); "+number" when the client had another number (it changed).
	 */
	private static Object mobileNumber(StubServer.Req r) throws Exception {
		String number = numbers.get(r.p("deviceid"));
		JSONArray known = home.getJSONArray("numbers");
		for (JSONObject n : StubServer.where(known, "imsi", r.p("imsi")))
			number = n.getString("number");
		if (number == null)
			return StubServer.responseMsg(1, "无法识别您的手机号码");
		numbers.put(r.p("deviceid"), number);
		String sent = r.p("mobilenum");
		return StubServer.responseMsg(0, sent.isEmpty() || sent.equals(number) ? number : "+" + number);
	}

	/** Feedback is kept; the same text twice from one contact is refused. */
	private static Object customerResponse(StubServer.Req r) throws Exception {
		log(r);
		String line = r.p("customcontacts") + ": " + r.p("customresponse");
		if (feedback.contains(line))
			return StubServer.responseMsg(1, "您已提交过相同的意见，谢谢！");
		feedback.add(line);
		return StubServer.responseMsg(0, "ok");
	}

	/**
	 * The pull server: pull.data.weather gives the day's forecast of the weather id (message id 10);
	 * pull.data.normal the first personal message of the city that the client has not received and
	 * whose kind its pull options take. {"ResponseMsg":...} when there is none.
	 */
	private static Object pull(StubServer.Req r) throws Exception {
		log(r);
		if (r.p("cmd").equals("pull.data.weather")) {
			StubServer.Handler weather = StubServer.CMDS.get("weather.info");
			JSONArray a = weather == null ? null : new JSONArray(String.valueOf(weather.answer(r)));
			if (a == null || a.length() == 0)
				return StubServer.responseMsg(1, "没有该城市的天气");
			JSONObject w = a.getJSONObject(0).getJSONObject("weatherinfo");
			String msg = w.getString("city") + "今天" + w.getString("weather1") + "，" + w.getString("temp1");
			return new JSONObject().put("PullData", new JSONObject().put("id", 10).put("moduleKey", "weather")
					.put("msg", msg).put("parameter", r.p("weatherid"))).toString();
		}
		if (!r.p("cmd").equals("pull.data.normal"))
			return null;
		long options = Long.parseLong(r.p("pulloptions").isEmpty() ? "31" : r.p("pulloptions"));
		for (JSONObject m : StubServer.list(pullMessages)) {
			int kind = PULL_KINDS.indexOf(m.getString("moduleKey"));
			JSONArray only = m.optJSONArray("cities");
			if (r.p("receivedmsgs").contains("[" + m.getInt("id") + "]") || kind >= 0 && (options >> kind & 1) == 0
					|| only != null && !only.toString().contains("\"" + r.p("belonecity") + "\""))
				continue;
			JSONObject d = new JSONObject(m.toString());
			d.remove("cities");
			if (d.has("endInHours"))
				d.put("endTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(System.currentTimeMillis() + 3600000L * (Integer) d.remove("endInHours"))));
			return new JSONObject().put("PullData", d).toString();
		}
		return StubServer.responseMsg(1, "没有新消息");
	}

	/** An APK: a zip holding the package name and version. */
	static byte[] apk(String name, String version) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("assets/package.txt"));
			zip.write((name + " " + version + "\n").getBytes("UTF-8"));
		}
		return out.toByteArray();
	}
}
