/*
 * Wraps calls to a remote shop and coupon service in static methods. Each one builds name-value
 * pairs, usually leaving out null or blank optional values. Command.getHttpPost turns them into a
 * post for ModeUrl and a method name, NetworkUtilities.doHttpPost sends it, and a parser class or
 * inline org.json code turns the reply text into model objects. DataFactory's singleton serves as
 * a cache for regions, categories, subcategories and charts. Each async overload runs its blocking
 * twin on a new Thread and hands the result to DataReadyInterface.onDataReady through a Handler on
 * the caller's Looper. Image upload uses its own client and the static httpPost, which isLogin
 * must set before httpPostMultiPart runs.
 */
package com.alnerio.aclient.smart.shop;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.DataReadyInterface;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopMgr {

	/**
	 * Base address handed to Command.getHttpPost by every request here except isLogin. It is null
	 * until assigned elsewhere, and each method reads it at call time, so a later change affects
	 * the next call.
	 */
	public static String ModeUrl = null;
	// 是否显示 开启GPS设置 对话框
	public static boolean IS_SHOW_OPEN_GPS = true;

	// 是否开启了GPS
	public static boolean OPEN_GPS = false;
	
	
	/**
	 * City filter shared by several requests (regions, distance, charts, sorting, search,
	 * addShop). Most add it only when non-blank, but getSubcategory always sends it. The coupon
	 * methods take their own citycode parameter, which hides this field.
	 */
	public static String citycode;


	public static int COMMENTMESSAGESIZE = 20;
	
	
	/**
	 * Client used only by this class's own doHttpPost, so isLogin and httpPostMultiPart go through
	 * it instead of NetworkUtilities. Being static, one instance is shared by every caller and
	 * thread.
	 */
	private static DefaultHttpClient defaultHttpClient_up = new DefaultHttpClient();
	/**
	 * Written by isLogin and then reused by httpPostMultiPart, which adds headers and a body to
	 * the same object. Calling httpPostMultiPart before isLogin has ever run dereferences null.
	 * Most methods declare a local httpPost that hides this field.
	 */
	private static HttpPost httpPost;
	/**
	 * Read once when the class is initialized, so later changes to MaintainMgr's config are not
	 * seen here. The config must be reachable before ShopMgr is first used.
	 */
	private final static String up_image_url = MaintainMgr.getSuperConfig().getUploadUrl();
	
	/**
	 * 获取主页数据
	 */
	public static Vector<BusinessNavigate> getMainDatas() throws JSONException {
		// The result stays null unless the reply is non-null and contains '['. That substring test
		// is only a cheap hint that a JSON array is present. An object that merely contains an
		// array also passes and is handed to the parser.
		Vector<BusinessNavigate> tempMainPageInfo = null;
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.navigate", null);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		// Appending "" makes a null reply log as the text "null" instead of passing null to the
		// logger.
		LogUtil.v("business.", jsonStr + "");
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessNavigate_Json tempBusinessNavigate_Json = new BusinessNavigate_Json();
			tempMainPageInfo = tempBusinessNavigate_Json
					.getActivityInfo(jsonStr);
		}
		return tempMainPageInfo;
	}
	
	// 根据shopid类型获取推荐图片
	public static Vector<BusinessShopImage> getRecommend(String shopid,String type) throws JSONException {
		// Blank type and shopid are left out, and both are trimmed before sending. No paging
		// values are sent, unlike the other image-list calls that use the same server method name.
		Vector<BusinessShopImage> tempShopImageInfo =  null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();	
		if(type!=null&&!"".equals(type.trim()))
			nvps.add(new BasicNameValuePair("type",""+type.trim()));
		if(shopid!=null&&!"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid", shopid.trim()));		
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.image.list", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopImageJson tempBusinessShopImageJson = new BusinessShopImageJson();
			tempShopImageInfo = tempBusinessShopImageJson.geBusinessShopImage(jsonStr);
		}
		return tempShopImageInfo;
	}
	
	// 根据shopid类型获取主页推荐图片(按分类)
	public static Vector<BusinessShopImage> getRecommendMain(String shopid,String type,int page) throws JSONException{
		// Same filters as getRecommend, but this asks business.shop.image.group and always sends
		// paging. The page value is passed through unchecked, so page 2 is sent as pageNumber "2".
		Vector<BusinessShopImage> tempShopImageInfo =  null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();	
		if(type!=null&&!"".equals(type.trim()))
			nvps.add(new BasicNameValuePair("type",""+type.trim()));
		if(shopid!=null&&!"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid", shopid.trim()));
		nvps.add(new BasicNameValuePair("pageNumber",""+ page));
		// The page size is fixed at 20 in the request, not taken from a parameter.
		nvps.add(new BasicNameValuePair("pageSize", "20"));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.image.group", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopImageJson tempBusinessShopImageJson = new BusinessShopImageJson();
			tempShopImageInfo = tempBusinessShopImageJson.geBusinessShopImage(jsonStr);
		}
		return tempShopImageInfo;
	}
	// 根据shopid类型获取主页推荐图片(按图片描述)
	public static Vector<BusinessShopImage> getRecommendMainInf(String shopid,String type,String desc,int page) throws JSONException{
		// Like getShopImageListByType, plus an optional description filter, against
		// business.shop.image.list.
		Vector<BusinessShopImage> tempShopImageInfo =  null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();	
		if(type!=null&&!"".equals(type.trim()))
			nvps.add(new BasicNameValuePair("type",""+type.trim()));
		if(shopid!=null&&!"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid", shopid.trim()));
		// The trimmed description is encoded with the one-argument URLEncoder.encode, which uses
		// the platform default charset and turns spaces into '+'. For example "red wall" is sent
		// as "red+wall".
		if(desc!=null&&!"".equals(desc.trim()))
			nvps.add(new BasicNameValuePair("desc", ""+URLEncoder.encode(desc.trim())));
		
		nvps.add(new BasicNameValuePair("pageNumber",""+ page));
		nvps.add(new BasicNameValuePair("pageSize", "20"));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.image.list", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopImageJson tempBusinessShopImageJson = new BusinessShopImageJson();
			tempShopImageInfo = tempBusinessShopImageJson.geBusinessShopImage(jsonStr);
		}
		return tempShopImageInfo;
	}
	
	//根据shopid和type获取图片列表
	public static Vector<BusinessShopImage> getShopImageListByType(String shopid,String type,int page)throws JSONException{
		// Same request as getRecommendMainInf without the description. Blank shopid or type are
		// omitted, so both blank yields a plain paged list.
		Vector<BusinessShopImage> tempShopImageInfo =  null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();	
		if(shopid!=null&&!"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid", shopid.trim()));
		if(type!=null&&!"".equals(type.trim()))
			nvps.add(new BasicNameValuePair("type", type.trim()));
		nvps.add(new BasicNameValuePair("pageNumber",""+ page));
		nvps.add(new BasicNameValuePair("pageSize", "20"));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.image.list", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopImageJson tempBusinessShopImageJson = new BusinessShopImageJson();
			tempShopImageInfo = tempBusinessShopImageJson.geBusinessShopImage(jsonStr);
		}
		return tempShopImageInfo;
	}
	
	//根据shopid获取图片列表
	public static Vector<BusinessShopImage> getShopImageList(String shopid,int page)throws JSONException{
		// Lists images for one shop, 20 per page. A blank shopid sends only the paging values.
		Vector<BusinessShopImage> tempShopImageInfo =  null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();	
		if(shopid!=null&&!"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid", shopid.trim()));
		nvps.add(new BasicNameValuePair("pageNumber",""+ page));
		nvps.add(new BasicNameValuePair("pageSize", "20"));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.image.list", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopImageJson tempBusinessShopImageJson = new BusinessShopImageJson();
			tempShopImageInfo = tempBusinessShopImageJson.geBusinessShopImage(jsonStr);
		}
		return tempShopImageInfo;
	}
	
	// 获取所有区域数据
	public static Vector<String> getRegions() throws JSONException {
		// A non-empty area vector already held by DataFactory is returned as is, and no request is
		// made. Otherwise the list is fetched, but the fetched list is not stored back into
		// DataFactory here. Repeated calls keep asking the server until something else fills that
		// cache.
		Vector<String> tempBusinessShopCategory_Data = null;
		if(DataFactory.getInstance().getAreans() != null && DataFactory.getInstance().getAreans().size() > 0) {
			tempBusinessShopCategory_Data = DataFactory.getInstance().getAreans();
		}
		else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			// citycode is tested trimmed but sent untrimmed.
			if(citycode!=null&&!"".equals(citycode.trim()))
				nvps.add(new BasicNameValuePair("citycode",""+citycode));
			HttpPost httpPost = Command.getHttpPost(ModeUrl,
					"business.shop.region", nvps);
			String jsonStr = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("business.", jsonStr + "");
			if (jsonStr != null && jsonStr.contains("[")) {
				// BusinessRegionJson.getRegion turns a JSON array into a Vector of strings.
				// getSubcategory and getFllowsSorstClass reuse it for the same shape of reply.
				BusinessRegionJson tempBusinessShopCategory_Json = new BusinessRegionJson();
				tempBusinessShopCategory_Data = tempBusinessShopCategory_Json.getRegion(jsonStr);
			}
		}
		return tempBusinessShopCategory_Data;
	}
	
	// 获取所有分类
	public static Vector<BusinessShopCategory> getBusinessShopCategory()
			throws JSONException {
		// Returns the level-one categories from DataFactory when it holds a non-empty list,
		// otherwise from business.shop.category1.
		Vector<BusinessShopCategory> tempBusinessShopCategory_Data = null;
		if(DataFactory.getInstance().getShopCategory_Datas() != null
				&& DataFactory.getInstance().getShopCategory_Datas().size() > 0) {
			tempBusinessShopCategory_Data = DataFactory.getInstance().getShopCategory_Datas();
		}
		else {
			HttpPost httpPost = Command.getHttpPost(ModeUrl,
					"business.shop.category1", null);
			String jsonStr = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("business.", jsonStr + "");
			if (jsonStr != null && jsonStr.contains("[")) {
				BusinessShopCategory_Json tempBusinessShopCategory_Json = new BusinessShopCategory_Json();
				tempBusinessShopCategory_Data = tempBusinessShopCategory_Json
						.gettempBusinessShopCategory(jsonStr);
				// Only a non-empty result is cached. An empty or failed reply therefore leads to a
				// new request on the next call instead of being served from the cache.
				if(tempBusinessShopCategory_Data != null && tempBusinessShopCategory_Data.size() > 0) {
					DataFactory.getInstance().setShopCategory_Datas(tempBusinessShopCategory_Data);
				}
			}
		}
		return tempBusinessShopCategory_Data;
	}

	// according to distance and category
	public static Vector<BusinessShopInfo> getDataByDistance(String latitude,
			String longitude, String distance,
			String category1, String searchkey, int page, int size)
			throws JSONException {
		// Each optional string is added only when it is non-blank after trimming, but the
		// untrimmed value is sent. size and page are always sent, even when zero or negative.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (latitude != null && !"".equals(latitude.trim()))
			nvps.add(new BasicNameValuePair(
					"latitude",
					latitude));
		if (citycode != null && !"".equals(citycode.trim()))
			nvps.add(new BasicNameValuePair(
					"citycode",
					citycode));
		if (longitude != null && !"".equals(longitude.trim()))
			nvps.add(new BasicNameValuePair(
					"longitude",
					longitude));
		if (distance != null && !"".equals(distance.trim()))
			nvps.add(new BasicNameValuePair(
					"distance",
					distance));
		if (category1 != null && !"".equals(category1.trim()))
			nvps.add(new BasicNameValuePair(
					"category1",
					category1));
		if (searchkey != null && !"".equals(searchkey.trim()))
			nvps.add(new BasicNameValuePair(
					"searchkey",
					searchkey));
		// The trailing parameters arrive in the order page, size, but the request lists size
		// first. getSortBusinessShopInfo takes them in the opposite order.
		nvps.add(new BasicNameValuePair(
				"size",
				"" + size));
		nvps.add(new BasicNameValuePair(
				"page",
				"" + page));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.by.distance", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		// Declared after the request because it is only set when the reply passes the '[' test.
		// Otherwise the caller receives null.
		Vector<BusinessShopInfo> tempBusinessShopInfo_Data = null;
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopInfoJson tempBusinessShopInfoJson = new BusinessShopInfoJson();
			tempBusinessShopInfo_Data = tempBusinessShopInfoJson
					.geBusinessShopInfo(jsonStr);
		}
		return tempBusinessShopInfo_Data;
	}

	//商家排行榜
	public static Vector<BusinessShopChart> getBusinessShopChart(String charttype)
			throws JSONException {
		// Chart results are cached per charttype in DataFactory. A hit returns the cached vector
		// without a request.
		Vector<BusinessShopChart> tempBusinessShopChart_Data = null;
		if(DataFactory.getInstance().getBusinessShopChartDatas(charttype) != null 
				&& DataFactory.getInstance().getBusinessShopChartDatas(charttype).size() > 0) {
			tempBusinessShopChart_Data = DataFactory.getInstance().getBusinessShopChartDatas(charttype);
		}
		else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();	
			if (charttype != null && !"".equals(charttype.trim()))
				nvps.add(new BasicNameValuePair(
						"charttype",
						charttype));
			if (citycode != null && !"".equals(citycode.trim()))
				nvps.add(new BasicNameValuePair(
						"citycode",
						citycode));
			HttpPost httpPost = Command.getHttpPost(ModeUrl,
					"business.shop.chart", nvps);
			String jsonStr = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("business.", jsonStr + "");
			// The same reply is logged twice, once verbose and once at error level under its own
			// tag.
			LogUtil.e("rank_list", jsonStr + "");
			 
			if (jsonStr != null && jsonStr.contains("[")) {
				BusinessShopChartJson tempBusinessShopCategory_Json = new BusinessShopChartJson();
				tempBusinessShopChart_Data = tempBusinessShopCategory_Json
						.getBusinessShopChartJson(jsonStr);
				// A non-empty parse is cached under charttype and returned at once. An empty
				// vector falls through to the null assignment below, so callers never receive an
				// empty chart.
				if(tempBusinessShopChart_Data != null && tempBusinessShopChart_Data.size() > 0) {
					DataFactory.getInstance().setBusinessShopCharts(charttype, tempBusinessShopChart_Data);
					return tempBusinessShopChart_Data;
				}
			}
			// 没有可用数据时返回null
			tempBusinessShopChart_Data = null;
		}
		return tempBusinessShopChart_Data;
	}

	/**
	 * Returns the level-two category names under category1, cached per category1 in DataFactory's
	 * category2 map. A key that is present is served from the map without a request.
	 */
	public static Vector<String> getSubcategory(String category1)
			throws JSONException {
		Vector<String> tempBusinessShopCategory_Data = null;
		if(DataFactory.getInstance().getCategory2Datas() != null 
				&& DataFactory.getInstance().getCategory2Datas().containsKey(category1)) {
			tempBusinessShopCategory_Data = DataFactory.getInstance().getCategory2Datas().get(category1);
		}
		else {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();	
			// Unlike the other methods, this test does not trim, so a category of spaces is still
			// sent.
			if(category1!=null&&!"".equals(category1))
				nvps.add(new BasicNameValuePair("category1",category1));	
			
			// Sent even when citycode is null or blank, unlike every other request that uses the
			// field.
			nvps.add(new BasicNameValuePair("citycode",citycode));		
			HttpPost httpPost = Command.getHttpPost(ModeUrl,
					"business.shop.category2", nvps);
			String jsonStr = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.v("business.", jsonStr + "");
			if (jsonStr != null && jsonStr.contains("[")) {
				BusinessRegionJson tempBusinessShopCategory_Json = new BusinessRegionJson();
				tempBusinessShopCategory_Data = tempBusinessShopCategory_Json.getRegion(jsonStr);
				// The map entry is written only for a non-empty list and only if DataFactory's map
				// exists. Empty results are therefore fetched again next time.
				if(tempBusinessShopCategory_Data != null && tempBusinessShopCategory_Data.size() > 0) {
					if(DataFactory.getInstance().getCategory2Datas() != null) {
						DataFactory.getInstance().getCategory2Datas().put(category1, tempBusinessShopCategory_Data);
					}
				}
			}
		}
		return tempBusinessShopCategory_Data;
	}
	/**
	 * Lists shops for the city ordered by the caller's field and direction through
	 * business.shop.by.chart. Each blank filter is dropped, and page and size are always sent.
	 */
	public static Vector<BusinessShopInfo> getSortListInf(
			String orderfield,String ordersequence,String category1,int page, int size)
			throws JSONException{
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if(citycode!=null&&!"".equals(citycode.trim()))
			nvps.add(new BasicNameValuePair("citycode",citycode));
		if (orderfield != null && !"".equals(orderfield.trim()))
			nvps.add(new BasicNameValuePair("orderfield",orderfield));
		if (ordersequence != null && !"".equals(ordersequence.trim()))
			nvps.add(new BasicNameValuePair("ordersequence",ordersequence));
		if (category1 != null && !"".equals(category1.trim()))
			nvps.add(new BasicNameValuePair("category1",category1));
		nvps.add(new BasicNameValuePair(
				"page", "" + page));
		nvps.add(new BasicNameValuePair(
				"size", "" + size));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.by.chart", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		Vector<BusinessShopInfo> tempBusinessShopInfo_Data = null;
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopInfoJson tempBusinessShopInfoJson = new BusinessShopInfoJson();
			tempBusinessShopInfo_Data = tempBusinessShopInfoJson
					.geBusinessShopInfo(jsonStr);
		}
		return tempBusinessShopInfo_Data;
	}
	// according to region&category
	public static Vector<BusinessShopInfo> getSortBusinessShopInfo(
			String category1, String category2, String region, int size,
			int page) throws JSONException {
		// Lists shops by region and category. Note that size comes before page in this signature,
		// unlike getDataByDistance and getSortListInf.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if(citycode!=null&&!"".equals(citycode.trim()))
			nvps.add(new BasicNameValuePair("citycode",citycode));
		if (category2 != null && !"".equals(category2.trim()))
			nvps.add(new BasicNameValuePair("category2",category2));
		if (category1 != null && !"".equals(category1.trim()))
			nvps.add(new BasicNameValuePair("category1",category1));
		if (region != null && !"".equals(region.trim()))
			nvps.add(new BasicNameValuePair("region",region));
		nvps.add(new BasicNameValuePair(
				"size", "" + size));
		nvps.add(new BasicNameValuePair(
				"page", "" + page));
		// The order is always star_level, descending; callers cannot change it here.
		nvps.add(new BasicNameValuePair(
				"orderfield", "star_level"));
		nvps.add(new BasicNameValuePair(
				"ordersequence", "desc"));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.by.region.category", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		Vector<BusinessShopInfo> tempBusinessShopInfo_Data = null;
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopInfoJson tempBusinessShopInfoJson = new BusinessShopInfoJson();
			tempBusinessShopInfo_Data = tempBusinessShopInfoJson
					.geBusinessShopInfo(jsonStr);
		}
		return tempBusinessShopInfo_Data;
	}

	// search&seek data based on key
	public static Vector<BusinessShopInfo> getSearchData(String searchKey, int page,
			int size) throws JSONException {
		// Keyword search within the city. A blank key sends only citycode and paging, so the
		// server decides what an unfiltered search returns.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if(citycode!=null&&!"".equals(citycode.trim()))
			nvps.add(new BasicNameValuePair("citycode",citycode));
		if (searchKey != null && !"".equals(searchKey.trim()))
			nvps.add(new BasicNameValuePair("searchkey",searchKey));
		nvps.add(new BasicNameValuePair(
				"size", "" + size));
		nvps.add(new BasicNameValuePair("page",
				"" + page));

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.search", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		Vector<BusinessShopInfo> tempBusinessShopInfo_Data = null;
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopInfoJson tempBusinessShopInfoJson = new BusinessShopInfoJson();
			tempBusinessShopInfo_Data = tempBusinessShopInfoJson
					.geBusinessShopInfo(jsonStr);
		}
		return tempBusinessShopInfo_Data;
	}
	
	// search&seek single shop data based on ID
	public static BusinessShopInfo getSearchDataById(String id) throws JSONException {
		// Looks up one shop. A blank id sends no shopid at all.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (id != null && !"".equals(id.trim()))
			nvps.add(new BasicNameValuePair("shopid",id));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.by.id", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		BusinessShopInfo tempBusinessShopInfo_Data = null;
		// No '[' test here, because a single object is expected. Any non-null reply goes to
		// getSimpleBusinessShopInfo, which may throw JSONException to the caller.
		if (jsonStr != null) {
			BusinessShopInfoJson tempBusinessShopInfoJson = new BusinessShopInfoJson();
			tempBusinessShopInfo_Data = tempBusinessShopInfoJson
					.getSimpleBusinessShopInfo(jsonStr);
		}
		return tempBusinessShopInfo_Data;
	}
	
	//商家收藏
	public static ShopInfoResult collectionAction(String shopid,String category2) throws JSONException{
		// Adds the shop to the user's collection. The reply is handed to ShopInfoResultJson
		// without a null check or log line, unlike addShop, so the parser decides what a null
		// reply yields.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (shopid != null && !"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid",shopid));
		if (category2 != null && !"".equals(category2.trim()))
			nvps.add(new BasicNameValuePair("category2",category2));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.collection.add", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		return new ShopInfoResultJson().getJsonObject(jsonStr);
	}
	//取消收藏
	public static ShopInfoResult cancelCollectionAction(String shopid) throws JSONException{
		// Removes the shop from the collection. Like collectionAction, the reply goes to the
		// parser without a null check.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (shopid != null && !"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid",shopid));

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.collection.remove", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		return new ShopInfoResultJson().getJsonObject(jsonStr);
	}
	
	//获取收藏列表	
	public static Vector<BusinessShopInfo> getCollectList(String category2,
			int page, int size) throws JSONException {
		// Lists collected shops, optionally within one category2, paged by page and size.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (category2 != null && !"".equals(category2.trim()))
			nvps.add(new BasicNameValuePair("category2",category2));
		nvps.add(new BasicNameValuePair("page",
				"" + page));
		nvps.add(new BasicNameValuePair("size",
				"" + size));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.collection.list", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		Vector<BusinessShopInfo> tempBusinessShopInfo_Data = null;
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopInfoJson tempBusinessShopInfoJson = new BusinessShopInfoJson();
			tempBusinessShopInfo_Data = tempBusinessShopInfoJson
					.geBusinessShopInfo(jsonStr);
		}
		return tempBusinessShopInfo_Data;
	}
	/*
	 //新增商家
	 * */
	public static ShopInfoResult addShop(String name,String address,String area,String category2,String latitude,String longitude,String phone,
			String region,String category1,String avgprice,String starlevel, String score1,
			String score2, String score3,String description,String keyword,String transportation) throws JSONException {
		// Every field that is non-blank after trimming is sent under its own key. The shared
		// citycode is inserted as well. A reply of null leaves the result null, and otherwise
		// ShopInfoResultJson parses it.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (name != null && !"".equals(name.trim()))
			nvps.add(new BasicNameValuePair("name",name));
		if (address != null && !"".equals(address.trim()))
			nvps.add(new BasicNameValuePair("address",address));
		if (area != null && !"".equals(area.trim()))
			nvps.add(new BasicNameValuePair("area",area));
		if (category2 != null && !"".equals(category2.trim()))
			nvps.add(new BasicNameValuePair("category2",category2));
		if (latitude != null && !"".equals(latitude.trim()))
			nvps.add(new BasicNameValuePair("latitude",latitude));
		if (longitude != null && !"".equals(longitude.trim()))
			nvps.add(new BasicNameValuePair("longitude",longitude));
		if (phone != null && !"".equals(phone.trim()))
			nvps.add(new BasicNameValuePair("phone",phone));
		if (region != null && !"".equals(region.trim()))
			nvps.add(new BasicNameValuePair("region",region));
		if (category1 != null && !"".equals(category1.trim()))
			nvps.add(new BasicNameValuePair("category1",category1));
		if (avgprice != null && !"".equals(avgprice.trim()))
			nvps.add(new BasicNameValuePair("avgprice",avgprice));
		if (citycode != null && !"".equals(citycode.trim()))
			nvps.add(new BasicNameValuePair("citycode",citycode));
		if (starlevel != null && !"".equals(starlevel.trim()))
			nvps.add(new BasicNameValuePair("starlevel",starlevel));
		if (score1 != null && !"".equals(score1.trim()))
			nvps.add(new BasicNameValuePair("score1",score1));
		if (score2 != null && !"".equals(score2.trim()))
			nvps.add(new BasicNameValuePair("score2",score2));
		if (score3 != null && !"".equals(score3.trim()))
			nvps.add(new BasicNameValuePair("score3",score3));
		
		if (description != null && !"".equals(description.trim()))
			nvps.add(new BasicNameValuePair("description",description));
		if (keyword != null && !"".equals(keyword.trim()))
			nvps.add(new BasicNameValuePair("keyword",keyword));
		if (transportation != null && !"".equals(transportation.trim()))
			nvps.add(new BasicNameValuePair("transportation",transportation));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.add", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		ShopInfoResult tempShopInfoResult = null;;
		if (jsonStr != null) {
			ShopInfoResultJson tempResultJson = new ShopInfoResultJson();
			tempShopInfoResult = tempResultJson.getJsonObject(jsonStr);
		}
		return tempShopInfoResult;

	}
	//收藏夹分类
	public static Vector<String> getFllowsSorstClass() throws JSONException{		
		// Fetches the category names used to group collected shops. The reply is read as a string
		// array by the same parser as regions.
		Vector<String> tempBusinessShopCategory_Data = null;
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.collection.category", null);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessRegionJson tempBusinessShopCategory_Json = new BusinessRegionJson();
			tempBusinessShopCategory_Data = tempBusinessShopCategory_Json
					.getRegion(jsonStr);
		}
		return tempBusinessShopCategory_Data;
	}
	
	//商家意见反馈
	public static ShopInfoResult getFeedback(String shopid,String status, String address, String area,
			String category2,String comtscore2,String latitude,String longitude,String name,String phone,String region, String comment,String email) throws JSONException {
		// Posts shop feedback to business.shop.feedback.add. Each blank field is skipped, and the
		// reply is parsed into a ShopInfoResult when non-null.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (shopid != null && !"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid",shopid));
		if (status != null && !"".equals(status.trim()))
			nvps.add(new BasicNameValuePair("status",status));
		if (address != null && !"".equals(address.trim()))
			nvps.add(new BasicNameValuePair("address",address));
		if (area != null && !"".equals(area.trim()))
			nvps.add(new BasicNameValuePair("area",area));
		if (category2 != null && !"".equals(category2.trim()))
			nvps.add(new BasicNameValuePair("category2",category2));
		if (comment != null && !"".equals(comment.trim()))
			nvps.add(new BasicNameValuePair("comment",comment));
		if (email != null && !"".equals(email.trim()))
			nvps.add(new BasicNameValuePair("email",email));
		if (latitude != null && !"".equals(latitude.trim()))
			nvps.add(new BasicNameValuePair("latitude",latitude));
		if (longitude != null && !"".equals(longitude.trim()))
			nvps.add(new BasicNameValuePair("longitude",longitude));
		if (name != null && !"".equals(name.trim()))
			nvps.add(new BasicNameValuePair("name",name));
		
		if (phone != null && !"".equals(phone.trim()))
			nvps.add(new BasicNameValuePair("phone",phone));
		if (region != null && !"".equals(region.trim()))
			nvps.add(new BasicNameValuePair("region",region));

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.feedback.add", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		ShopInfoResult tempShopInfoResult = null;;
		if (jsonStr != null) {
			ShopInfoResultJson tempResultJson = new ShopInfoResultJson();
			tempShopInfoResult = tempResultJson.getJsonObject(jsonStr);
		}
		return tempShopInfoResult;

	}

	// 添加一个商家评论
	public static ShopInfoResult comment(String comtuser,String shopid, String comtinfo,
			String comtlevel, String comtprice, String comtscore1,
			String comtscore2, String comtscore3) throws JSONException {
		// Adds a review of a shop. comtuser is appended last and only when non-blank. As in the
		// other writes, a null reply yields null.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (shopid != null && !"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid",shopid));
		if (comtinfo != null && !"".equals(comtinfo.trim()))
			nvps.add(new BasicNameValuePair("comtinfo",comtinfo));
		if (comtlevel != null && !"".equals(comtlevel.trim()))
			nvps.add(new BasicNameValuePair("comtlevel",comtlevel));
		if (comtprice != null && !"".equals(comtprice.trim()))
			nvps.add(new BasicNameValuePair("comtprice",comtprice));
		if (comtscore1 != null && !"".equals(comtscore1.trim()))
			nvps.add(new BasicNameValuePair("comtscore1",comtscore1));
		if (comtscore2 != null && !"".equals(comtscore2.trim()))
			nvps.add(new BasicNameValuePair("comtscore2",comtscore2));
		if (comtscore3 != null && !"".equals(comtscore3.trim()))
			nvps.add(new BasicNameValuePair("comtscore3",comtscore3));
		if (comtuser != null && !"".equals(comtuser.trim()))
            nvps.add(new BasicNameValuePair("comtuser", "" + comtuser));
        
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.comment.add", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		ShopInfoResult tempShopInfoResult = null;;
		if (jsonStr != null) {
			ShopInfoResultJson tempResultJson = new ShopInfoResultJson();
			tempShopInfoResult = tempResultJson.getJsonObject(jsonStr);
		}
		return tempShopInfoResult;

	}
	//商家评论列表
	public static Vector<BusinessShopComment> getComment(String shopid) throws JSONException {
		// Lists a shop's comments. The reply is not logged here, and a reply without '[' gives
		// null.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		Vector<BusinessShopComment> tempBusinessShopComment = null;
		if (shopid != null && !"".equals(shopid.trim()))
			nvps.add(new BasicNameValuePair("shopid",shopid));;
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.comment.list", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		if (jsonStr != null && jsonStr.contains("[")) {
			BusinessShopCommentJson tempResultJson = new BusinessShopCommentJson();
			tempBusinessShopComment = tempResultJson.getBusinessShopComment(jsonStr);
		}
		return tempBusinessShopComment;

	}
	
	public static ShopInfoResult isLogin() throws JSONException, ParseException,
			IOException {
		// Uses up_image_url and this class's own client instead of ModeUrl and NetworkUtilities.
		// I/O and parse errors reach the caller, and a non-200 status gives a null result.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		ShopInfoResult tempShopInfoResult = null;
		nvps.add(new BasicNameValuePair("upload.config.key","business_image"));
		// Assigns the static field, not a local, so the same post object stays available for
		// httpPostMultiPart afterwards.
		httpPost = Command.getHttpPost(up_image_url, "user.login", nvps);
		String jsonStr = doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		ShopInfoResultJson tempResultJson = null;;
		if (jsonStr != null) {
			tempResultJson = new ShopInfoResultJson();
			tempShopInfoResult = tempResultJson.getJsonObject(jsonStr);
		}
		return tempShopInfoResult;
	}
	
	/**
	 * HTTP Post method
	 * 
	 * @param uploadFile
	 * @param filename
	 * @throws IOException
	 */
	public static String httpPostMultiPart(byte[] uploadFile, String filename)
			throws IOException {
		// The multipart body is built by hand around this fixed boundary, which must match the one
		// placed in the Content-Type header below.
		String BOUNDARY = "7d96a313089c";
		StringBuilder sb = new StringBuilder();
		// The part header is written only when a filename is given, and the file bytes only when
		// both filename and data are present. With filename "a.jpg" the body is "--" + BOUNDARY,
		// CRLF, the Content-Disposition line naming "a.jpg", the Content-Type line, a blank line,
		// the bytes, then CRLF, "--" + BOUNDARY + "--" and CRLF.
		if (filename != null) {
			sb.append("--");
			sb.append(BOUNDARY);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data;name=\"img\";filename=\"");
			sb.append(filename);
			sb.append("\"\r\n");
			sb.append("Content-Type: image/pjpeg\r\n\r\n");
		}
		// The closing delimiter is always written, so a null filename still produces a body
		// holding only the end marker.
		byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// getBytes() uses the platform default charset, so a non-ASCII filename is encoded in that
		// charset.
		bos.write(sb.toString().getBytes());
		if (filename != null && uploadFile != null)
			bos.write(uploadFile);
		/* 设置数据结尾标志 */
		bos.write(end_data);

		byte[] sendTo = bos.toByteArray();

		// Works on the post stored by isLogin, replacing its Content-Type. A post that isLogin
		// never created makes this line throw.
		httpPost
				.setHeader("Content-Type", "multipart/form-data; boundary="
						+ BOUNDARY);
		// Built from the default locale and lowercased; a Chinese locale for China gives "zh-cn".
		httpPost.setHeader("Accept-Language", (Locale.getDefault()
				.getLanguage() + "-" + Locale.getDefault().getCountry())
				.toLowerCase());

		// setEntity replaces whatever body the post carried before, so only the multipart bytes
		// are sent.
		httpPost.setEntity(new ByteArrayEntity(sendTo));

		// Returns the raw reply text, or null for any status other than 200. I/O errors are thrown
		// to the caller.
		return doHttpPost(httpPost);
	}

	public static ShopInfoResult upDataHttpPostData(String shopid, String userid,
			String filename, String description,String type,String price,String score) throws JSONException{
		// shopid, userid and filename are always sent. Because of the "" + prefix, a null value is
		// sent as the text "null" rather than being omitted. The optional fields are sent only
		// when non-blank.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("shopid",""+shopid));
		nvps.add(new BasicNameValuePair("userid",""+userid));
		nvps.add(new BasicNameValuePair("filename", ""+filename));
		if(description != null && !description.trim().equals(""))
			nvps.add(new BasicNameValuePair("description", ""+description));
		if(type != null && !type.trim().equals(""))
			nvps.add(new BasicNameValuePair("type", ""+type));
		if(price != null && !price.trim().equals(""))
			nvps.add(new BasicNameValuePair("price", ""+price));
		if(score != null && !score.trim().equals(""))
			nvps.add(new BasicNameValuePair("score", ""+score));
		HttpPost httpPost = Command.getHttpPost(ModeUrl, "business.shop.image.upload", nvps);

		String jsonStr= NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("business.", jsonStr + "");
		ShopInfoResult tempShopInfoResult = null;
		if (jsonStr != null) {
			ShopInfoResultJson tempResultJson = new ShopInfoResultJson();
			tempShopInfoResult = tempResultJson.getJsonObject(jsonStr);
		}
		return tempShopInfoResult;
	}

	/**
	 * Executes on the shared upload client. The body is read as text only for status 200. Any
	 * other status, such as 404 or 500, returns null, and execution errors are thrown.
	 */
	public static String doHttpPost(HttpPost httpPost)
			throws ParseException, IOException {
		HttpResponse httpResponse = defaultHttpClient_up.execute(httpPost);
		if (httpResponse.getStatusLine().getStatusCode() == 200) {
			return EntityUtils.toString(httpResponse.getEntity());
		}
		return null;
	}
	
	
	/**
	 * 获得最新优惠
	 * @param citycode
	 * @param page
	 * @param size
	 * @return
	 */
	public static Vector<BusinessShopCoupon> getNewPrivilege(String citycode,int page,int  size){
		// The citycode parameter hides the static field and is sent even when null. page and size
		// are always sent, and parsing goes through paraseCoupons, so nothing is thrown for bad
		// JSON.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("citycode",citycode));
		nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
		nvps.add(new BasicNameValuePair("size",String.valueOf(size)));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.coupon.time", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.e("NewPrivilege","new---"+jsonStr);
		
		return paraseCoupons(jsonStr);
	}
	/**
	 * The Handler binds to the calling thread's Looper, so this must be called from a thread that
	 * has one, and onDataReady runs on that thread. The request itself runs on a new background
	 * thread.
	 */
	public static void getNewPrivilege(final String citycode,final int page,final int size,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				// what is 0 and obj is the parsed vector, possibly null. An unchecked exception on
				// the background thread is not caught, so no message is sent then.
				handler.sendMessage(Message.obtain(handler,0,getNewPrivilege(citycode,page,size)));
			}
		}.start();
	}
	
	
	/**
	 * 获得热门优惠
	 * @param citycode
	 * @param page
	 * @param size
	 * @return
	 */
	public static Vector<BusinessShopCoupon> getHotPrivilege(String citycode,int page,int  size){
		// Same as getNewPrivilege, but against business.shop.coupon.hot.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("citycode",citycode));
		nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
		nvps.add(new BasicNameValuePair("size",String.valueOf(size)));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.coupon.hot", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.e("HotPrivilege","hot---"+jsonStr);
		
		return paraseCoupons(jsonStr);
	}
	
	/**
	 * Same pattern as the getNewPrivilege overload, with the hot-coupon list as the message
	 * object.
	 */
	public static void getHotPrivilege(final String citycode,final int page,final int size,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				handler.sendMessage(Message.obtain(handler,0,getHotPrivilege(citycode,page,size)));
			}
		}.start();
	}
	
	
	/**
	 * 获得优惠详情
	 * @param pid
	 * @param couponkey
	 * @param type
	 * @return
	 */
	public static BusinessCouponDetail getPrivilegeDetail(String pid,String couponkey,int type){
		// type 0 fetches a coupon by id, and type 1 fetches a user's coupon by id and key. Any
		// other type builds no request, and null is handed to NetworkUtilities.doHttpPost, whose
		// handling decides the reply.
		BusinessCouponDetail bDetail = null;
		HttpPost httpPost = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if(type==0){
			nvps.add(new BasicNameValuePair("couponid",pid));
			httpPost = Command.getHttpPost(ModeUrl,
					"business.shop.coupon.by.id", nvps);
		}
		else if(type==1){
			nvps.add(new BasicNameValuePair("couponid",pid));
			nvps.add(new BasicNameValuePair("couponkey",couponkey));
			httpPost = Command.getHttpPost(ModeUrl, "business.coupon.by.user.detail", nvps);
		}
		
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.v("ShopMgr","CouponDetail="+type+"---"+jsonStr);
		// bDetail is created for any non-empty body. Its coupon is set whenever one is parsed, and
		// its shop list only when "shops" is present. Otherwise the caller gets an empty detail
		// object rather than null.
		if(!TextUtils.isEmpty(jsonStr)){
			bDetail = new BusinessCouponDetail();
			try{
				 // Any parse failure, including a wrong value type for couponId or totalNumber, is
				 // caught below and logged. The detail then keeps only what was set before the
				 // failure.
				 JSONObject jObject = new JSONObject(jsonStr);
				 if(!jObject.isNull("BusinessShopCoupon")){
					 BusinessShopCoupon bCoupon = new BusinessShopCoupon();
					 // The coupon fields sit under "BusinessShopCoupon". This detail reply uses
					 // "couponId" for the id, while the list replies read by paraseCoupons use
					 // "id".
					 JSONObject ob = jObject.getJSONObject("BusinessShopCoupon");
					 if(!ob.isNull("couponId"))
						 bCoupon.setId(ob.getInt("couponId"));
					 if(!ob.isNull("couponKey"))
						 bCoupon.setCouponKey(ob.getString("couponKey"));
					 if(!ob.isNull("status"))
						 bCoupon.setStatus(ob.getString("status"));
					 if(!ob.isNull("mobile"))
						 bCoupon.setMobile(ob.getString("mobile"));
					 if(!ob.isNull("createTime"))
						 bCoupon.setCreateTime(ob.getString("createTime"));
					 if(!ob.isNull("endTime"))
						 bCoupon.setEndTime(ob.getString("endTime"));
					 if(!ob.isNull("name"))
						 bCoupon.setName(ob.getString("name"));
					 if(!ob.isNull("title"))
						 bCoupon.setTitle(ob.getString("title"));
					 if(!ob.isNull("content"))
							 bCoupon.setContent(ob.getString("content"));
					 if(!ob.isNull("attachment"))
						 bCoupon.setAttachment(ob.getString("attachment"));
					 if(!ob.isNull("imgUrl"))
						 bCoupon.setImgUrl(ob.getString("imgUrl"));
					 if(!ob.isNull("startDate"))
						 bCoupon.setStartDate(ob.getString("startDate"));
					 if(!ob.isNull("endDate"))
						 bCoupon.setEndDate(ob.getString("endDate"));
					 if(!ob.isNull("downloadTime"))
						 bCoupon.setDownloadTimes(ob.getString("downloadTime"));
					 if(!ob.isNull("totalNumber"))
						 bCoupon.setTotal(ob.getLong("totalNumber"));
					 // The coupon is attached before the shop list is read, so a failure while
					 // reading shops still leaves the coupon in the returned detail.
					 bDetail.setbCoupon(bCoupon);
					 if(!ob.isNull("shops")){
						 // The shop list is read from inside the coupon object, not from the top
						 // level of the reply.
						 JSONArray arr = ob.getJSONArray("shops");
						 List<BusinessShopInfo> lsi = new ArrayList<BusinessShopInfo>();
						 int len = arr.length();
						 for(int i = 0;i<len;i++){
							 // Each array element must wrap its fields in a "BusinessShopInfo"
							 // object. A missing wrapper throws, which is logged below and leaves
							 // the coupon without its shop list.
							 JSONObject jb = (JSONObject)arr.get(i);
							 BusinessShopInfo bs = new BusinessShopInfo();
							 JSONObject job = jb.getJSONObject("BusinessShopInfo");
							 if(!job.isNull("id"))
								 bs.setId(job.getString("id"));
							 if(!job.isNull("name"))
								 bs.setName(job.getString("name"));
							 if(!job.isNull("starLevel"))
								 bs.setStarLevel(job.getString("starLevel"));
							 if(!job.isNull("address"))
								 bs.setAddress(job.getString("address"));
							 if(!job.isNull("avgPrice"))
								 bs.setAvgPrice(job.getString("avgPrice"));
							 if(!job.isNull("keyWord"))
								 bs.setKeyWord(job.getString("keyWord"));
							 lsi.add(bs);
						 }
						 // The list is attached only after every element parsed, so callers see
						 // either the full list or none.
						 bDetail.setbShopInfos(lsi);
					 }
				 }
			
			}catch(Exception e){
				LogUtil.e("bDetail","", e);
			}
		}
		return bDetail;
	}
	
	/**
	 * Runs getPrivilegeDetail on a new thread and hands the detail, possibly null or partly
	 * filled, to dInterface on the caller's Looper thread.
	 */
	public static void getPrivilegeDetail(final String pid,final String couponkey,final int type,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				handler.sendMessage(Message.obtain(handler,0,getPrivilegeDetail(pid,couponkey,type)));
			}
		}.start();
	}
	
	
	/**
	 * 搜索优惠
	 * @param citycode
	 * @param searchkey
	 * @param page
	 * @param size
	 * @return
	 */
	public static Vector<BusinessShopCoupon> getSearchPrivilege(String citycode,String searchkey,int page,int  size){
		// citycode, searchkey, page and size are sent as given, with no blank check or trimming.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("citycode",citycode));
		try{
			nvps.add(new BasicNameValuePair("searchkey",searchkey));
		}
		catch(Exception e){
			
		}
		nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
		nvps.add(new BasicNameValuePair("size",String.valueOf(size)));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.coupon.search", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		
		return paraseCoupons(jsonStr);
	}
	
	/**
	 * Casts msg.obj to the coupon vector before calling onDataReady; null passes the unchecked
	 * cast unchanged.
	 */
	public static void getSearchPrivilege(final String citycode,final String searchkey,final int page,final int size,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady((Vector<BusinessShopCoupon> )msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				handler.sendMessage(Message.obtain(handler,0,getSearchPrivilege(citycode,searchkey,page,size)));
			}
		}.start();
	}
	
	
	
	
	/**
	 * 商家优惠分类
	 * @param citycode
	 * @param cates
	 * @param subcate
	 * @param page
	 * @param size
	 * @return
	 */
	public static Vector<BusinessShopCoupon> getCatePrivilege(String citycode,String cates,String subcate,int page,int  size){
		// cates and subcate go out as category1 and category2 even when null or blank.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("citycode",citycode));
		nvps.add(new BasicNameValuePair("category1",cates));
		nvps.add(new BasicNameValuePair("category2",subcate));
		nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
		nvps.add(new BasicNameValuePair("size",String.valueOf(size)));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.coupon.by.region.category", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		
		return paraseCoupons(jsonStr);
	}
	
	/**
	 * Runs getCatePrivilege off the calling thread and posts its result, possibly null, back
	 * through the Handler.
	 */
	public static void getCatePrivilege(final String citycode,final String cates,final String subcate,final int page,final int size,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				handler.sendMessage(Message.obtain(handler,0,getCatePrivilege(citycode,cates,subcate,page,size)));
			}
		}.start();
	}
	
	/**
	 * 按地址查询优惠
	 * @param citycode
	 * @param region
	 * @param area
	 * @param page
	 * @param size
	 * @return
	 */
	public static Vector<BusinessShopCoupon> getBusinessAreaPrivilege(String citycode,String region,String area,int page,int  size){
		// Uses the same server method as getCatePrivilege but filters by region and area instead
		// of the two categories.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("citycode",citycode));
		nvps.add(new BasicNameValuePair("region",region));
		nvps.add(new BasicNameValuePair("area",area));
		nvps.add(new BasicNameValuePair("page",String.valueOf(page)));
		nvps.add(new BasicNameValuePair("size",String.valueOf(size)));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.coupon.by.region.category", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		
		return paraseCoupons(jsonStr);
	}
	
	/**
	 * Same thread-and-Handler pattern as getCatePrivilege's overload, with the area coupon list as
	 * the result.
	 */
	public static void getBusinessAreaPrivilege(final String citycode,final String region,final String area,final int page,final int size,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				handler.sendMessage(Message.obtain(handler,0,getBusinessAreaPrivilege(citycode,region,area,page,size)));
			}
		}.start();
	}
	
	/**
	 * 获得商圈
	 * @param citycode
	 * @param area
	 * @return
	 */
	public static List<String> getAreaBusiness(String citycode,String area){
		// The area argument is sent under the key "region". The reply is read as a JSON array of
		// strings, and any failure is swallowed.
		List<String> wCoupons = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("citycode",citycode));
		nvps.add(new BasicNameValuePair("region",area));
		
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.shop.area", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		try{	
		    LogUtil.v("business.", jsonStr);
		    // A null or non-array reply throws here, before the list exists, so the method returns
		    // null. A failure inside the loop returns the entries collected so far.
		    JSONArray jaa = new JSONArray(jsonStr);
		    wCoupons = new ArrayList<String>();
		    for(int a=0;a<jaa.length();a++){
				wCoupons.add(jaa.getString(a));
			}
		} catch(Exception ed){
		}
	 return wCoupons;
	}
	
	/**
	 * Posts getAreaBusiness's list, or null, to dInterface on the thread that called this
	 * overload.
	 */
	public static void getAreaBusiness(final String citycode,final String area,final DataReadyInterface dInterface){
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                dInterface.onDataReady(msg.obj);
            }
        };
        new Thread(){
            @Override
            public void run() {
                handler.sendMessage(Message.obtain(handler,0,getAreaBusiness(citycode,area)));
            }
        }.start();
    }
	
	/**
	 * 获得所有区域
	 * @param dInterface
	 */
	public static void getRegions(final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				// If the fetch throws, dInterface receives null, the same as when there is no
				// data.
				try{
				handler.sendMessage(Message.obtain(handler,0,getRegions()));
				}catch(Exception e){handler.sendMessage(Message.obtain(handler,0,null));}
			}
		}.start();
	}
	
	/**
	 * 获得商家分类
	 * @param dInterface
	 */
	public static void getBusinessShopCategory(final DataReadyInterface dInterface){
		// Same as the async getRegions: a thrown JSONException is turned into a null result, so
		// dInterface is always called.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				try{
				handler.sendMessage(Message.obtain(handler,0,getBusinessShopCategory()));
				}catch(Exception e){handler.sendMessage(Message.obtain(handler,0,null));}
			}
		}.start();
	}
	
	/**
	 * 获得商家分类下面的子分类
	 * @param cate
	 * @param dInterface
	 */
	public static void getShopSubCategory(final String cate,final DataReadyInterface dInterface){
		// Delivers getSubcategory's cached or fetched list for cate, or null if the fetch throws.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				try{
				handler.sendMessage(Message.obtain(handler,0,getSubcategory(cate)));
				}catch(Exception e){handler.sendMessage(Message.obtain(handler,0,null));}
			}
		}.start();
	}
	
	/**
	 * 把字符串解析成BusinessShopCoupon队列
	 * @param content
	 * @return
	 */
	private static Vector<BusinessShopCoupon> paraseCoupons(String content){
		// Null or empty text returns null. Valid array text returns a vector, possibly empty.
		// Elements without "BusinessShopCoupon" are skipped. For a list holding one entry whose
		// "BusinessShopCoupon" has id 5 and title "A", followed by an empty object, the result
		// holds one coupon with id 5 and title "A".
		Vector<BusinessShopCoupon> wCoupons = null;
		if(!TextUtils.isEmpty(content)){
			LogUtil.v("business.","coupons: "+content);
			try{
				  JSONArray arr = new JSONArray(content);
				  // Created before the loop, so an error partway through still returns the coupons
				  // read so far. An unparsable array leaves it null.
				  wCoupons = new Vector<BusinessShopCoupon>();
				  int len = arr.length();
				  for(int i = 0;i<len;i++){
					  JSONObject jObject = (JSONObject)arr.get(i);
					  if(!jObject.isNull("BusinessShopCoupon")){
						  BusinessShopCoupon bCoupon = new BusinessShopCoupon();
						  JSONObject ob = jObject.getJSONObject("BusinessShopCoupon");
						  if(!ob.isNull("id"))
							  bCoupon.setId(ob.getInt("id"));
						  if(!ob.isNull("title"))
							  bCoupon.setTitle(ob.getString("title"));
						  if(!ob.isNull("imgUrl"))
							  bCoupon.setImgUrl(ob.getString("imgUrl"));
						  if(!ob.isNull("startDate"))
							  bCoupon.setStartDate(ob.getString("startDate"));
						  if(!ob.isNull("endDate"))
							  bCoupon.setEndDate(ob.getString("endDate"));
						  if(!ob.isNull("downloadTime"))
							  bCoupon.setDownloadTimes(ob.getString("downloadTime"));
						  // Only the list format carries "type"; the detail parser never sets it.
						  if(!ob.isNull("type"))
							  bCoupon.setType(ob.getInt("type"));
						  if(!ob.isNull("totalNumber"))
							  bCoupon.setTotal(ob.getLong("totalNumber"));
						  wCoupons.add(bCoupon);
					  }
				  }
				
			}catch(Exception e){
				LogUtil.e("business.","paraseCoupons",e);
			}
		}
		return wCoupons;
	}
		
	
	/***
	 * 领取优惠券
	 * @param couponid
	 * @param phnum
	 * @return
	 */
	public static ResponseMsg obtianCoupon(String couponid,String phnum){
		// Claims a coupon for a mobile number. A non-empty reply is parsed by ResponseMsg.parse,
		// and an empty or null reply gives null.
		ResponseMsg ret = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("couponid",couponid));
		nvps.add(new BasicNameValuePair("mobilenum", phnum));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.coupon.generate", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		if(!TextUtils.isEmpty(jsonStr)){
			ret = ResponseMsg.parse(jsonStr);
		}
		
		return ret;
	}
	
	/**
	 * Exceptions are swallowed without sending a message, so on failure dInterface is never
	 * called. The async getRegions sends null instead.
	 */
	public static void obtianCoupon(final String couponid,final String phnum,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				try{
				handler.sendMessage(Message.obtain(handler,0,obtianCoupon(couponid,phnum)));
				}catch(Exception e){}
			}
		}.start();
	}
	
	/**
	 * 更改优惠券状态
	 * @param couponid
	 * @param couponkey
	 * @param status
	 * @return
	 */
	public static ResponseMsg changeCouponStatus(String couponid,String couponkey,String status){
		// Updates a coupon's status, sent under the key "couponstatus". The reply is parsed the
		// same way as in obtianCoupon.
		ResponseMsg ret = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("couponid",couponid));
		nvps.add(new BasicNameValuePair("couponkey", couponkey));
		nvps.add(new BasicNameValuePair("couponstatus", status));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.coupon.status.update", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		if(!TextUtils.isEmpty(jsonStr)){
			ret = ResponseMsg.parse(jsonStr);
		}
		return ret;
	}
	
	/**
	 * As with obtianCoupon's overload, an exception leaves the callback uncalled.
	 */
	public static void changeCouponStatus(final String couponid,final String couponkey,final String status,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				try{
				handler.sendMessage(Message.obtain(handler,0,changeCouponStatus(couponid,couponkey,status)));
				}catch(Exception e){}
			}
		}.start();
	}
	
	/**
	 * 获得用户的优惠劵
	 * @param phnum
	 * @return
	 */
	public static Vector<BusinessShopCoupon> getMyCoupons(String phnum){
		// A blank phone number returns null without any request.
		Vector<BusinessShopCoupon> ret = null;
		if(!TextUtils.isEmpty(phnum)){
		 ret = null;
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobilenum", phnum));
		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"business.coupon.by.user", nvps);
		String jsonStr = NetworkUtilities.doHttpPost(httpPost);
		try{
		LogUtil.i("business.", "getMyCoupons="+jsonStr);
		// Parsing starts only if the reply text contains "BCTicket". A reply such as an empty
		// array therefore yields null, not an empty vector.
		if(!TextUtils.isEmpty(jsonStr) && jsonStr.contains("BCTicket")){
			JSONArray arr = new JSONArray(jsonStr);
			ret = new Vector<BusinessShopCoupon>();
			int len = arr.length();
			for(int i = 0;i<len;i++){
				  JSONObject jObject = (JSONObject)arr.get(i);
				  if(!jObject.isNull("BCTicket")){
					  BusinessShopCoupon bCoupon = new BusinessShopCoupon();
					  JSONObject ob = jObject.getJSONObject("BCTicket");
					  
					  if(!ob.isNull("couponId"))
						  bCoupon.setId(ob.getInt("couponId"));
					  if(!ob.isNull("couponKey"))
						  bCoupon.setCouponKey(ob.getString("couponKey"));
					  if(!ob.isNull("status"))
						  bCoupon.setStatus(ob.getString("status"));
					  if(!ob.isNull("mobile"))
						  bCoupon.setMobile(ob.getString("mobile"));
					  // The ticket's endTime and createTime are stored as end and start dates. The
					  // detail parser stores the same keys with setEndTime and setCreateTime
					  // instead.
					  if(!ob.isNull("endTime"))
						  bCoupon.setEndDate(ob.getString("endTime"));
					  if(!ob.isNull("createTime"))
						  bCoupon.setStartDate(ob.getString("createTime"));
					  if(!ob.isNull("name"))
						  bCoupon.setName(ob.getString("name"));
					  if(!ob.isNull("title"))
						  bCoupon.setTitle(ob.getString("title"));
					  if(!ob.isNull("content"))
						  bCoupon.setContent(ob.getString("content"));
					  ret.add(bCoupon);
				  }
			}
		}
		}catch(Exception e){
			LogUtil.e("business.","getMyCoupons",e);
		}
		}
		return ret;
	}
	
	/**
	 * Delivers the user's coupons, or null, on the caller's thread. A thrown exception means no
	 * callback at all.
	 */
	public static void getMyCoupons(final String phnum,final DataReadyInterface dInterface){
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				try{
				handler.sendMessage(Message.obtain(handler,0,getMyCoupons(phnum)));
				}catch(Exception e){}
			}
		}.start();
	}
	
	/***
	 * 获得关键词提示列表
	 * @param searchkey
	 * @param citycode
	 * @param dInterface
	 */
    public static void getSearchWords(final String searchkey,
								      final String citycode,
								      final DataReadyInterface dInterface){
		// Handler on the caller's Looper. The rest runs on a background thread that sends either a
		// null result or a list of suggested words.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dInterface.onDataReady(msg.obj);
			}
		};
		new Thread(){
			@Override
			public void run() {
				try{
					
					// An empty key sends null at once, without contacting the server.
					if(TextUtils.isEmpty(searchkey)){
						handler.sendMessage(Message.obtain(handler,0,null));
					}
					else{
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("searchkey",searchkey));
					nvps.add(new BasicNameValuePair("citycode", citycode));
					HttpPost httpPost = Command.getHttpPost(ModeUrl,
							"business.shop.complete.word", nvps);
					String str = NetworkUtilities.doHttpPost(httpPost);
					
					// Created before parsing, so an empty reply yields an empty list rather than
					// null. A parse error is swallowed, and then no message is sent.
					List<String> strs = new ArrayList<String>();
					if(!TextUtils.isEmpty(str)){
						JSONArray array = new JSONArray(str);
						int len = array.length();
						for(int i =0;i<len;i++){
							strs.add(array.getString(i));
						}	
					}
					handler.sendMessage(Message.obtain(handler,0,strs));
					}
				}catch(Exception e){}
			}
		}.start();
	}
}
