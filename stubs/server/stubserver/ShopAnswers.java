/*
 * Stub server's answers for the shop navigation module (part of the stand-in for the app's servers, see StubServer):
 * the navigation grid, categories, regions and business areas, charts, shop lists (by region/category, keyword,
 * distance, chart, collection), a shop's page, comments, pictures, corrections, added shops, the picture upload
 * server (super config's uploadUrl) and coupons with the users' downloaded tickets. Data in stubs/data/shop/; what
 * clients send (comments, collections, corrections, shops, uploads, tickets) is kept below and shown by later answers.
 * A user is the request's mobilenum, else its device id.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAnswers {

	public static final List<JSONObject> shops = new CopyOnWriteArrayList<JSONObject>(), comments = new CopyOnWriteArrayList<JSONObject>(),
			images = new CopyOnWriteArrayList<JSONObject>(), coupons = new CopyOnWriteArrayList<JSONObject>(),
			tickets = new CopyOnWriteArrayList<JSONObject>(), feedback = new CopyOnWriteArrayList<JSONObject>();
	/** Each user's collected shop ids. */
	public static final Map<String, Set<String>> collections = new ConcurrentHashMap<String, Set<String>>();
	/** Uploaded pictures by file name. */
	public static final Map<String, byte[]> uploads = new ConcurrentHashMap<String, byte[]>();
	static JSONArray categories;
	static JSONObject regions, charts;
	static final String PIC = "http://res.wcity.example/shop/";

	static void register() throws Exception {
		categories = new JSONArray(StubServer.text("shop/categories.json"));
		regions = StubServer.json("shop/regions.json");
		charts = StubServer.json("shop/charts.json");
		load("shops", shops);
		load("comments", comments);
		load("images", images);
		load("coupons", coupons);
		JSONArray nav = new JSONArray(StubServer.text("shop/navigate.json"));
		StubServer.cmd("business.navigate", r -> StubServer.wrapped("BusinessNavigate", list(nav)).toString());
		StubServer.cmd("business.shop.category1", r -> {
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : ShopAnswers.<JSONObject>list(categories))
				out.add(new JSONObject().put("code", c.get("code")).put("name", c.get("name")).put("url", c.get("url")));
			return StubServer.wrapped("BusinessShopCategory", out).toString();
		});
		StubServer.cmd("business.shop.category2", r -> {
			List<JSONObject> c = StubServer.where(categories, "code", r.p("category1"));
			return c.isEmpty() ? "[]" : c.get(0).getJSONArray("subs").toString();
		});
		StubServer.cmd("business.shop.region", r -> {
			JSONObject city = regions.optJSONObject(r.p("citycode"));
			if (city == null)
				return "[]";
			JSONArray out = new JSONArray().put("所有地区");
			for (Object n : list(city.names()))
				out.put(n);
			return out.toString();
		});
		StubServer.cmd("business.shop.area", ShopAnswers::areas);
		StubServer.cmd("business.shop.chart", ShopAnswers::charts);
		StubServer.cmd("business.shop.by.chart", r -> {
			String seq = "desc";
			for (JSONObject c : chartList(r.p("category1")))
				if (c.getString("orderField").equals(r.p("orderfield")))
					seq = c.getString("orderSequence");
			return shopPage(r, s -> s.optString("category1").equals(r.p("category1")), r.p("orderfield"), seq);
		});
		StubServer.cmd("business.shop.by.region.category", r -> shopPage(r, s -> is(r, "category1", s) && is(r, "category2", s)
				&& is(r, "region", s), r.p("orderfield"), r.p("ordersequence")));
		StubServer.cmd("business.shop.search", r -> shopPage(r, s -> matches(s, r.p("searchkey"), "name", "address", "keyWord",
				"category2", "area"), null, null));
		StubServer.cmd("business.shop.by.distance", ShopAnswers::byDistance);
		StubServer.cmd("business.shop.complete.word", r -> {
			Set<String> words = new LinkedHashSet<String>();
			for (JSONObject s : inCity(r.p("citycode")))
				for (String f : new String[] { "name", "category2" })
					if (words.size() < 10 && s.optString(f).contains(r.p("searchkey")))
						words.add(s.optString(f));
			return new JSONArray(words).toString();
		});
		StubServer.cmd("business.shop.by.id", ShopAnswers::byId);
		StubServer.cmd("business.shop.comment.list", r -> StubServer.wrapped("BusinessShopComment",
				find(comments, c -> c.optString("shopId").equals(r.p("shopid")))).toString());
		StubServer.cmd("business.shop.comment.add", ShopAnswers::addComment);
		StubServer.cmd("business.shop.collection.add", r -> {
			if (shop(r.p("shopid")) == null)
				return StubServer.responseMsg(1, "商户不存在");
			collections.computeIfAbsent(user(r), k -> new LinkedHashSet<String>()).add(r.p("shopid"));
			return StubServer.responseMsg(0, "收藏成功");
		});
		StubServer.cmd("business.shop.collection.remove", r -> {
			Set<String> c = collections.get(user(r));
			return c != null && c.remove(r.p("shopid")) ? StubServer.responseMsg(0, "已取消收藏") : StubServer.responseMsg(1, "未收藏该商户");
		});
		StubServer.cmd("business.shop.collection.category", r -> {
			Set<String> names = new LinkedHashSet<String>();
			for (JSONObject s : collected(r))
				names.add(s.getString("category2"));
			return new JSONArray(names).toString();
		});
		StubServer.cmd("business.shop.collection.list", r -> page(r, find(collected(r), s -> is(r, "category2", s)), "page"));
		StubServer.cmd("business.shop.feedback.add", r -> {
			if (shop(r.p("shopid")) == null)
				return StubServer.responseMsg(1, "商户不存在");
			feedback.add(sent(r));
			return StubServer.responseMsg(0, "感谢您的反馈");
		});
		StubServer.cmd("business.shop.add", ShopAnswers::addShop);
		StubServer.cmd("business.shop.image.list", r -> {
			// the client URL-encodes desc once more inside the form (ShopMgr.getRecommendMainInf)
			String desc = URLDecoder.decode(r.p("desc"), StandardCharsets.UTF_8);
			return imagePage(r, find(images, i -> is(r, "shopid", "shopId", i) && is(r, "type", i) && (desc.isEmpty()
					|| desc.equals(i.optString("desc")))));
		});
		StubServer.cmd("business.shop.image.group", r -> {
			Set<String> seen = new LinkedHashSet<String>();
			List<JSONObject> newest = new ArrayList<JSONObject>(images);
			newest.sort(Comparator.comparing((JSONObject i) -> i.optString("createTime")).reversed());
			return imagePage(r, find(newest, i -> is(r, "shopid", "shopId", i) && is(r, "type", i) && seen.add(i.optString("desc"))));
		});
		StubServer.cmd("business.shop.image.upload", ShopAnswers::addImage);
		String upload = HomeAnswers.superConfig.getString("uploadUrl").replaceFirst("^http://", "");
		StubServer.path(upload, ShopAnswers::upload);
		StubServer.path("res.wcity.example/shop/*", r -> {
			String name = r.path.substring(r.path.lastIndexOf('/') + 1);
			if (r.path.startsWith("/shop/upload/"))
				return uploads.get(name);
			java.io.File f = StubServer.dataFile("shop/pic/" + name);
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
		StubServer.cmd("business.shop.coupon.time", r -> couponPage(r, couponsIn(r, c -> true), Comparator.comparing(c ->
				c.optString("startDate")), true));
		StubServer.cmd("business.shop.coupon.hot", r -> couponPage(r, couponsIn(r, c -> true), Comparator.comparing(c ->
				c.optInt("downloadTime")), true));
		StubServer.cmd("business.shop.coupon.search", r -> couponPage(r, couponsIn(r, c -> matches(c, r.p("searchkey"), "title",
				"content") || !find(couponShops(c), s -> matches(s, r.p("searchkey"), "name", "address", "area", "category2")).isEmpty()),
				null, false));
		StubServer.cmd("business.shop.coupon.by.region.category", r -> couponPage(r, couponsIn(r, c -> !find(couponShops(c),
				s -> is(r, "category1", s) && is(r, "category2", s) && is(r, "region", s) && is(r, "area", s)).isEmpty()), null, false));
		StubServer.cmd("business.shop.coupon.by.id", r -> {
			JSONObject c = coupon(r.p("couponid"));
			return c == null ? StubServer.responseMsg(1, "优惠不存在") : new JSONObject().put("BusinessShopCoupon", detail(c)).toString();
		});
		StubServer.cmd("business.coupon.generate", ShopAnswers::generate);
		StubServer.cmd("business.coupon.by.user", r -> StubServer.wrapped("BCTicket", find(tickets, t -> t.optString("mobile")
				.equals(r.p("mobilenum")))).toString());
		StubServer.cmd("business.coupon.by.user.detail", r -> {
			JSONObject t = ticket(r);
			if (t == null)
				return StubServer.responseMsg(1, "优惠券不存在");
			JSONObject d = detail(coupon(t.getString("couponId")));
			for (Object k : list(t.names()))
				d.put((String) k, t.get((String) k));
			return new JSONObject().put("BusinessShopCoupon", d).toString();
		});
		StubServer.cmd("business.coupon.status.update", r -> {
			JSONObject t = ticket(r);
			if (t == null)
				return StubServer.responseMsg(1, "优惠券不存在");
			if (!"0".equals(t.getString("status")))
				return StubServer.responseMsg(2, "该优惠券已使用或已作废");
			t.put("status", r.p("couponstatus"));
			return StubServer.responseMsg(0, "使用成功");
		});
	}

	private static void load(String name, List<JSONObject> into) throws Exception {
		into.addAll(list(new JSONArray(StubServer.text("shop/" + name + ".json"))));
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> list(JSONArray a) {
		List<T> out = new ArrayList<T>();
		for (int i = 0; a != null && i < a.length(); i++)
			out.add((T) a.opt(i));
		return out;
	}

	static <T> List<T> find(List<T> from, Predicate<T> p) {
		List<T> out = new ArrayList<T>();
		for (T o : from)
			if (p.test(o))
				out.add(o);
		return out;
	}

	/** The request's filter is empty ("所有地区" for a region) or equals the item's field. */
	static boolean is(StubServer.Req r, String param, JSONObject o) {
		return is(r, param, param, o);
	}

	static boolean is(StubServer.Req r, String param, String field, JSONObject o) {
		String v = r.p(param);
		return v.isEmpty() || v.equals("所有地区") || v.equals(o.optString(field));
	}

	static boolean matches(JSONObject o, String key, String... fields) {
		for (String f : fields)
			if (!key.isEmpty() && o.optString(f).contains(key))
				return true;
		return false;
	}

	static String user(StubServer.Req r) {
		return r.p("mobilenum").isEmpty() ? "device:" + r.p("deviceid") : r.p("mobilenum");
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The form fields the client sent, without the protocol's own. */
	static JSONObject sent(StubServer.Req r) throws Exception {
		JSONObject o = new JSONObject();
		for (Map.Entry<String, String> e : r.params.entrySet())
			if (!e.getKey().matches("cmd|token|productid|deviceid"))
				o.put(e.getKey(), e.getValue());
		return o;
	}

	static JSONObject shop(String id) {
		List<JSONObject> s = find(shops, x -> x.optString("id").equals(id));
		return s.isEmpty() ? null : s.get(0);
	}

	static List<JSONObject> inCity(String city) {
		return find(shops, s -> s.optString("citycode").equals(city));
	}

	static List<JSONObject> collected(StubServer.Req r) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (String id : collections.getOrDefault(user(r), new LinkedHashSet<String>()))
			if (shop(id) != null)
				out.add(shop(id));
		return out;
	}

	/** One page (0 = first) of the list, `size` a page, as [{"BusinessShopInfo":{...}}]. */
	static String page(StubServer.Req r, List<JSONObject> all, String pageParam) throws Exception {
		int size = Math.max(1, parse(r.p("size"), 20)), from = parse(r.p(pageParam), 0) * size;
		return StubServer.wrapped("BusinessShopInfo", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))
				.toString();
	}

	static int parse(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	/** The city's shops that pass, sorted by the order field ("star_level" is starLevel) when one is given. */
	static String shopPage(StubServer.Req r, Predicate<JSONObject> p, String orderField, String sequence) throws Exception {
		List<JSONObject> all = find(inCity(r.p("citycode")), p);
		if (orderField != null && !orderField.isEmpty()) {
			String f = orderField.equals("star_level") ? "starLevel" : orderField.equals("avg_price") ? "avgPrice" : orderField;
			Comparator<JSONObject> c = Comparator.comparingDouble(s -> s.optDouble(f, 0));
			all.sort("asc".equals(sequence) ? c : c.reversed());
		}
		return page(r, all, "page");
	}

	private static Object areas(StubServer.Req r) throws Exception {
		JSONObject city = regions.optJSONObject(r.p("citycode"));
		JSONArray out = new JSONArray();
		if (city != null)
			for (Object region : list(city.names()))
				if (is(r, "region", new JSONObject().put("region", region)))
					for (Object a : list(city.getJSONArray((String) region)))
						out.put(a);
		return out.toString();
	}

	static List<JSONObject> chartList(String category) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = charts.optJSONArray(category);
		for (int i = 0; a != null && i < a.length(); i++)
			out.add(new JSONObject().put("id", category + i).put("index", "" + (i + 1)).put("chartName", a.getJSONArray(i).getString(0))
					.put("chartType", category).put("orderField", a.getJSONArray(i).getString(1))
					.put("orderSequence", a.getJSONArray(i).getString(2)).put("pageNumber", "1").put("pageSize", "20"));
		return out;
	}

	private static Object charts(StubServer.Req r) throws Exception {
		List<JSONObject> out = chartList(r.p("charttype"));
		for (JSONObject c : out)
			c.put("cityCode", r.p("citycode"));
		return StubServer.wrapped("BusinessShopChart", out).toString();
	}

	/** Shops within `distance` metres of latitude/longitude, nearest first, each with its distance. */
	private static Object byDistance(StubServer.Req r) throws Exception {
		double lat = Double.parseDouble(r.p("latitude")), lng = Double.parseDouble(r.p("longitude"));
		List<JSONObject> near = new ArrayList<JSONObject>();
		for (JSONObject s : find(inCity(r.p("citycode")), s -> is(r, "category1", s) && (r.p("searchkey").isEmpty()
				|| matches(s, r.p("searchkey"), "name", "address", "keyWord", "category2")))) {
			double la = s.optDouble("latitude", 0), lo = s.optDouble("longitude", 0);
			double dy = Math.toRadians(la - lat) * 6371000, dx = Math.toRadians(lo - lng) * 6371000 * Math.cos(Math.toRadians(lat));
			long d = Math.round(Math.sqrt(dx * dx + dy * dy));
			if (la != 0 && d <= parse(r.p("distance"), 0))
				near.add(new JSONObject(s.toString()).put("distance", "" + d));
		}
		near.sort(Comparator.comparingLong(s -> Long.parseLong(s.optString("distance"))));
		return page(r, near, "page");
	}

	/** The shop with the first coupon that names it; isCollection is told only for a shop this user collected. */
	private static Object byId(StubServer.Req r) throws Exception {
		JSONObject s = shop(r.p("shopid"));
		if (s == null)
			return StubServer.responseMsg(1, "商户不存在");
		JSONObject out = new JSONObject(s.toString());
		for (JSONObject c : coupons)
			if (!out.has("couponId") && c.getJSONArray("shops").toString().contains("\"" + s.getString("id") + "\""))
				out.put("couponId", "" + c.getInt("id")).put("couponTitle", c.getString("title"));
		if (collections.getOrDefault(user(r), new LinkedHashSet<String>()).contains(s.getString("id")))
			out.put("isCollection", "true");
		return new JSONObject().put("BusinessShopInfo", out).toString();
	}

	static String masked(String user) {
		return user.length() == 11 ? user.substring(0, 3) + "****" + user.substring(7) : user;
	}

	private static Object addComment(StubServer.Req r) throws Exception {
		if (shop(r.p("shopid")) == null || r.p("comtinfo").trim().isEmpty() || r.p("comtuser").isEmpty())
			return StubServer.responseMsg(1, "评论内容不完整");
		comments.add(0, new JSONObject().put("shopId", r.p("shopid")).put("comment", r.p("comtinfo")).put("starLevel", r.p("comtlevel"))
				.put("avgPrice", r.p("comtprice")).put("score1", r.p("comtscore1")).put("score2", r.p("comtscore2"))
				.put("score3", r.p("comtscore3")).put("createUser", r.p("comtuser")).put("nickName", masked(r.p("comtuser")))
				.put("createTime", now()));
		return StubServer.responseMsg(0, "评论成功");
	}

	private static Object addShop(StubServer.Req r) throws Exception {
		for (String f : new String[] { "name", "address", "area", "category1", "category2", "citycode" })
			if (r.p(f).trim().isEmpty())
				return StubServer.responseMsg(1, "商户信息不完整");
		JSONObject city = HomeAnswers.city(r.p("citycode"), "");
		int id = 0;
		for (JSONObject s : shops)
			id = Math.max(id, parse(s.getString("id"), 0));
		shops.add(new JSONObject().put("id", "" + (id + 1)).put("citycode", r.p("citycode"))
				.put("cityName", city == null ? "" : city.getString("cityName")).put("name", r.p("name")).put("address", r.p("address"))
				.put("area", r.p("area")).put("region", r.p("region")).put("category1", r.p("category1")).put("category2", r.p("category2"))
				.put("phone", r.p("phone")).put("avgPrice", r.p("avgprice")).put("starLevel", r.p("starlevel")).put("score1", r.p("score1"))
				.put("score2", r.p("score2")).put("score3", r.p("score3")).put("desc", r.p("description"))
				.put("transportation", r.p("transportation")).put("keyWord", r.p("area") + " " + r.p("category2"))
				.put("latitude", r.p("latitude")).put("longitude", r.p("longitude")).put("createUser", user(r)));
		return StubServer.responseMsg(0, "添加成功，等待审核");
	}

	/** pageNumber counts from 1; without one, every picture. */
	static String imagePage(StubServer.Req r, List<JSONObject> all) throws Exception {
		all.sort(Comparator.comparing((JSONObject i) -> i.optString("createTime")).reversed());
		int size = parse(r.p("pageSize"), all.size() + 1), from = (parse(r.p("pageNumber"), 1) - 1) * size;
		return StubServer.wrapped("BusinessShopImage", all.subList(Math.max(0, Math.min(from, all.size())),
				Math.max(0, Math.min(from + size, all.size())))).toString();
	}

	/** The picture's record after its upload: the uploaded file must be there. */
	private static Object addImage(StubServer.Req r) throws Exception {
		if (shop(r.p("shopid")) == null || !uploads.containsKey(r.p("filename")))
			return StubServer.responseMsg(1, "图片上传失败，请重试");
		images.add(new JSONObject().put("id", "" + (images.size() + 1)).put("shopId", r.p("shopid")).put("userId", r.p("userid"))
				.put("desc", r.p("description")).put("imgUrl", PIC + "upload/" + r.p("filename")).put("createTime", now())
				.put("type", r.p("type")).put("nickName", masked(r.p("userid"))).put("price", r.p("price")).put("score", r.p("score")));
		return StubServer.responseMsg(0, "上传成功");
	}

	/** The upload server: a login for the upload key (the device logged in), then the multipart picture ("0" when kept). */
	private static Object upload(StubServer.Req r) throws Exception {
		if (!r.files.isEmpty()) {
			String head = new String(r.body, StandardCharsets.ISO_8859_1);
			String name = head.replaceFirst("(?s).*filename=\"([^\"]*)\".*", "$1");
			byte[] img = r.files.values().iterator().next();
			if (name.equals(head) || img.length == 0)
				return "1";
			uploads.put(name, img);
			return "0";
		}
		if (!"user.login".equals(r.p("cmd")) || !"business_image".equals(r.p("upload.config.key")))
			return StubServer.responseMsg(1, "参数错误");
		return AccountAnswers.sessions.containsKey(r.p("deviceid")) ? StubServer.responseMsg(0, "ok") : StubServer.responseMsg(1, "请先登录");
	}

	static JSONObject coupon(String id) {
		List<JSONObject> c = find(coupons, x -> ("" + x.optInt("id")).equals(id));
		return c.isEmpty() ? null : c.get(0);
	}

	static List<JSONObject> couponShops(JSONObject c) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray ids = c.optJSONArray("shops");
		for (int i = 0; i < ids.length(); i++)
			if (shop(ids.optString(i)) != null)
				out.add(shop(ids.optString(i)));
		return out;
	}

	/** The city's coupons (the city of their shops) that pass. */
	static List<JSONObject> couponsIn(StubServer.Req r, Predicate<JSONObject> p) {
		return find(coupons, c -> !find(couponShops(c), s -> s.optString("citycode").equals(r.p("citycode"))).isEmpty() && p.test(c));
	}

	static String couponPage(StubServer.Req r, List<JSONObject> all, Comparator<JSONObject> order, boolean reversed) throws Exception {
		if (order != null)
			all.sort(reversed ? order.reversed() : order);
		int size = Math.max(1, parse(r.p("size"), 20)), from = parse(r.p("page"), 0) * size;
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))
			out.add(new JSONObject().put("id", c.getInt("id")).put("title", c.getString("title")).put("imgUrl", c.getString("imgUrl"))
					.put("startDate", c.getString("startDate")).put("endDate", c.getString("endDate"))
					.put("downloadTime", "" + c.getInt("downloadTime")).put("type", c.getInt("type"))
					.put("totalNumber", c.getLong("totalNumber")));
		return StubServer.wrapped("BusinessShopCoupon", out).toString();
	}

	static JSONObject detail(JSONObject c) throws Exception {
		List<JSONObject> shopsOut = new ArrayList<JSONObject>();
		for (JSONObject s : couponShops(c))
			shopsOut.add(new JSONObject().put("id", s.get("id")).put("name", s.get("name")).put("starLevel", s.get("starLevel"))
					.put("address", s.get("address")).put("avgPrice", s.get("avgPrice")).put("keyWord", s.get("keyWord")));
		return new JSONObject().put("couponId", c.getInt("id")).put("title", c.getString("title")).put("content", c.getString("content"))
				.put("attachment", c.getString("attachment")).put("imgUrl", c.getString("imgUrl")).put("startDate", c.getString("startDate"))
				.put("endDate", c.getString("endDate")).put("downloadTime", "" + c.getInt("downloadTime"))
				.put("totalNumber", c.getLong("totalNumber")).put("shops", StubServer.wrapped("BusinessShopInfo", shopsOut));
	}

	/** The number's ticket of the coupon with that key. */
	static JSONObject ticket(StubServer.Req r) {
		List<JSONObject> t = find(tickets, x -> x.optString("couponKey").equals(r.p("couponkey"))
				&& x.optString("couponId").equals(r.p("couponid")) && x.optString("mobile").equals(r.p("mobilenum")));
		return t.isEmpty() ? null : t.get(0);
	}

	/** A ticket of the coupon for the number; a coupon with a total runs out. */
	private static synchronized Object generate(StubServer.Req r) throws Exception {
		JSONObject c = coupon(r.p("couponid"));
		String mobile = r.p("mobilenum");
		if (c == null || mobile.isEmpty())
			return StubServer.responseMsg(1, "下载失败");
		if (!find(tickets, t -> t.optString("mobile").equals(mobile) && t.optString("couponId").equals(r.p("couponid"))
				&& t.optString("status").equals("0")).isEmpty())
			return StubServer.responseMsg(2, "您已下载过该优惠券");
		if (c.getLong("totalNumber") > 0 && c.getInt("downloadTime") >= c.getLong("totalNumber"))
			return StubServer.responseMsg(3, "该优惠券已被领完");
		c.put("downloadTime", c.getInt("downloadTime") + 1);
		List<JSONObject> s = couponShops(c);
		tickets.add(new JSONObject().put("couponId", r.p("couponid")).put("couponKey", String.format("%08d", 20120000 + tickets.size() * 7 + 1))
				.put("status", "0").put("mobile", mobile).put("createTime", now()).put("endTime", c.getString("endDate"))
				.put("name", s.isEmpty() ? "" : s.get(0).getString("name")).put("title", c.getString("title"))
				.put("content", c.getString("content")));
		return StubServer.responseMsg(0, "下载成功，请在“我的优惠”中查看");
	}
}
