/*
 * Stub server's answers for the lottery module (part of the stand-in for the app's servers, see StubServer):
 * the latest draw of each lottery of a species (lottery.recent), a lottery's draws (lottery.by.type), the
 * lotteries' icons and the news page, from stubs/data/lottery.
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class LotteryAnswers {

	static JSONArray lotteries;

	static void register() throws Exception {
		lotteries = StubServer.json("lottery/draws.json").getJSONArray("lotteries");
		StubServer.cmd("lottery.recent", LotteryAnswers::recent);
		StubServer.cmd("lottery.by.type", LotteryAnswers::byType);
		StubServer.path("res.lottery.example/WirelessSZ/lottery/*", r -> {
			File f = StubServer.dataFile("lottery/icons/" + r.path.substring(r.path.lastIndexOf('/') + 1));
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
		StubServer.path("www.portal.example/3g/lottery/", LotteryAnswers::news);
	}

	/** [{id, name, date, session, number}]: the latest draw of each lottery of the species (0 sports, 1 welfare). */
	private static Object recent(StubServer.Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject l : StubServer.where(lotteries, "species", r.p("species"))) {
			JSONObject d = l.getJSONArray("draws").getJSONObject(0);
			out.put(new JSONObject(d.toString()).put("id", l.getInt("id")).put("name", l.getString("name")));
		}
		return out.toString();
	}

	/** {"date":[...],"session":[...],"number":[...]}: the lottery's draws, latest first; {} for an unknown lottery. */
	private static Object byType(StubServer.Req r) throws Exception {
		JSONObject out = new JSONObject();
		for (JSONObject l : StubServer.where(lotteries, "id", r.p("lotterytype"))) {
			JSONArray draws = l.getJSONArray("draws");
			for (String k : new String[] { "date", "session", "number" }) {
				JSONArray a = new JSONArray();
				for (int i = 0; i < draws.length(); i++)
					a.put(draws.getJSONObject(i).getString(k));
				out.put(k, a);
			}
		}
		return out.toString();
	}

	/** The news page: the latest draws, or with ?id= one lottery's draws. */
	private static Object news(StubServer.Req r) throws Exception {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>彩票资讯</title></head><body>\n");
		for (int i = 0; i < lotteries.length(); i++) {
			JSONObject l = lotteries.getJSONObject(i);
			boolean one = String.valueOf(l.getInt("id")).equals(r.p("id"));
			if (!r.p("id").isEmpty() && !one)
				continue;
			JSONArray draws = l.getJSONArray("draws");
			b.append("<h3><a href=\"?id=").append(l.getInt("id")).append("\">").append(l.getString("name")).append("</a></h3>\n");
			for (int j = 0; j < (one ? draws.length() : 1); j++) {
				JSONObject d = draws.getJSONObject(j);
				b.append("<p>第").append(d.getString("session")).append("期 ").append(d.getString("date")).append(" 开奖号码：")
						.append(d.getString("number").replace(";+", " + ").replace(';', ' ')).append("</p>\n");
			}
		}
		return b.append("</body></html>\n").toString();
	}
}
