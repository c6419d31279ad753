/*
 * Stub server's answers for the home screen and the background service (part of the stand-in
 * for the app's servers, see StubServer): super config, city config (the module grid), the
 * supported cities, the mobile number, logs and collections, pictures.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeAnswers {

	/** The super config every client gets; tests and the data may change it. */
	public static JSONObject superConfig;
	/** What the clients sent: "cmd param=value ..." lines, in order (access logs, clicks, feedback, ...). */
	public static final List<String> received = new CopyOnWriteArrayList<String>();
	/** The mobile number known for each device id. */
	static final Map<String, String> numbers = new ConcurrentHashMap<String, String>();
	static JSONObject home;

	static void register() throws Exception {
		home = StubServer.json("home.json");
		superConfig = home.getJSONObject("superConfig");
		StubServer.cmd("control.super.config", r -> new JSONObject().put("SuperConfig", superConfig).toString());
		StubServer.cmd("control.city.config", HomeAnswers::cityConfig);
		StubServer.cmd("common.support.city", r -> StubServer.wrapped("SupportCity", cities()).toString());
		StubServer.cmd("control.mobile.number", HomeAnswers::mobileNumber);
		for (String cmd : new String[] { "control.accesslog.save", "common.pull.click.log", "common.location.info",
				"collect.function.used" })
			StubServer.cmd(cmd, r -> {
				log(r);
				return StubServer.responseMsg(0, "ok");
			});
		StubServer.path("geocoder.location.example/reverse", HomeAnswers::reverseGeocode);
		StubServer.path("res.wcity.example/*", r -> {
			File f = StubServer.dataFile("images" + r.path);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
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
		JSONArray a = home.getJSONArray("cities");
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	/** The city by its id or, with an empty id, the one whose name the address holds. */
	static JSONObject city(String id, String address) throws Exception {
		for (JSONObject c : cities())
			if (id.isEmpty() ? address.contains(c.getString("cityName")) : id.equals(c.getString("cityId")))
				return c;
		return null;
	}

	/** The address of the data's city nearest to lat/lng, within half a degree. */
	private static Object reverseGeocode(StubServer.Req r) throws Exception {
		double lat = Double.parseDouble(r.p("lat")), lng = Double.parseDouble(r.p("lng")), best = 0.25;
		String address = null;
		for (JSONObject c : cities()) {
			double d = Math.pow(c.getDouble("lat") - lat, 2) + Math.pow(c.getDouble("lng") - lng, 2);
			if (d < best) {
				best = d;
				address = c.getString("address");
			}
		}
		return address;
	}

	private static Object cityConfig(StubServer.Req r) throws Exception {
		JSONObject c = city(r.p("cityid"), r.p("address"));
		if (c == null)
			return StubServer.responseMsg(1, "该城市暂未开通");
		String id = c.getString("cityId");
		List<JSONObject> modules = new ArrayList<JSONObject>();
		File[] files = StubServer.dataFile("modules").listFiles();
		java.util.Arrays.sort(files);
		for (File f : files) {
			JSONObject m = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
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
}
