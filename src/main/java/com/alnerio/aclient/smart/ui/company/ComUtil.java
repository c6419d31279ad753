/*
 * Fetches city, category, company, product and search data from an HTTP JSON service and parses it
 * into CityItem, CateItem, ComItem and ProductItem objects. Each query has a blocking form that
 * builds a URL, calls getDatabyHttp and parses the text. Each also has a callback form that runs
 * the blocking form on a new thread and posts the result back through a Handler. The cities field
 * is the only shared state: setCitiesData fills it, and getCityItems and getCityFromCitylist read
 * it. Errors are swallowed, so callers get null, an empty or partial list, or an unchanged item.
 */
package com.alnerio.aclient.smart.ui.company;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.util.DataReadyCallback;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ComUtil {

	/**
	 * Filled by setCitiesData() and read by getCityItems and getCityFromCitylist. It stays empty
	 * until a load succeeds, and each load refills this same list object.
	 */
	List<CityItem> cities = new ArrayList<CityItem>();

	/**
	 * The no-argument Handler binds to the Looper of the thread calling this method, so dCallback
	 * runs on that thread, and a caller without a Looper makes the Handler constructor throw. The
	 * cities list itself, not a copy, is what the callback receives.
	 */
	public void setCitiesData(final DataReadyCallback dCallback) {

		// 步骤1：创建一个Handler对象
		final Handler handler = new Handler() {
			// 步骤3:创建Handler 复写handleMessage（）方法，处理分线程分发的消息
			@Override
			public void handleMessage(Message msg) {

				dCallback.dataReady((List) msg.obj);
			}
		};
		// 2新建子线程
		new Thread() {

			@Override
			public void run() {

				// Runs to completion before the message is sent, so the callback sees the list as
				// this load left it.
				setCitiesData();

				// 4.创建消息，发送给handler，发到主线程
				handler.sendMessage(Message.obtain(handler, 0, cities));
			}
		}.start();

	}

	/**
	 * Performs network I/O on the calling thread, so on Android it belongs on a worker thread, as
	 * the callback form arranges.
	 */
	public void setCitiesData() {

		try {
			String src = getDatabyHttp("http://api.citydir.example/v1/city.action?act=getlist&id=10892");
			if (!TextUtils.isEmpty(src)) {
				// The list is cleared only after a non-empty response parses as an array, so a failed
				// request keeps the previous cities. A parse error midway leaves a partial list.
				JSONArray ja = new JSONArray(new JSONTokener(src));
				cities.clear();
				int len = ja.length();
				for (int i = 0; i < len; i++) {

					JSONObject jo = ja.getJSONObject(i);
					CityItem cItem = new CityItem();
					// A missing or null id, name or spell leaves that CityItem field unset, but
					// the city is still added.
					if (!jo.isNull("id"))
						cItem.setId(jo.getLong("id"));
					if (!jo.isNull("name"))
						cItem.setName(jo.getString("name"));
					if (!jo.isNull("spell"))
						cItem.setSpell(jo.getString("spell"));
					cities.add(cItem);
				}
			}
		} catch (Exception e) {

		}

	}

	public List<CityItem> getCityItems() {
		return cities;
	}

	/**
	 * Returns the first city whose name contains cityname as a substring, so "Hang" matches a city
	 * named "Hangzhou". Returns null when the list is empty or nothing matches.
	 */
	public CityItem getCityFromCitylist(String cityname) {
		if (cities.isEmpty())
			return null;
		for (CityItem cItem : cities) {
			// An entry whose name was never set has a null name and is skipped.
			if (cItem.getName() != null && cItem.getName().contains(cityname))
				return cItem;
		}
		return null;
	}

	/**
	 * Callback form of getCityCate(long, long), threaded like setCitiesData(DataReadyCallback).
	 * The list handed on may be null when the request fails.
	 */
	public void getCityCate(final long id, final long cityid,
			final DataReadyCallback dCallback) {

		// 步骤1：创建一个Handler对象
		final Handler handler = new Handler() {
			// 步骤3:创建Handler 复写handleMessage（）方法，处理分线程分发的消息
			@Override
			public void handleMessage(Message msg) {

				dCallback.dataReady((List) msg.obj);
			}
		};
		// 2新建子线程
		new Thread() {

			@Override
			public void run() {

				List<CateItem> ret = getCityCate(id, cityid);

				// 4.创建消息，发送给handler，发到主线程
				handler.sendMessage(Message.obtain(handler, 0, ret));
			}
		}.start();
	}

	/**
	 * Returns null for an empty response, an empty list when the text is not a JSON array, and the
	 * entries parsed so far when a later entry fails.
	 */
	public List<CateItem> getCityCate(final long id, final long cityid) {

		// The placeholders are replaced textually, so id 5 and cityid 12 end the URL with
		// &id=5&cityid=12.
		String url = "http://api.citydir.example/v1/cate.action?act=getlist&type=id&id=#ID#&cityid=#CITYID#"
				.replace("#ID#", String.valueOf(id)).replace("#CITYID#",
						String.valueOf(cityid));

		String jsonSrc = getDatabyHttp(url);
		List<CateItem> caItems = null;

		if (!TextUtils.isEmpty(jsonSrc)) {
			try {

				// The list is created before parsing, so malformed but non-empty text yields an
				// empty list rather than null.
				caItems = new ArrayList<CateItem>();
				JSONArray ja = new JSONArray(new JSONTokener(jsonSrc));
				int len = ja.length();
				for (int i = 0; i < len; i++) {

					JSONObject jo = ja.getJSONObject(i);
					CateItem cItem = new CateItem();
					if (!jo.isNull("id")) {
						cItem.setId(jo.getLong("id"));
						// Entries with an id but no name are dropped here; entries without an id
						// are dropped by the enclosing check.
						if (!jo.isNull("name"))
							cItem.setName(jo.getString("name"));
						else
							continue;
						if (!jo.isNull("spell"))
							cItem.setSpell(jo.getString("spell"));
						if (!jo.isNull("ico"))
							cItem.setIco(jo.getString("ico"));
						if (!jo.isNull("cityname"))
							cItem.setCityname(jo.getString("cityname"));
						caItems.add(cItem);
					}

				}

			} catch (Exception e) {

			}
		}

		return caItems;
	}

	/**
	 * Callback form of getComsList, threaded like setCitiesData(DataReadyCallback).
	 */
	public void getComsList(final long cateid, final long cityid,
			final int type, final int pageindex,
			final DataReadyCallback dCallback) {

		// 步骤1：创建一个Handler对象
		final Handler handler = new Handler() {
			// 步骤3:创建Handler 复写handleMessage（）方法，处理分线程分发的消息
			@Override
			public void handleMessage(Message msg) {

				dCallback.dataReady((List) msg.obj);
			}
		};
		// 2新建子线程
		new Thread() {

			@Override
			public void run() {

				List<ComItem> ret = getComsList(cateid, cityid, type,
						pageindex);

				// 4.创建消息，发送给handler，发到主线程
				handler.sendMessage(Message.obtain(handler, 0, ret));
			}
		}.start();
	}

	/**
	 * type 0 lists companies of cateid 10 per page, type 1 the city's hot companies 30 per page,
	 * and type 2 its new ones 10 per page; cateid is ignored for types 1 and 2. Any other type
	 * leaves url empty, getDatabyHttp then returns an empty string, and the method returns null.
	 */
	public List<ComItem> getComsList(final long cateid, final long cityid,
			final int type, final int pageindex) {

		String url = "";
		if (type == 0)
			url = "http://api.citydir.example/v1/company.action?act=getlist&cateid="
					+ cateid + "&cityid=" + cityid + "&pageindex=" + pageindex
					+ "&pagesize=10";
		else if (type == 1)
			url = "http://api.citydir.example/v1/company.action?act=getlist&type=hot&cateid=0&cityid="
					+ cityid + "&pageindex=" + pageindex + "&pagesize=30";
		else if (type == 2)
			url = "http://api.citydir.example/v1/company.action?act=getlist&type=new&cateid=0&cityid="
					+ cityid
					+ "&pageindex="
					+ pageindex
					+ "&pagesize=10";
		String jsonSrc = getDatabyHttp(url);
		List<ComItem> caItems = null;

		if (!TextUtils.isEmpty(jsonSrc)) {
			try {

				// Created before parsing, so malformed text gives an empty list, not null.
				caItems = new ArrayList<ComItem>();
				JSONArray ja = new JSONArray(new JSONTokener(jsonSrc));
				int len = ja.length();
				for (int i = 0; i < len; i++) {

					JSONObject jo = ja.getJSONObject(i);
					ComItem cItem = new ComItem();
					// Every item carries the listing type that produced it: 0 to 2 here and 3 for
					// search results.
					cItem.setTag(type);
					// Items lacking companyid or companyname are skipped; all other fields are
					// optional.
					if (!jo.isNull("companyid")) {
						cItem.setId(jo.getLong("companyid"));

					} else
						continue;
					if (!jo.isNull("companyname")) {
						cItem.setName(jo.getString("companyname"));
					} else
						continue;
					if (!jo.isNull("address"))
						cItem.setAddr(jo.getString("address"));
					if (!jo.isNull("telephone"))
						cItem.setTel(jo.getString("telephone"));
					if (!jo.isNull("icbusiness"))
						cItem.setIcbusiness(jo.getString("icbusiness"));
					if (!jo.isNull("info"))
						cItem.setInfo(jo.getString("info"));
					if (!jo.isNull("city"))
						cItem.setCity(jo.getString("city"));
					if (!jo.isNull("homepage")) {
						String homepage = jo.getString("homepage");
						if (homepage.contains("#")) {
							// Drops the '#' and what follows: "abc/#x" becomes "abc/".
							homepage = homepage.substring(0,
									homepage.indexOf("#"));
						}
						cItem.setHomepage(homepage);
					}

					if (!jo.isNull("websiteurl"))
						cItem.setWebaddr(jo.getString("websiteurl"));
					if (!jo.isNull("area"))
						cItem.setArea(jo.getString("area"));
					if (!jo.isNull("mapx"))
						cItem.setMapx(jo.getString("mapx"));
					if (!jo.isNull("mapy"))
						cItem.setMapy(jo.getString("mapy"));
					if (!jo.isNull("province"))
						cItem.setProvince(jo.getString("province"));
					caItems.add(cItem);

				}

			} catch (Exception e) {

			}
		}

		return caItems;
	}

	/**
	 * Callback form of getComSearch, threaded like setCitiesData(DataReadyCallback).
	 */
	public void getComSearch(final String key, final long cityid,
			final int pageindex, final DataReadyCallback dCallback) {

		// 步骤1：创建一个Handler对象
		final Handler handler = new Handler() {
			// 步骤3:创建Handler 复写handleMessage（）方法，处理分线程分发的消息
			@Override
			public void handleMessage(Message msg) {

				dCallback.dataReady((List) msg.obj);
			}
		};
		// 2新建子线程
		new Thread() {

			@Override
			public void run() {

				List<ComItem> ret = getComSearch(key, cityid, pageindex);

				// 4.创建消息，发送给handler，发到主线程
				handler.sendMessage(Message.obtain(handler, 0, ret));
			}
		}.start();
	}

	/**
	 * Expects a JSON object whose "listCompany" array holds the companies. Returns null when the
	 * response is empty, is not an object, or lacks listCompany.
	 */
	public List<ComItem> getComSearch(final String key, final long cityid,
			final int pageindex) {

		String url = null;
		try {

			// The key is URL-encoded as UTF-8, so "a b" becomes "a+b". If encoding throws, for
			// example on a null key, url stays null, getDatabyHttp returns an empty string, and
			// the result is null.
			url = "http://api.citydir.example/v1/search?keyword="
					+ URLEncoder.encode(key, "UTF-8") + "&cityid=" + cityid
					+ "&pageindex=" + pageindex + "&pagesize=10";
		} catch (Exception e) {

		}
		String jsonSrc = getDatabyHttp(url);
		List<ComItem> caItems = null;

		if (!TextUtils.isEmpty(jsonSrc)) {
			try {
				JSONObject obj = new JSONObject(new JSONTokener(jsonSrc));
				if (!obj.isNull("listCompany")) {
					caItems = new ArrayList<ComItem>();
					JSONArray ja = obj.getJSONArray("listCompany");
					int len = ja.length();
					for (int i = 0; i < len; i++) {

						JSONObject jo = ja.getJSONObject(i);
						ComItem cItem = new ComItem();
						// Tag 3 separates search results from getComsList's types 0 to 2.
						cItem.setTag(3);
						if (!jo.isNull("companyid")) {
							cItem.setId(jo.getLong("companyid"));

						} else
							continue;
						if (!jo.isNull("companyname")) {
							cItem.setName(jo.getString("companyname"));
						} else
							continue;
						if (!jo.isNull("address"))
							cItem.setAddr(jo.getString("address"));
						if (!jo.isNull("telephone"))
							cItem.setTel(jo.getString("telephone"));
						if (!jo.isNull("icbusiness"))
							cItem.setIcbusiness(jo.getString("icbusiness"));
						if (!jo.isNull("info"))
							cItem.setInfo(jo.getString("info"));
						if (!jo.isNull("city"))
							cItem.setCity(jo.getString("city"));
						if (!jo.isNull("homepage")) {
							String homepage = jo.getString("homepage");
							if (homepage.contains("#")) {
								// Same trimming as in getComsList: "abc/#x" becomes "abc/".
								homepage = homepage.substring(0,
										homepage.indexOf("#"));
							}
							cItem.setHomepage(homepage);
						}

						if (!jo.isNull("websiteurl"))
							cItem.setWebaddr(jo.getString("websiteurl"));
						if (!jo.isNull("area"))
							cItem.setArea(jo.getString("area"));
						if (!jo.isNull("mapx"))
							cItem.setMapx(jo.getString("mapx"));
						if (!jo.isNull("mapy"))
							cItem.setMapy(jo.getString("mapy"));
						if (!jo.isNull("province"))
							cItem.setProvince(jo.getString("province"));
						caItems.add(cItem);

					}
				}
			} catch (Exception e) {

			}
		}

		return caItems;
	}

	/**
	 * Callback form of getComInfo. The single result, possibly null, is wrapped in a one-element
	 * list so dCallback receives a List like the other queries.
	 */
	public void getComInfo(final ComItem org, final DataReadyCallback dCallback) {

		// 步骤1：创建一个Handler对象
		final Handler handler = new Handler() {
			// 步骤3:创建Handler 复写handleMessage（）方法，处理分线程分发的消息
			@Override
			public void handleMessage(Message msg) {

				dCallback.dataReady((List) msg.obj);
			}
		};
		// 2新建子线程
		new Thread() {

			@Override
			public void run() {

				ComItem ret = getComInfo(org);

				// 4.创建消息，发送给handler，发到主线程
				handler.sendMessage(Message.obtain(handler, 0,
						Collections.singletonList(ret)));
			}
		}.start();
	}

	/**
	 * Writes details onto the passed item itself and returns that same object. Only fields present
	 * and non-null in the response are overwritten, so an empty or failed response returns org
	 * unchanged.
	 */
	public ComItem getComInfo(final ComItem org) {

		if (org == null)
			return null;
		ComItem cItem = org;

		// The request uses the id already on org; id 42 ends the URL with &id=42.
		String url = "http://api.citydir.example/v1/company.action?act=getmodel&type=company&id=#COMID#"
				.replace("#COMID#", String.valueOf(cItem.getId()));
		String jsonSrc = getDatabyHttp(url);

		if (!TextUtils.isEmpty(jsonSrc)) {
			try {

				JSONObject jo = new JSONObject(new JSONTokener(jsonSrc));

				if (!jo.isNull("companyid")) {
					cItem.setId(jo.getLong("companyid"));

				}
				if (!jo.isNull("companyname")) {
					cItem.setName(jo.getString("companyname"));
				}

				if (!jo.isNull("address"))
					cItem.setAddr(jo.getString("address"));
				if (!jo.isNull("telephone"))
					cItem.setTel(jo.getString("telephone"));
				if (!jo.isNull("icbusiness"))
					cItem.setIcbusiness(jo.getString("icbusiness"));
				if (!jo.isNull("info"))
					cItem.setInfo(jo.getString("info"));
				if (!jo.isNull("city"))
					cItem.setCity(jo.getString("city"));
				if (!jo.isNull("homepage")) {
					String homepage = jo.getString("homepage");
					if (homepage.contains("#")) {
						homepage = homepage.substring(0, homepage.indexOf("#"));
					}
					cItem.setHomepage(homepage);

				}

				if (!jo.isNull("websiteurl"))
					cItem.setWebaddr(jo.getString("websiteurl"));
				if (!jo.isNull("area"))
					cItem.setArea(jo.getString("area"));
				if (!jo.isNull("mapx"))
					cItem.setMapx(jo.getString("mapx"));
				if (!jo.isNull("mapy"))
					cItem.setMapy(jo.getString("mapy"));
				if (!jo.isNull("province"))
					cItem.setProvince(jo.getString("province"));

				// When the service gives no coordinates, a geocoding request runs on the same
				// thread, so one call can make two network round trips.
				if (TextUtils.isEmpty(cItem.getMapx())
						|| TextUtils.isEmpty(cItem.getMapy()))
					getPointByAddress(cItem);

			} catch (Exception e) {

			}

		}

		return cItem;
	}

	/**
	 * Callback form of getPointByAddress. It updates item in place and sends it back wrapped in a
	 * one-element list.
	 */
	public void getPointByAddress(final ComItem item,
			final DataReadyCallback dCallback) {

		// 步骤1：创建一个Handler对象
		final Handler handler = new Handler() {
			// 步骤3:创建Handler 复写handleMessage（）方法，处理分线程分发的消息
			@Override
			public void handleMessage(Message msg) {

				dCallback.dataReady((List) msg.obj);
			}
		};
		// 2新建子线程
		new Thread() {

			@Override
			public void run() {

				getPointByAddress(item);

				// 4.创建消息，发送给handler，发到主线程
				handler.sendMessage(Message.obtain(handler, 0,
						Collections.singletonList(item)));
			}
		}.start();
	}

	/**
	 * Geocodes the item's address and writes latitude into mapx and longitude into mapy of the
	 * item itself. Results are scanned in order, and the first whose formatted address contains
	 * either the area or the city and that has lat and lng is used. An earlier city match wins
	 * over a later area match. Any exception, such as a null address, area or city, leaves item as
	 * it was.
	 */
	public ComItem getPointByAddress(final ComItem item) {

		ComItem ret = item;
		try {
			String src = getDatabyHttp("http://maps.googleapis.com/maps/api/geocode/json?address="
					+ URLEncoder.encode(item.getAddr(), "UTF-8")
					+ "&sensor=true&language=zh-CN");
			if (!TextUtils.isEmpty(src)) {
				JSONObject jo = new JSONObject(new JSONTokener(src));
				// Any status other than "OK" leaves the coordinates untouched.
				if (!jo.isNull("status")
						&& jo.getString("status").equals("OK")) {
					JSONArray ja = jo.getJSONArray("results");
					int len = ja.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = (JSONObject) ja.get(i);
						if (!object.isNull("formatted_address")) {
							String formataddr = object
									.getString("formatted_address");
							if (formataddr.contains(item.getArea())) {
								if (!object.isNull("geometry")) {
									JSONObject ob1 = object.getJSONObject(
											"geometry").getJSONObject(
											"location");
									if (!ob1.isNull("lat")
											&& !ob1.isNull("lng")) {
										ret.setMapx(ob1.getString("lat"));
										ret.setMapy(ob1.getString("lng"));
										// Stopping here keeps the first match; later results would
										// otherwise overwrite the coordinates.
										break;
									}

								}
							} else if (formataddr.contains(item.getCity())) {
								if (!object.isNull("geometry")) {
									JSONObject ob1 = object.getJSONObject(
											"geometry").getJSONObject(
											"location");
									if (!ob1.isNull("lat")
											&& !ob1.isNull("lng")) {
										ret.setMapx(ob1.getString("lat"));
										ret.setMapy(ob1.getString("lng"));
										break;
									}

								}
							}
						}
					}
				}
			}
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Callback form of getProducts; the list handed on may be null.
	 */
	public void getProducts(final long comid, final int pageindex,
			final DataReadyCallback dCallback) {

		// 步骤1：创建一个Handler对象
		final Handler handler = new Handler() {
			// 步骤3:创建Handler 复写handleMessage（）方法，处理分线程分发的消息
			@Override
			public void handleMessage(Message msg) {

				dCallback.dataReady((List) msg.obj);
			}
		};
		// 2新建子线程
		new Thread() {

			@Override
			public void run() {

				// 4.创建消息，发送给handler，发到主线程
				handler.sendMessage(Message.obtain(handler, 0, getProducts(
						comid, pageindex)));
			}
		}.start();
	}

	/**
	 * Fetches one page of 10 products for a company. Returns null for an empty response and an
	 * empty list when parsing fails at the start. Entries need "producid" and "productname";
	 * summary, content, price and discountprice are optional strings.
	 */
	public List<ProductItem> getProducts(final long comid, final int pageindex) {

		List<ProductItem> pItems = null;

		String url = "http://api.citydir.example/v1/product.action?act=getlist&type=company&id="
				+ comid + "&pageindex=" + pageindex + "&pagesize=10";
		String jsonSrc = getDatabyHttp(url);
		try {
			if (!TextUtils.isEmpty(jsonSrc)) {
				pItems = new ArrayList<ProductItem>();
				JSONArray ja = new JSONArray(new JSONTokener(jsonSrc));
				int len = ja.length();
				for (int i = 0; i < len; i++) {

					JSONObject jo = ja.getJSONObject(i);
					ProductItem cItem = new ProductItem();
					if (!jo.isNull("producid")) {
						cItem.setId(jo.getLong("producid"));
						if (!jo.isNull("productname"))
							cItem.setName(jo.getString("productname"));
						else
							continue;
						if (!jo.isNull("summary"))
							cItem.setSummary(jo.getString("summary"));
						if (!jo.isNull("content"))
							cItem.setContent(jo.getString("content"));
						if (!jo.isNull("price"))
							cItem.setPrice(jo.getString("price"));
						if (!jo.isNull("discountprice"))
							cItem.setDiscountprice(jo
									.getString("discountprice"));
						pItems.add(cItem);
					}

				}
			}
		} catch (Exception e) {

		}

		return pItems;
	}

	/**
	 * Performs a blocking GET and returns the whole body. It returns an empty string for any
	 * non-200 status, bad URL or I/O error, which is how every caller detects failure through
	 * TextUtils.isEmpty.
	 */
	private String getDatabyHttp(String url) {
		String ret = "";
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			// The 5000 ms limit applies to connecting only; reading uses the connection's default
			// timeout.
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("GET");
			connection.connect();
			if (connection.getResponseCode() == 200) {
				in = connection.getInputStream();
				// InputStreamReader without a charset uses the platform default, which is UTF-8 on
				// Android.
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				StringBuffer buffer = new StringBuffer();
				String line = "";
				while ((line = reader.readLine()) != null) {
					// Line breaks are dropped while joining; the JSON parsing that follows does
					// not need them.
					buffer.append(line);
				}
				ret = buffer.toString();

			}
		} catch (Exception e) {

		} finally {
			// Close errors are ignored so that ret is still returned, and the connection is
			// released afterwards.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return ret;
	}
}
