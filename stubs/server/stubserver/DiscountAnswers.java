/*
 * Stub server's answers for the discount module (part of the stand-in for the app's servers, see StubServer):
 * the request city's shops (business.shops, logos under res.wcity.example/discount/), their hot discounts
 * (business.hot), a shop's discounts (business.by.shop, shopId) and one discount (business.detail, discountId),
 * from stubs/data/discount.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscountAnswers {

	static JSONArray shops, discounts;

	static void register() throws Exception {
		shops = new JSONArray(StubServer.text("discount/shops.json"));
		discounts = new JSONArray(StubServer.text("discount/discounts.json"));
		StubServer.cmd("business.shops", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject s : StubServer.where(shops, "cityId", r.p("cityid")))
				out.add(new JSONObject().put("id", s.getString("id")).put("name", s.getString("name"))
						.put("logo", "http://res.wcity.example/discount/" + s.getString("id") + ".png"));
			return StubServer.wrapped("BusinessBean", out).toString();
		});
		StubServer.cmd("business.hot", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject s : StubServer.where(shops, "cityId", r.p("cityid")))
				for (JSONObject d : StubServer.where(discounts, "shopId", s.getString("id")))
					if (d.getBoolean("isHot"))
						out.add(bean(d));
			return StubServer.wrapped("BusinessInfoBean", out).toString();
		});
		StubServer.cmd("business.by.shop", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject d : StubServer.where(discounts, "shopId", r.p("shopId")))
				out.add(bean(d));
			return StubServer.wrapped("BusinessInfoBean", out).toString();
		});
		StubServer.cmd("business.detail", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject d : StubServer.where(discounts, "id", r.p("discountId")))
				out.add(bean(d));
			return StubServer.wrapped("BusinessInfoBean", out).toString();
		});
	}

	/** A discount as the app reads it, with its shop's name. */
	static JSONObject bean(JSONObject d) throws Exception {
		JSONObject b = new JSONObject(d.toString());
		b.remove("shopId");
		return b.put("displayName", StubServer.where(shops, "id", d.getString("shopId")).get(0).getString("name"));
	}
}
