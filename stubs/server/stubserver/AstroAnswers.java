/*
 * Stub server's answers for the astro module (part of the stand-in for the app's servers, see StubServer):
 * the horoscope pages the app scrapes, the module's param_a page (by sign number and type1: 0 today,
 * 1 tomorrow, 2 this week, 3 this month) and its fallback param_b page (by sign name and pid 51/61/52/53).
 * The reading is worked out from stubs/data/astro/readings.json for the sign and the day, week or month asked.
 */
package stubserver;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AstroAnswers {

	/** While true the param_a page answers 404, so the app falls back to param_b. */
	public static volatile boolean primaryDown;
	static JSONObject data;
	static final List<String> PIDS = Arrays.asList("51", "61", "52", "53");

	static void register() throws Exception {
		data = StubServer.json("astro/readings.json");
		StubServer.path("www.portal.example/astro/fortune", r -> {
			int sign = Integer.parseInt(r.p("xzid")) - 1, period = r.p("type1").isEmpty() ? 0 : Integer.parseInt(r.p("type1"));
			if (primaryDown || sign < 0 || sign > 11 || period < 0 || period > 3)
				return null;
			StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n<div class=\"nav\">星座运势</div>\n<div id=\"frag24587\">\n");
			b.append(sign(sign)).append(title(period)).append('\n');
			JSONArray aspects = data.getJSONArray("aspects");
			for (int i = 0; i < aspects.length(); i++)
				b.append(aspects.getJSONObject(i).getString("index")).append("：").append("★★★★★☆☆☆☆☆".substring(5 - stars(sign, period, i), 10 - stars(sign, period, i))).append('\n');
			for (int i = 0; i < aspects.length(); i++)
				b.append(aspects.getJSONObject(i).getString("name")).append("分析\n").append(text(sign, period, i)).append('\n');
			return b.append(luck(sign, period, "\n")).append("\n</div>\n<div class=\"foot\">返回首页</div>\n</body></html>\n").toString();
		});
		StubServer.path("www.portal.example/astro/result.aspx", r -> {
			int sign = -1, period = PIDS.indexOf(r.p("pid"));
			for (int i = 0; i < 12; i++)
				if (sign(i).equals(r.p("sx")))
					sign = i;
			if (sign < 0 || period < 0)
				return null;
			StringBuilder b = new StringBuilder("<html><body>\n<div class=\"title\">").append(sign(sign)).append("</div>\n<p>");
			b.append(title(period)).append("综合指数：").append(stars(sign, period, 0) * 20).append("%</p>\n");
			JSONArray aspects = data.getJSONArray("aspects");
			for (int i = 0; i < aspects.length(); i++)
				b.append("<p>").append(aspects.getJSONObject(i).getString("name")).append("：").append(text(sign, period, i)).append("</p>\n");
			return b.append(luck(sign, period, "\n<p>")).append("</p>\n<p>第1页</p>\n</body></html>\n").toString();
		});
	}

	static String sign(int sign) throws Exception {
		return data.getJSONArray("signs").getString(sign);
	}

	/** "今日运势（2024-08-05）", "本周运势（2024年第32周）", ... */
	static String title(int period) throws Exception {
		LocalDate d = LocalDate.now().plusDays(period == 1 ? 1 : 0);
		String when = period < 2 ? d.toString() : period == 2 ? d.getYear() + "年第" + d.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "周"
				: d.getYear() + "年" + d.getMonthValue() + "月";
		return data.getJSONArray("periods").getString(period) + "（" + when + "）";
	}

	/** 1 to 5 stars of an aspect, fixed for the sign and the day, week or month. */
	static int stars(int sign, int period, int aspect) throws Exception {
		return Math.floorMod((title(period) + sign(sign) + aspect).hashCode(), 5) + 1;
	}

	static String text(int sign, int period, int aspect) throws Exception {
		return data.getJSONArray("aspects").getJSONObject(aspect).getJSONArray("texts").getString(stars(sign, period, aspect) - 1);
	}

	static String luck(int sign, int period, String sep) throws Exception {
		int h = Math.abs((title(period) + sign(sign)).hashCode());
		JSONArray hours = data.getJSONArray("hours"), colors = data.getJSONArray("colors"), dirs = data.getJSONArray("directions");
		return "吉时吉色：" + hours.getString(h % hours.length()) + colors.getString(h % colors.length()) + sep + "开运方位："
				+ dirs.getString(h % dirs.length());
	}
}
