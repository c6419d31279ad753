/*
 * Stub server's answers for the phone number module (part of the stand-in for the app's servers, see StubServer):
 * common.number.attribution gives a mobile number's province, city and carrier from the number sections and
 * segments of stubs/data/phone/ranges.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneAnswers {

	static JSONObject ranges;

	static void register() throws Exception {
		ranges = StubServer.json("phone/ranges.json");
		StubServer.cmd("common.number.attribution", PhoneAnswers::attribution);
	}

	/** {"MobileNumBelong":{...}} for a number of a known section, else the error form {"Result":..,"description":..}. */
	private static Object attribution(StubServer.Req r) throws Exception {
		HomeAnswers.log(r);
		String num = r.p("mobilenum");
		if (num.matches("1\\d{10}")) {
			JSONArray sections = ranges.getJSONArray("sections");
			for (int i = 0; i < sections.length(); i++) {
				JSONObject s = sections.getJSONObject(i);
				String head = num.substring(0, 7);
				if (head.compareTo(s.getString("from")) < 0 || head.compareTo(s.getString("to")) > 0)
					continue;
				for (JSONObject seg : StubServer.where(ranges.getJSONArray("segments"), "prefix", num.substring(0, 3)))
					return new JSONObject().put("MobileNumBelong", new JSONObject().put("Mobile", num).put("QueryResult", "True")
							.put("province", s.getString("province")).put("city", s.getString("city")).put("Corp", seg.getString("corp"))
							.put("vendor", seg.getString("vendor")).put("AreaCode", s.getString("AreaCode"))
							.put("PostCode", s.getString("PostCode")).put("flag", 1)).toString();
			}
		}
		return new JSONObject().put("Result", "False").put("description", "暂不支持该号码").toString();
	}
}
