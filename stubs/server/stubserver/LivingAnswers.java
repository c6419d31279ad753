/*
 * Stub server's answers for the living bills module (part of the stand-in for the app's servers, see StubServer):
 * electricity, water (and Zhangjiagang's water by account and password) and housing fund, looked up in
 * living/accounts.json by the request's number, name, ID card or password; bills are worked out from the meter readings.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivingAnswers {

	static JSONObject data;

	static void register() throws Exception {
		data = StubServer.json("living/accounts.json");
		StubServer.cmd("electric.charge", LivingAnswers::electric);
		StubServer.cmd("water.charge", r -> r.p("city").equals("320582") ? zjgWater(r) : water(r));
		StubServer.cmd("reserved.fund", LivingAnswers::fund);
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static JSONObject account(JSONArray accounts, StubServer.Req r) {
		HomeAnswers.log(r);
		List<JSONObject> found = StubServer.where(accounts, "number", r.p("accountid"));
		return found.isEmpty() ? null : found.get(0);
	}

	/** Unknown number or another name: status -2; else what is owed for the readings (0 once paid). */
	private static Object electric(StubServer.Req r) throws Exception {
		JSONObject e = data.getJSONObject("electric"), a = account(e.getJSONArray("accounts"), r);
		JSONObject b = new JSONObject().put("status", -2);
		if (a != null && a.getString("name").equals(r.p("username")))
			b.put("status", 0).put("accountName", a.getString("name")).put("accountAddress", a.getString("address"))
					.put("chargeOwner", e.getString("owner"))
					.put("charge", money(a.getBoolean("paid") ? 0 : (a.getInt("reading") - a.getInt("last")) * e.getDouble("price")));
		return new JSONObject().put("ElectricBean", b).toString();
	}

	/** Unknown number: status -2; another name: status 1 with the reason in accountName. */
	private static Object water(StubServer.Req r) throws Exception {
		JSONObject w = data.getJSONObject("water"), a = account(w.getJSONArray("accounts"), r);
		JSONObject b = new JSONObject().put("status", -2);
		if (a != null && !a.getString("name").equals(r.p("username")))
			b.put("status", 1).put("accountName", "户名与户号不符");
		else if (a != null)
			b.put("status", 0).put("accountName", a.getString("name")).put("accountAddress", a.getString("address")).put("charge",
					money((a.getInt("reading") - a.getInt("last")) * (w.getDouble("price") + w.getDouble("sewage"))));
		return new JSONObject().put("WaterBean", b).toString();
	}

	/**
	 * Zhangjiagang: number and password; the latest bill is the current one, earlier unpaid ones are arrears (with a late
	 * fee), paid ones are past bills. A bill is "month,amount,last,reading,usage,water fee,sewage fee,late fee,date,state",
	 * bills joined with "#".
	 */
	private static Object zjgWater(StubServer.Req r) throws Exception {
		JSONObject z = data.getJSONObject("zjg"), a = account(z.getJSONArray("accounts"), r);
		JSONObject b = new JSONObject().put("status", -2).put("accountName", "户号或密码错误");
		if (a != null && a.getString("password").equals(r.p("passwd"))) {
			JSONArray bills = a.getJSONArray("bills");
			List<String> fee = new ArrayList<String>(), past = new ArrayList<String>();
			String current = "";
			double owed = 0;
			for (int i = 0; i < bills.length(); i++) {
				JSONObject bill = bills.getJSONObject(i);
				int use = bill.getInt("reading") - bill.getInt("last");
				double water = use * z.getDouble("price"), sewage = use * z.getDouble("sewage");
				boolean late = !bill.getBoolean("paid") && i < bills.length() - 1;
				double lateFee = late ? (water + sewage) * z.getDouble("lateRate") : 0;
				String s = String.join(",", bill.getString("month"), money(water + sewage + lateFee), "" + bill.getInt("last"),
						"" + bill.getInt("reading"), "" + use, money(water), money(sewage), money(lateFee), bill.getString("date"),
						bill.getBoolean("paid") ? "已缴" : "未缴");
				if (i == bills.length() - 1)
					current = s;
				if (late) {
					fee.add(s);
					owed += water + sewage + lateFee;
				} else if (bill.getBoolean("paid"))
					past.add(s);
			}
			b.put("status", 0).put("accountName", a.getString("name")).put("accountAddress", a.getString("address"))
					.put("current_zd", current).put("fee_zdfs", "" + fee.size()).put("fee_zje", money(owed))
					.put("fee_zd", String.join("#", fee)).put("past_zdfs", "" + past.size()).put("past_zd", String.join("#", past));
		}
		return new JSONObject().put("WaterBean", b).toString();
	}

	/** Number and ID card must match; the monthly payment is both shares of base × rate, the balance that for the months paid. */
	private static Object fund(StubServer.Req r) throws Exception {
		JSONObject a = account(data.getJSONArray("fund"), r), b = new JSONObject().put("status", -2);
		if (a != null && a.getString("idcard").equalsIgnoreCase(r.p("idcard"))) {
			double month = a.getDouble("base") * a.getDouble("rate") * 2;
			b.put("status", 0).put("accountName", a.getString("name")).put("balance", money(month * a.getInt("months")))
					.put("monthPay", money(month)).put("company", a.getString("company")).put("bank", a.getString("bank"));
		}
		return new JSONObject().put("ReservedFundBean", b).toString();
	}
}
