/*
 * Static helpers that call the club backend. Each builds a POST through Command.getHttpPost from a
 * command name and optional name/value parameters, runs it with NetworkUtilities.doHttpPost, and
 * turns the reply text into model objects, either inline or through a JSON helper class. Null or
 * blank arguments are left out of the parameters instead of being sent empty. The Handler
 * overloads run the blocking calls on a thread with up to three tries and post
 * SERVICE_MODULE_LIST, SERVICE_MODULE_DETIAL or SERVICE_MODULE_ERROR. getVipScore sends a signed
 * GET and keeps no reply.
 */
package com.alnerio.aclient.smart.ui.club;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.shop.ShopInfoResult;
import com.alnerio.aclient.smart.shop.ShopInfoResultJson;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubMgr {

	/**
	 * what codes posted by the Handler overloads; the list and detail codes carry the result as
	 * the message obj.
	 */
	public static final int SERVICE_MODULE_ERROR = 0;
	public static final int SERVICE_MODULE_LIST = 1;
	public static final int SERVICE_MODULE_DETIAL = 2;
	
	/**
	 * Signs the request: the current time as yyyyMMddHHmmss is placed between a fixed channel
	 * prefix and a fixed suffix and hashed with MD5. The same timestamp is sent with the hash so
	 * that the server can recompute it. The response is not kept.
	 */
	public static void getVipScore(){
		String date = FunctionUtil.getDateString(new Date(System.currentTimeMillis()), "yyyyMMddHHmmss");
		String org = "szwx"+date+"10000000000YOUR_SECRET";
		String enCode = FunctionUtil.EncoderByMd5(org);
		
		String url = "http://203.0.113.10:9095/wap/api/szwx/points.xhtml?channelId=szwx&reqtime="+date+"&encryptStr="+enCode;
		NetworkUtilities.getDatabyHttp(url);
	}
	
	/**
	 * Parses a JSON array whose elements each wrap a ClubService object, copying id and itemName
	 * when present. The result is null when the reply is empty or any step fails, so a partial
	 * list is never returned; an empty array gives an empty list.
	 */
	public static List<ClueSItem> getClubServices(String url, String mdid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (mdid != null && !TextUtils.isEmpty(mdid)) {
			params.add(new BasicNameValuePair("moduleid", mdid));
		}
		HttpPost httpPost = Command.getHttpPost(url, "tianyiclub.module.service", params);
		String content = NetworkUtilities.doHttpPost(httpPost);
		List<ClueSItem> ret = null;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONArray array = new JSONArray(content);
				JSONObject object;
				int len = array.length();
				ret = new ArrayList<ClueSItem>();
				ClueSItem tmp;
				for (int i = 0; i < len; i++) {
					// getJSONObject throws when an element lacks ClubService; the catch then
					// discards the whole list.
					object = array.getJSONObject(i).getJSONObject("ClubService");
					tmp = new ClueSItem();
					if (object != null) {
						if (!object.isNull("id")) {
							tmp.setCSId(object.getString("id"));
						}
						if (!object.isNull("itemName")) {
							tmp.setName(object.getString("itemName"));
						}
					}
					ret.add(tmp);
				}
			} catch (Exception e) {
				ret = null;
			}
		}
		return ret;
	}
	
	/**
	 * The loop checks the previous result before each call, so it makes at most three requests and
	 * stops at the first non-null list; an empty list counts as success.
	 */
	public static void getClubServices(final String url, final String mdid, final Handler handler){
		new Thread() {
			public void run() {
				List<ClueSItem> cSItems = null;
				for (int i = 0; i < 3; i++) {
					if (cSItems != null){
						break;
					} else {
						cSItems = getClubServices(url, mdid);
					}
				}
				if (cSItems != null) {
					handler.sendMessage(Message.obtain(handler, SERVICE_MODULE_LIST, cSItems));
				} else {
					handler.sendEmptyMessage(SERVICE_MODULE_ERROR);
				}
			};
		}.start();
	}
	
	/**
	 * Returns null only when the reply text is null; an empty string is still passed to the
	 * parser.
	 */
	public static TianyiClubInfo getMainTypeDate(String ModeUrl, String cityId)
			throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (cityId != null && !("").equals(cityId.trim())) {
			params.add(new BasicNameValuePair("city", cityId.trim()));
		}
		HttpPost httpPost = Command.getHttpPost(ModeUrl, "tianyiclub.info",
				params);// 发命令获取数据

		String str = NetworkUtilities.doHttpPost(httpPost);
		TianyiClubInfo tianyiClubInfo = null;
		if (str != null) {
			TianyiClubInfoJson tempTianyiClubInfoJson = new TianyiClubInfoJson();
			tianyiClubInfo = tempTianyiClubInfoJson.getTianyiClubInfo(str);
		}

		return tianyiClubInfo;
	}
	
	/**
	 * Errors are caught, not thrown: a reply that cannot be read or that lacks a ClubService
	 * object leaves the result null.
	 */
	public static ClueSItem getClubServicesDetial(String url, String csid){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (csid != null && !TextUtils.isEmpty(csid)) {
			params.add(new BasicNameValuePair("serviceid", csid));
		}
		HttpPost httpPost = Command.getHttpPost(url, "tianyiclub.module.service.detail", params);
		String content = NetworkUtilities.doHttpPost(httpPost);
		ClueSItem ret = null;
		if (!TextUtils.isEmpty(content)) {
			try {
				JSONObject object;
				object = new JSONObject(content).getJSONObject("ClubService");
				ret = new ClueSItem();
				if (object != null) {
					if (!object.isNull("itemDetail")) {
						ret.setDetial(object.getString("itemDetail"));
					}
					if (!object.isNull("itemName")) {
						ret.setName(object.getString("itemName"));
					}
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * Same retry pattern as the list overload: up to three requests, stopping at the first
	 * non-null item.
	 */
	public static void getClubServicesDetial(final String url, final String csid, final Handler handler){
		new Thread() {
			public void run() {
				ClueSItem cSItems = null;
				for (int i = 0; i < 3; i++) {
					if (cSItems != null){
						break;
					} else {
						cSItems = getClubServicesDetial(url, csid);
					}
				}
				if (cSItems != null) {
					handler.sendMessage(Message.obtain(handler, SERVICE_MODULE_DETIAL, cSItems));
				} else {
					handler.sendEmptyMessage(SERVICE_MODULE_ERROR);
				}
			};
		}.start();
	}

	/**
	 * Sends the same list command as the two-argument getClubServices, but adds the trimmed city
	 * and leaves parsing, and its JSONException, to ClubServiceJson.
	 */
	public static List<ClubService> getClubService(String ModeUrl,
			String cityId, String moduleid) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (cityId != null && !("").equals(cityId.trim())) {
			params.add(new BasicNameValuePair("city", cityId.trim()));
		}
		if (moduleid != null && !("").equals(moduleid.trim())) {
			params.add(new BasicNameValuePair("moduleid", moduleid.trim()));
		}

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"tianyiclub.module.service", params);

		String str = NetworkUtilities.doHttpPost(httpPost);
		List<ClubService> clubServiceData = null;
		if (str != null) {
			ClubServiceJson tempTianyiClubInfoJson = new ClubServiceJson();
			clubServiceData = tempTianyiClubInfoJson.getClubServiceData(str);
		}

		return clubServiceData;
	}

	/**
	 * moduleid is sent under the serviceid parameter name, which the detail command expects.
	 */
	public static ClubService getClubServiceInf(String ModeUrl,
			String cityId, String moduleid) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (cityId != null && !("").equals(cityId.trim())) {
			params.add(new BasicNameValuePair("city", cityId.trim()));
		}
		if (moduleid != null && !("").equals(moduleid.trim())) {
			params.add(new BasicNameValuePair("serviceid", moduleid.trim()));
		}

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"tianyiclub.module.service.detail", params);

		String str = NetworkUtilities.doHttpPost(httpPost);
		ClubService clubServiceInf = null;
		if (str != null) {
			ClubServiceJson tempTianyiClubInfoJson = new ClubServiceJson();
			clubServiceInf = tempTianyiClubInfoJson.getClubServiceInf(str);
		}

		return clubServiceInf;
	}

	/**
	 * Sends the user-add command with the club name; the reply is parsed into a ShopInfoResult.
	 */
	public static ShopInfoResult addClubUser(String ModeUrl,
			String cityId, String clubname) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (cityId != null && !("").equals(cityId.trim())) {
			params.add(new BasicNameValuePair("city", cityId.trim()));
		}
		if (clubname != null && !("").equals(clubname.trim())) {
			params.add(new BasicNameValuePair("clubname", clubname.trim()));
		}

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"tianyiclub.user.add", params);

		String str = NetworkUtilities.doHttpPost(httpPost);
		ShopInfoResult jsonObject = null;
		if (str != null) {
			ShopInfoResultJson tempTianyiClubInfoJson = new ShopInfoResultJson();
			jsonObject = tempTianyiClubInfoJson.getJsonObject(str);
		}

		return jsonObject;
	}
	
	/**
	 * Same detail command as getClubServiceInf, without a city parameter.
	 */
	public static ClubService getClubVIPInf(String ModeUrl,String serviceid) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (serviceid != null && !("").equals(serviceid.trim())) {
			params.add(new BasicNameValuePair("serviceid", serviceid.trim()));
		}

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"tianyiclub.module.service.detail", params);

		String str = NetworkUtilities.doHttpPost(httpPost);
		ClubService clubServiceInf = null;
		if (str != null) {
			ClubServiceJson tempTianyiClubInfoJson = new ClubServiceJson();
			clubServiceInf = tempTianyiClubInfoJson.getClubServiceInf(str);
		}

		return clubServiceInf;
	}
	
	/**
	 * moduleid is sent as serviceid; the result is null when the reply text is null.
	 */
	public static List<ClubActivity> getClubActivityList(String ModeUrl,
			String moduleid) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (moduleid != null && !("").equals(moduleid.trim())) {
			params.add(new BasicNameValuePair("serviceid", moduleid.trim()));
		}

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"tianyiclub.service.activity", params);

		String str = NetworkUtilities.doHttpPost(httpPost);
		List<ClubActivity> clubActivityData = null;
		if (str != null) {
			ClubActivityJson tempTianyiClubInfoJson = new ClubActivityJson();
			clubActivityData = tempTianyiClubInfoJson.getClubActivityData(str);
		}

		return clubActivityData;
	}

	/**
	 * Detail lookup by activityid; ClubCharacteristicInfList retries it up to three times while it
	 * returns null.
	 */
	public static ClubActivity getClubActivityListInf(String ModeUrl,
			String activityid) throws JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (activityid != null && !("").equals(activityid.trim())) {
			params.add(new BasicNameValuePair("activityid", activityid.trim()));
		}

		HttpPost httpPost = Command.getHttpPost(ModeUrl,
				"tianyiclub.service.activity.detail", params);

		String str = NetworkUtilities.doHttpPost(httpPost);
		ClubActivity clubActivityInf = null;
		if (str != null) {
			ClubActivityJson tempTianyiClubInfoJson = new ClubActivityJson();
			clubActivityInf = tempTianyiClubInfoJson.getClubActivityInf(str);
		}

		return clubActivityInf;
	}
}
