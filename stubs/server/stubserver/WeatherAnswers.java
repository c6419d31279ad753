/*
 * Stub server's answers for the weather module (part of the stand-in for the app's servers, see StubServer):
 * forecasts and current weather of the stations in stubs/data/weather/cities.json, on the portal
 * (weather.info, weather.current.info) and on the public weather site it falls back to; the hot cities and the
 * city search; the month calendar and a day's almanac (lunar dates by ICU's Chinese calendar, solar terms by its
 * sun longitude, the rest from stubs/data/weather/almanac.json).
 */
package stubserver;

import com.ibm.icu.impl.CalendarAstronomer;
import com.ibm.icu.util.ChineseCalendar;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherAnswers {

	/** Days the stations' forecasts lag behind today (0: today's forecast). */
	public static int staleDays;
	/** The portal's weather service is down (its weather commands answer 404); the public site still answers. */
	public static boolean portalDown;
	static JSONObject data, almanac;
	static final DateTimeFormatter PARA = DateTimeFormatter.ofPattern("yyyyMMdd");

	static void register() throws Exception {
		data = StubServer.json("weather/cities.json");
		almanac = StubServer.json("weather/almanac.json");
		StubServer.cmd("weather.info", r -> {
			if (portalDown)
				return null;
			JSONArray a = new JSONArray();
			for (String id : r.p("weatherid").split(";")) {
				String f = feed(id);
				if (f != null)
					a.put(new JSONObject(f));
			}
			return a.toString();
		});
		StubServer.cmd("weather.current.info", r -> portalDown ? null : current(r.p("weatherid")));
		StubServer.path("m.weather.com.cn/data/*", r -> feed(id(r)));
		StubServer.path("www.weather.com.cn/data/sk/*", r -> current(id(r)));
		StubServer.cmd("common.hot.city", r -> StubServer.wrapped("HotCity", cities("")).toString());
		StubServer.cmd("common.list.city", r -> StubServer.wrapped("HotCity", cities(r.p("searchkey").trim())).toString());
		StubServer.cmd("weather.calendar.month", r -> portalDown ? null : month(LocalDate.parse(r.p("today"), PARA)));
		StubServer.cmd("weather.calendar.date", r -> portalDown ? null : almanacDay(LocalDate.parse(r.p("today"), PARA)));
	}

	private static String id(StubServer.Req r) {
		return r.path.replaceFirst(".*/", "").replaceFirst("\\.html$", "");
	}

	/** The city of a weather id that has a station (a forecast), else null. */
	static JSONObject station(String id) throws JSONException {
		for (JSONObject c : StubServer.where(data.getJSONArray("cities"), "weatherId", id))
			if (c.has("mean"))
				return c;
		return null;
	}

	/** The hot cities (empty keyword), else the cities whose name holds the keyword or whose pinyin starts with it. */
	static List<JSONObject> cities(String key) throws JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = data.getJSONArray("cities");
		for (int i = 0; i < a.length(); i++) {
			JSONObject c = a.getJSONObject(i);
			if (key.isEmpty() ? c.optBoolean("hot") : c.getString("name").contains(key) || c.getString("en").startsWith(key.toLowerCase()))
				out.add(new JSONObject().put("name", c.getString("name")).put("weatherId", c.getString("weatherId")));
		}
		return out;
	}

	/** One day at a station, fixed for the station and the date: {high, low, sky, wind, night sky}. */
	static int[] day(JSONObject c, LocalDate d) throws JSONException {
		Random r = new Random(c.getString("weatherId").hashCode() * 31L + d.toEpochDay());
		double season = -Math.cos(2 * Math.PI * (d.getDayOfYear() - 15) / 365.0);
		int high = (int) Math.round(c.getInt("mean") + c.getInt("amp") * season) + 1 + r.nextInt(5);
		int skies = data.getJSONArray("sky").length();
		return new int[] { high, high - 5 - r.nextInt(5), r.nextInt(skies), r.nextInt(data.getJSONArray("winds").length()), r.nextInt(skies) };
	}

	/** Rain (sky 3 and up) is snow below 3℃. */
	static JSONObject sky(int[] day, int which) throws JSONException {
		boolean rain = day[which] >= 3;
		return rain && day[0] < 3 ? data.getJSONObject("snow") : data.getJSONArray("sky").getJSONObject(day[which]);
	}

	/** The station's six-day forecast from today less staleDays, in the feed's shape {"weatherinfo":{...}}; null without a station. */
	public static String feed(String id) throws JSONException {
		JSONObject c = station(id);
		if (c == null)
			return null;
		LocalDate from = LocalDate.now().minusDays(staleDays);
		int[] l = lunar(from);
		JSONObject f = new JSONObject().put("city", c.getString("name")).put("cityid", id).put("city_en", c.getString("en"))
				.put("date_y", from.getYear() + "年" + from.getMonthValue() + "月" + from.getDayOfMonth() + "日")
				.put("date", lunarName(l)).put("fchh", LocalDateTime.now().getHour() / 6 * 6);
		for (int k = 0; k < 6; k++) {
			int[] d = day(c, from.plusDays(k));
			f.put("temp" + (k + 1), d[0] + "℃~" + d[1] + "℃").put("weather" + (k + 1), sky(d, 2).getString("text"))
					.put("wind" + (k + 1), data.getJSONArray("winds").getString(d[3]))
					.put("img" + (2 * k + 1), sky(d, 2).getInt("img")).put("img" + (2 * k + 2), sky(d, 4).getInt("img"));
		}
		int[] t = day(c, from);
		boolean rain = t[2] >= 3;
		JSONArray dress = data.getJSONArray("dress");
		for (int i = dress.length() - 1; i >= 0; i--)
			if (t[0] < dress.getJSONObject(i).getInt("below"))
				f.put("index_d", dress.getJSONObject(i).getString("text"));
		f.put("index_uv", data.getJSONArray("uv").getString(rain ? 0 : Math.min(3, Math.max(1, t[0] / 8))))
				.put("index_co", t[0] >= 15 && t[0] <= 28 ? "舒适" : "较不舒适").put("index_xc", rain ? "不宜" : "较适宜")
				.put("index_tr", rain ? "一般" : "适宜").put("index_ls", rain ? "不宜" : "适宜");
		return new JSONObject().put("weatherinfo", f).toString();
	}

	/** The station's weather now (temperature between the day's low and high, peaking at 14:00), in the feed's shape. */
	public static String current(String id) throws JSONException {
		JSONObject c = station(id);
		if (c == null)
			return null;
		LocalDateTime now = LocalDateTime.now();
		int[] d = day(c, now.toLocalDate());
		String wind = data.getJSONArray("winds").getString(d[3]);
		int w = wind.indexOf('风') + 1;
		long temp = Math.round(d[1] + (d[0] - d[1]) * (1 - Math.abs(now.getHour() - 14) / 12.0));
		return new JSONObject().put("weatherinfo", new JSONObject().put("city", c.getString("name")).put("cityid", id)
				.put("temp", String.valueOf(temp)).put("WD", wind.substring(0, w)).put("WS", wind.substring(w))
				.put("SD", (d[2] >= 3 ? 80 : 45) + d[4] * 3 + "%").put("time", String.format("%02d:00", now.getHour()))).toString();
	}

	// ---- calendar ----

	/** {cyclical year 0..59, lunar month 1..12, lunar day, leap month 0/1} of the date. */
	static int[] lunar(LocalDate d) {
		ChineseCalendar cc = new ChineseCalendar(com.ibm.icu.util.TimeZone.GMT_ZONE);
		cc.setTimeInMillis(d.toEpochDay() * 86400000L + 43200000L);
		return new int[] { cc.get(ChineseCalendar.YEAR) - 1, cc.get(ChineseCalendar.MONTH) + 1, cc.get(ChineseCalendar.DAY_OF_MONTH),
				cc.get(ChineseCalendar.IS_LEAP_MONTH) };
	}

	/** The sun's ecliptic longitude in degrees at the end of the date (Beijing time). */
	static double sun(LocalDate d) {
		double rad = new CalendarAstronomer(d.plusDays(1).toEpochDay() * 86400000L - 8 * 3600000L).getSunLongitude();
		return (Math.toDegrees(rad) % 360 + 360) % 360;
	}

	/** The solar term (index into "terms", 0 = 春分) that begins on the date, or -1. */
	static int term(LocalDate d) {
		int t = (int) (sun(d) / 15);
		return t == (int) (sun(d.minusDays(1)) / 15) ? -1 : t;
	}

	static String cyclical(int i) throws JSONException {
		return "" + almanac.getString("stems").charAt(i % 10) + almanac.getString("branches").charAt(i % 12);
	}

	static String dayName(int day) throws JSONException {
		String n = almanac.getString("digits");
		return day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
				: (day < 10 ? "初" : day < 20 ? "十" : day < 30 ? "廿" : "三") + n.charAt((day - 1) % 10);
	}

	static String monthName(int[] l) throws JSONException {
		return (l[3] == 1 ? "闰" : "") + almanac.getJSONArray("months").getString(l[1] - 1);
	}

	static String lunarName(int[] l) throws JSONException {
		return cyclical(l[0]) + "年" + monthName(l) + dayName(l[2]);
	}

	/** {sun festival, lunar festival} of the date, null where none. */
	static String[] festivals(LocalDate d, int[] l) throws JSONException {
		int[] next = lunar(d.plusDays(1));
		String nong = l[3] == 1 ? null : almanac.getJSONObject("nongFestivals").optString(String.format("%02d%02d", l[1], l[2]), null);
		return new String[] { almanac.getJSONObject("sunFestivals").optString(d.format(DateTimeFormatter.ofPattern("MMdd")), null),
				next[1] == 1 && next[2] == 1 && next[3] == 0 ? almanac.getString("newYearEve") : nong };
	}

	/** The month of the date: 42 days from the Sunday on or before its 1st, each with its festival, term or lunar day. */
	public static String month(LocalDate d) throws JSONException {
		LocalDate first = d.withDayOfMonth(1), day = first.minusDays(first.getDayOfWeek().getValue() % 7);
		JSONArray dates = new JSONArray();
		for (int i = 0; i < 42; i++, day = day.plusDays(1)) {
			int[] l = lunar(day);
			String[] fest = festivals(day, l);
			int term = term(day);
			String disp = term >= 0 ? almanac.getJSONArray("terms").getString(term) : fest[0] != null ? fest[0]
					: fest[1] != null ? fest[1] : l[2] == 1 ? monthName(l) : dayName(l[2]);
			int color = term >= 0 ? 4 : fest[0] != null ? 2 : fest[1] != null ? 3 : 1;
			dates.put(new JSONObject().put("CityCal", new JSONObject().put("sunDate", day.format(PARA)).put("disp", disp).put("color", color)));
		}
		int year = lunar(first.withDayOfMonth(15))[0];
		String title = d.getYear() + "年" + d.getMonthValue() + "月 " + cyclical(year) + "年(" + almanac.getString("animals").charAt(year % 12) + ")";
		return new JSONObject().put("CityMonth", new JSONObject().put("title", title)
				.put("month", d.format(DateTimeFormatter.ofPattern("yyyyMM"))).put("dates", dates)).toString();
	}

	/** A day's almanac ({"CityCal":{...}}): lunar date, cyclical year/month/day, festivals and term, 宜/忌 of its 建除 officer, 冲, 五行, 彭祖百忌. */
	public static String almanacDay(LocalDate d) throws JSONException {
		int[] l = lunar(d);
		int m = (int) (((sun(d) - 315 + 360) % 360) / 30), y = d.getYear() - (d.getMonthValue() <= 2 && m >= 10 ? 1 : 0);
		int month = (((y - 4) % 10 + 10) % 10 % 5 * 12 + 2 + m) % 60, day = (int) ((d.toEpochDay() + 25567 + 10) % 60);
		int s = day % 10, b = day % 12;
		JSONObject officer = almanac.getJSONArray("officers").getJSONObject((b - (m + 2) % 12 + 12) % 12);
		String[] fest = festivals(d, l);
		int term = term(d);
		JSONObject cal = new JSONObject().put("sunDate", d.format(PARA)).put("nongMonthDate", monthName(l) + dayName(l[2]))
				.put("nongYearChs", cyclical(l[0])).put("nongMonthChs", cyclical(month)).put("nongDateChs", cyclical(day))
				.put("nongMonthNum", monthName(l)).put("nongDateNum", dayName(l[2]))
				.put("suitable", "宜:" + officer.getString("yi")).put("notSuitable", "忌:" + officer.getString("ji"))
				.put("sunFestival", fest[0] == null ? null : "节日:" + fest[0]).put("nongFestival", fest[1] == null ? null : "节日:" + fest[1])
				.put("jieqi", term < 0 ? null : "节气:" + almanac.getJSONArray("terms").getString(term))
				.put("descA", "冲:冲" + almanac.getString("animals").charAt((b + 6) % 12) + "(" + cyclical((day + 54) % 60) + ")煞"
						+ almanac.getString("directions").charAt(b % 4))
				.put("descB", "五行:" + almanac.getJSONArray("nayin").getString(day / 2))
				.put("descC", "彭祖百忌:" + almanac.getJSONArray("pengzuStems").getString(s) + " " + almanac.getJSONArray("pengzuBranches").getString(b))
				.put("descG", "值日:" + officer.getString("name")).put("descI", "今日运势#" + almanac.getString("fortuneUrl") + d.format(PARA));
		return new JSONObject().put("CityCal", cal).toString();
	}
}
