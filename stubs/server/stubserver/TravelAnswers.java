/*
 * Stub server's answers for the travel module (part of the stand-in for the app's servers, see StubServer): the line
 * categories, recommended lines and agencies, lines by category/price/days/place a page at a time, a line's details
 * with its agency, bookings (kept; the same phone can't book a line twice), and the pictures.
 * Data: stubs/data/travel (travel.json with types, agencies and lines; images/).
 */
package stubserver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TravelAnswers {

	/** The bookings made: "lineid bookerphone bookername bookdesc". */
	public static final List<String> bookings = new CopyOnWriteArrayList<String>();
	static JSONObject data;

	static void register() throws Exception {
		data = StubServer.json("travel/travel.json");
		StubServer.cmd("travel.type", r -> StubServer.wrapped("TravelTypeInfo", StubServer.list(data.getJSONArray("types"))).toString());
		StubServer.cmd("travel.recommand.agency", r -> StubServer.wrapped("TravelAgencyInfo", StubServer.list(data.getJSONArray("agencies"))).toString());
		StubServer.cmd("travel.recommand.line", r -> {
			List<JSONObject> lines = StubServer.list(data.getJSONArray("lines"));
			lines.removeIf(l -> !l.optBoolean("recommend"));
			return StubServer.wrapped("TravelInfo", lines).toString();
		});
		StubServer.cmd("travel.line", TravelAnswers::lines);
		StubServer.cmd("travel.line.detail", r -> {
			JSONObject line = line(r.p("lineid"));
			if (line == null)
				return StubServer.responseMsg(1, "该线路不存在");
			JSONObject out = new JSONObject(line.toString());
			for (JSONObject a : StubServer.where(data.getJSONArray("agencies"), "id", line.optString("user_id")))
				out.put("qc", a.getString("name")).put("jc", a.getString("shortName")).put("bm", a.getString("dept")).put("tel", a.getString("phone"));
			return new JSONObject().put("TravelInfo", out).toString();
		});
		StubServer.cmd("travel.book.line", r -> {
			if (line(r.p("lineid")) == null)
				return StubServer.responseMsg(1, "该线路不存在");
			String key = r.p("lineid") + " " + r.p("bookerphone") + " ";
			for (String b : bookings)
				if (b.startsWith(key))
					return StubServer.responseMsg(2, "您已预订过该线路");
			bookings.add(key + r.p("bookername") + " " + r.p("bookdesc"));
			return StubServer.responseMsg(0, "预订成功");
		});
		StubServer.path("www.travel-center.example/images/*", r -> {
			File f = StubServer.dataFile("travel" + r.path);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
	}


	static JSONObject line(String id) throws Exception {
		List<JSONObject> found = StubServer.where(data.getJSONArray("lines"), "id", id);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Lines of the category (type), at most the price, of the days, with the place in the title; page 0 first. */
	private static Object lines(StubServer.Req r) throws Exception {
		List<JSONObject> found = StubServer.list(data.getJSONArray("lines"));
		String type = r.p("type"), price = r.p("price"), days = r.p("days"), place = r.p("place");
		found.removeIf(l -> !type.isEmpty() && !type.equals(l.optString("cat_id"))
				|| !price.isEmpty() && l.optInt("price") > Integer.parseInt(price)
				|| !days.isEmpty() && !days.equals(l.optString("days")) || !l.optString("title").contains(place));
		int size = Integer.parseInt(r.p("size")), from = Integer.parseInt(r.p("page")) * size;
		return StubServer.wrapped("TravelInfo", found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))).toString();
	}
}
