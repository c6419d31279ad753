/*
 * Stub server's answers for the traffic module (part of the stand-in for the app's servers, see StubServer):
 * its sub-modules, the city's buses (lines, stations, transfers), subway line 1, trains, coaches and the
 * transit host's pictures, computed from stubs/data/traffic for the request's city, keyword, stations and date.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficAnswers {

	static void register() throws Exception {
		StubServer.cmd("control.module.sub", TrafficAnswers::subModules);
		StubServer.cmd("changshubus.list.line", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject l : lines(r))
				if (l.getString("busname").contains(r.p("linekey")))
					out.add(new JSONObject().put("id", l.getString("id")).put("busname", l.getString("busname")));
			return StubServer.wrapped("BusLine", out).toString();
		});
		StubServer.cmd("changshubus.list.station", r -> {
			JSONArray out = new JSONArray();
			for (String s : stations(r))
				if (s.contains(r.p("stationkey")))
					out.put(s);
			return out.toString();
		});
		StubServer.cmd("changshubus.search.line", r -> {
			for (JSONObject l : lines(r))
				if (l.getString("id").equals(r.p("buslineid")))
					return StubServer.wrapped("BusLine", List.of(busLine(l))).toString();
			return StubServer.responseMsg(1, "未找到该线路");
		});
		StubServer.cmd("changshubus.search.station", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject l : lines(r))
				if (stops(l).contains(r.p("stationkey")))
					out.add(busLine(l));
			return StubServer.wrapped("BusLine", out).toString();
		});
		StubServer.cmd("changshubus.search.route", TrafficAnswers::routes);
		StubServer.cmd("traffic.subway.list", r -> subway(r, null));
		StubServer.cmd("traffic.subway.station", r -> subway(r, r.p("stationname")));
		StubServer.cmd("traffic.train", TrafficAnswers::trains);
		StubServer.cmd("traffic.coach.search.param", r -> coachParam());
		StubServer.cmd("traffic.coach.search.result", TrafficAnswers::coaches);
		StubServer.path("res.transit.example/*", r -> {
			File f = StubServer.dataFile("traffic/transit" + r.path);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
	}

	/** The work city a request names, else the device's city. */
	static String city(StubServer.Req r) {
		for (String k : new String[] { "workcityid", "city", "cityid" })
			if (!r.p(k).isEmpty())
				return r.p(k);
		return "";
	}

	/** The sub-modules of the parent module that the city has (none for a module without sub-modules). */
	private static Object subModules(StubServer.Req r) throws Exception {
		JSONArray all = StubServer.json("traffic/modules.json").optJSONArray(r.p("parentid"));
		if (all == null)
			return null;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			JSONArray only = m.optJSONArray("cities");
			if (only == null || only.toString().contains("\"" + city(r) + "\""))
				out.add(m);
		}
		return StubServer.wrapped("ModuleInfo", out).toString();
	}

	// ---- buses ----

	static List<JSONObject> lines(StubServer.Req r) throws Exception {
		JSONArray a = StubServer.json("traffic/bus.json").optJSONArray(city(r));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(a.getJSONObject(i));
		return out;
	}

	static List<String> stops(JSONObject line) throws Exception {
		List<String> out = new ArrayList<String>();
		JSONArray a = line.getJSONArray("stations");
		for (int i = 0; i < a.length(); i++)
			out.add(a.getString(i));
		return out;
	}

	static List<String> stations(StubServer.Req r) throws Exception {
		List<String> out = new ArrayList<String>();
		for (JSONObject l : lines(r))
			for (String s : stops(l))
				if (!out.contains(s))
					out.add(s);
		return out;
	}

	/** A line as the app reads it: its fields and stops as stan1, stan2, ... */
	static JSONObject busLine(JSONObject l) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "id", "busname", "busqs", "bustime", "busje", "busno" })
			o.put(k, l.getString(k));
		List<String> stops = stops(l);
		for (int i = 0; i < stops.size(); i++)
			o.put("stan" + (i + 1), stops.get(i));
		return o;
	}

	/** Direct lines from start to end; without one, two lines changing at a shared stop (fewest stops first, 5 at most). */
	private static Object routes(StubServer.Req r) throws Exception {
		String start = r.p("startstation"), end = r.p("endstation");
		List<String> known = stations(r);
		if (!known.contains(start) || !known.contains(end))
			return StubServer.responseMsg(1, "未找到站点：" + (known.contains(start) ? end : start));
		List<JSONObject> out = new ArrayList<JSONObject>();
		List<JSONObject> lines = lines(r);
		for (JSONObject a : lines)
			if (stops(a).contains(start) && stops(a).contains(end))
				out.add(leg(new JSONObject(), "", a, start, end));
		for (JSONObject a : out.isEmpty() ? lines : List.<JSONObject>of())
			for (JSONObject b : lines)
				if (a != b && stops(a).contains(start) && stops(b).contains(end))
					for (String x : stops(a))
						if (!x.equals(start) && !x.equals(end) && stops(b).contains(x))
							out.add(leg(leg(new JSONObject(), "", a, start, x), "1", b, x, end));
		out.sort((x, y) -> x.optInt("n") - y.optInt("n"));
		out.forEach(o -> o.remove("n"));
		return StubServer.wrapped("BusRoute", out.subList(0, Math.min(5, out.size()))).toString();
	}

	static JSONObject leg(JSONObject o, String n, JSONObject line, String from, String to) throws Exception {
		int count = Math.abs(stops(line).indexOf(to) - stops(line).indexOf(from));
		return o.put("startStop" + n, from).put("endStop" + n, to).put("route" + n, line.getString("busname"))
				.put("stopCount" + n, String.valueOf(count)).put("n", o.optInt("n") + count);
	}

	// ---- subway ----

	/** The stations of the line with their first/last trains each way, or the one named with its details. */
	private static Object subway(StubServer.Req r, String name) throws Exception {
		JSONObject city = StubServer.json("traffic/subway.json").optJSONObject(city(r));
		JSONObject line = city == null ? null : city.optJSONObject(r.p("subwaylineid"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		if (line == null)
			return "[]";
		JSONArray st = line.getJSONArray("stations"), min = line.getJSONArray("minutes");
		int n = st.length();
		for (int i = 0; i < n; i++) {
			JSONObject s = st.getJSONObject(i);
			if (name != null && !name.equals(s.getString("stationName")))
				continue;
			JSONObject o = new JSONObject().put("cityId", city(r)).put("lineId", r.p("subwaylineid"))
					.put("stationId", i + 1).put("backStationId", n - i).put("stationName", s.getString("stationName"))
					.put("startTime", time(line.getString("first"), min.getInt(i)))
					.put("endTime", time(line.getString("last"), min.getInt(i)))
					.put("backStartTime", time(line.getString("first"), min.getInt(n - 1) - min.getInt(i)))
					.put("backEndTime", time(line.getString("last"), min.getInt(n - 1) - min.getInt(i)));
			if (name != null) {
				List<String> buses = new ArrayList<String>();
				for (JSONObject l : lines(r))
					if (stops(l).contains(name))
						buses.add(l.getString("busname"));
				o.put("desc", s.getString("desc")).put("busLine", buses.isEmpty() ? "" : "公交:" + String.join("、", buses));
				JSONArray exits = s.getJSONArray("exits");
				for (int e = 0; e < exits.length(); e++)
					o.put("exit_" + (e + 1), exits.getString(e));
			}
			out.add(o);
		}
		return StubServer.wrapped("SubwayInfo", out).toString();
	}

	static String time(String hhmm, int plus) {
		int m = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3)) + plus;
		return String.format("%02d:%02d", m / 60 % 24, m % 60);
	}

	// ---- trains ----

	/** searchtraintype 0: trains whose number holds the key; 1: a train's stops; 2: trains between two stations each way; 3: a train's stops between them. */
	private static Object trains(StubServer.Req r) throws Exception {
		JSONArray all = new JSONArray(StubServer.text("traffic/trains.json"));
		String type = r.p("searchtraintype"), id = r.p("trainid");
		String s = r.p("trainstations"), e = r.p("trainstatione");
		List<JSONObject> out = new ArrayList<JSONObject>(), back = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject t = all.getJSONObject(i);
			JSONArray stops = t.getJSONArray("stops");
			JSONArray first = stops.getJSONArray(0);
			if (type.equals("0") && !id.isEmpty() && t.getString("id").contains(id))
				out.add(new JSONObject().put("id", t.getString("id")).put("type", t.getString("type"))
						.put("d_Time", first.get(2)).put("station", first.getString(0)));
			else if (type.equals("1") && t.getString("id").equals(id))
				for (int k = 0; k < stops.length(); k++)
					out.add(stop(t, k));
			else if (type.equals("3") && t.getString("id").equals(id)) {
				int a = at(stops, s), b = at(stops, e);
				for (int k = Math.min(a, b); a >= 0 && b >= 0 && k <= Math.max(a, b); k++)
					out.add(stop(t, k));
			} else if (type.equals("2")) {
				int a = at(stops, s), b = at(stops, e);
				if (a >= 0 && b >= 0)
					(a < b ? out : back).add(leg(t, Math.min(a, b), Math.max(a, b)));
			}
		}
		if (!type.equals("2"))
			return StubServer.wrapped("TrainInfo", out).toString();
		return new JSONObject().put("StationToStationInfo", new JSONObject()
				.put("GotoTrainInfo", StubServer.wrapped("TrainInfo", out))
				.put("BackTrainInfo", StubServer.wrapped("TrainInfo", back))).toString();
	}

	/** The index of the first stop whose name starts with the station asked for, or -1. */
	static int at(JSONArray stops, String station) throws Exception {
		for (int k = 0; !station.isEmpty() && k < stops.length(); k++)
			if (stops.getJSONArray(k).getString(0).startsWith(station))
				return k;
		return -1;
	}

	/** Stop k: times, day, distance and each class's fare from the first stop ("-" where the train has none). */
	static JSONObject stop(JSONObject t, int k) throws Exception {
		JSONArray s = t.getJSONArray("stops").getJSONArray(k);
		JSONObject o = new JSONObject().put("id", t.getString("id")).put("type", t.getString("type")).put("s_No", k + 1)
				.put("station", s.getString(0)).put("a_Time", s.get(1)).put("d_Time", s.get(2)).put("day", s.getInt(3))
				.put("distance", s.getInt(4) + "公里");
		JSONObject fare = t.getJSONObject("fare");
		for (int p = 1; p <= 6; p++)
			o.put("p" + p, fare.has("p" + p) && s.getInt(4) > 0 ? String.valueOf(Math.round(fare.getDouble("p" + p) * s.getInt(4))) : "-");
		return o;
	}

	/** The part of a train's run from stop a to stop b (in its own direction). */
	static JSONObject leg(JSONObject t, int a, int b) throws Exception {
		JSONArray from = t.getJSONArray("stops").getJSONArray(a), to = t.getJSONArray("stops").getJSONArray(b);
		return new JSONObject().put("id", t.getString("id")).put("type", t.getString("type"))
				.put("stationS", from.getString(0)).put("stationE", to.getString(0)).put("timeS", from.get(2))
				.put("timeE", to.get(1)).put("day", to.getInt(3) - from.getInt(3));
	}

	// ---- coaches ----

	/** The areas, each area's stations and the next days one can book. */
	private static Object coachParam() throws Exception {
		JSONObject c = StubServer.json("traffic/coaches.json");
		JSONArray areas = c.getJSONArray("areas"), stations = new JSONArray(), dates = new JSONArray();
		for (int i = 0; i < areas.length(); i++) {
			String code = areas.getJSONObject(i).getString("value");
			stations.put(new JSONObject().put("CoachStations", new JSONObject().put("groupcode", code)
					.put("stationItems", wrap("CoachStationItem", c.getJSONObject("stations").getJSONArray(code)))));
		}
		Calendar day = Calendar.getInstance();
		for (int i = 0; i < c.getInt("days"); i++, day.add(Calendar.DATE, 1))
			dates.put(new JSONObject().put("CoachDateItem", new JSONObject()
					.put("value", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()))
					.put("time", new SimpleDateFormat("MM月dd日 EEEE", Locale.CHINA).format(day.getTime()))));
		return new JSONObject().put("CoachParam", new JSONObject().put("areaItems", wrap("CoachAreaItem", areas))
				.put("stations", stations).put("dateItems", dates)).toString();
	}

	static JSONArray wrap(String key, JSONArray a) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; i < a.length(); i++)
			out.put(new JSONObject().put(key, a.get(i)));
		return out;
	}

	/** The station's departures to a destination holding the name, on the date's weekday. */
	private static Object coaches(StubServer.Req r) throws Exception {
		JSONObject c = StubServer.json("traffic/coaches.json");
		JSONArray deps = c.getJSONObject("departures").optJSONArray(r.p("station"));
		JSONArray stations = c.getJSONObject("stations").optJSONArray(r.p("area"));
		String from = "";
		for (JSONObject s : StubServer.where(stations == null ? new JSONArray() : stations, "value", r.p("station")))
			from = s.getString("name");
		Calendar day = Calendar.getInstance();
		day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(r.p("date")));
		String weekday = String.valueOf((day.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; deps != null && i < deps.length(); i++) {
			JSONObject d = deps.getJSONObject(i);
			if (d.getString("dstName").contains(r.p("dstname")) && d.getString("weekdays").contains(weekday))
				out.add(new JSONObject(d.toString()).put("oriStation", from));
		}
		return StubServer.wrapped("CoachResult", out).toString();
	}
}
