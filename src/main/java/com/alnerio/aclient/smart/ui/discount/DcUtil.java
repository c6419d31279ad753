/*
 * Fetches discount data from a server module over HTTP POST and turns each JSON array response
 * into BsItem or BinfoBean objects. Each request comes in two forms: a blocking method that builds
 * the command with Command.getHttpPost, posts it through NetworkUtilities and parses the reply,
 * and a callback form that runs the blocking method on a new thread and hands the result back
 * through a Handler. Each blocking method returns null instead of throwing when anything fails.
 * The hot-discount list is also kept in a cache field, which every hot fetch replaces, so other
 * callers can read it later without another request.
 */
package com.alnerio.aclient.smart.ui.discount;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.DataReadyCallback;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DcUtil {

    /**
     * Written only by getComsHotDiscount(), including with null after a failed fetch, so null
     * means either never loaded or the last load failed.
     */
    private List<BinfoBean> bihotBeans; // 缓存热点打折信息
    private String moduleUrl;

    public DcUtil(String murl) {
	setModuleUrl(murl);
    }

    public List<BinfoBean> getBihotBeans() {
	// A null cache triggers a blocking network fetch on the calling thread, and the result may
	// still be null.
	if (bihotBeans == null) {
	    getComsHotDiscount();
	}
	return bihotBeans;
    }

    public void setBihotBeans(List<BinfoBean> bihotBeans) {
	this.bihotBeans = bihotBeans;
    }

    /**
     * 获取商家信息
     * 
     * @param dCallback
     *            ,如果请求失败，则回调收到null
     */
    public void getComsDiscount(final DataReadyCallback dCallback) {
	// A Handler built with no Looper binds to the calling thread's Looper, so this method must be
	// called from a thread that has one (such as the UI thread), and the callback then runs on
	// that thread.
	final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		dCallback.dataReady((List<?>) msg.obj);
	    }
	};
	new Thread() {
	    @Override
	    public void run() {
		List<BsItem> lhots = getComsDiscount(moduleUrl);
		// The message object is either the parsed list or null, which the callback receives as-is.
		handler.sendMessage(Message.obtain(handler, 0, lhots));
	    };
	}.start();

    }

    /**
     * 获取商家信息
     * 
     * @return 如果请求失败，则返回null
     */
    public List<BsItem> getComsDiscount(String moduleUrl) {
	// Stays null when the response body is empty or the request or parsing fails.
	List<BsItem> bItems = null;
	try {
	    // The shop list request sends no parameters besides the command name.
	    HttpPost httpPost = Command.getHttpPost(moduleUrl, "business.shops",
		    null);

	    String src = NetworkUtilities.doHttpPost(httpPost);
	    if (!TextUtils.isEmpty(src)) {
		bItems = new ArrayList<BsItem>();
		// The body must be a JSON array whose elements each wrap the data in a "BusinessBean"
		// object; a missing wrapper throws and ends in null.
		JSONArray ja = new JSONArray(new JSONTokener(src));
		int len = ja.length();
		for (int i = 0; i < len; i++) {
		    JSONObject jo = ja.getJSONObject(i).getJSONObject(
			    "BusinessBean");

		    // Fields that are absent or JSON null are passed to BsItem as null.
		    String id = null, name = null, logo = null;

		    if (!jo.isNull("id")) {
			id = jo.getString("id");
		    }
		    if (!jo.isNull("name")) {
			name = jo.getString("name");
		    }
		    if (!jo.isNull("logo")) {
			logo = jo.getString("logo");
		    }

		    bItems.add(new BsItem(id, name, logo));

		}

	    }
	} catch (Exception e) {
	    // Any failure, including one partway through the loop, discards the items parsed so far
	    // rather than returning a partial list.
	    bItems = null;
	}

	return bItems;
    }

    /**
     * 获取热点打折信息
     * 
     * @param dCallback
     *            ,如果请求失败，则回调收到null
     */
    public void getComsHotDiscount(final DataReadyCallback dCallback) {
	final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		dCallback.dataReady((List<?>) msg.obj);
	    }
	};
	new Thread() {
	    @Override
	    public void run() {
		// Because the blocking method refreshes the cache, this callback form updates it too.
		List<BinfoBean> lhots = getComsHotDiscount();
		handler.sendMessage(Message.obtain(handler, 0, lhots));
	    };
	}.start();
    }

    /**
     * 获取热点打折信息
     * 
     * @return 如果请求失败，则返回null
     */
    public List<BinfoBean> getComsHotDiscount() {
	// Stays null when the response body is empty or the request or parsing fails.
	List<BinfoBean> bItems = null;
	try {
	    HttpPost httpPost = Command.getHttpPost(moduleUrl, "business.hot",
		    null);
	    String src = NetworkUtilities.doHttpPost(httpPost);
	    if (!TextUtils.isEmpty(src)) {

		bItems = new ArrayList<BinfoBean>();
		JSONArray ja = new JSONArray(new JSONTokener(src));
		int len = ja.length();
		for (int i = 0; i < len; i++) {
		    BinfoBean bean = new BinfoBean();
		    // Each element wraps its data in a "BusinessInfoBean" object; any setter whose key is
		    // absent or null is not called, so that field keeps the bean's default.
		    JSONObject jo = ja.getJSONObject(i).getJSONObject(
			    "BusinessInfoBean");
		    if (!jo.isNull("id")) {
			bean.setId(jo.getString("id"));
		    }
		    if (!jo.isNull("displayName")) {
			bean.setDisplayName(jo.getString("displayName"));
		    }
		    if (!jo.isNull("title")) {
			bean.setTitle(jo.getString("title"));
		    }
		    if (!jo.isNull("info")) {
			bean.setInfo(jo.getString("info"));
		    }
		    if (!jo.isNull("isHot")) {
			// The value is read as a string, so JSON true or "TRUE" gives true, while any other
			// text such as "1" or "yes" gives false.
			bean.setHot(Boolean.parseBoolean(jo.getString("isHot")));
		    }
		    if (!jo.isNull("discountDate")) {
			bean.setDiscountDate(jo.getString("discountDate"));
		    }

		    // add to items
		    bItems.add(bean);
		}
	    }
	} catch (Exception e) {
	    bItems = null;
	}
	// Replaces the cache even when the result is null.
	bihotBeans = bItems;
	return bItems;
    }

    /**
     * 获取商家的打折信息
     * 
     * @param comId
     *            商家id
     * @param dCallback
     */

    public void getComProducts(final String comId,
	    final DataReadyCallback dCallback) {
	final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		dCallback.dataReady((List<?>) msg.obj);
	    }
	};
	new Thread() {
	    @Override
	    public void run() {
		List<BinfoBean> lhots = getComProducts(comId);
		handler.sendMessage(Message.obtain(handler, 0, lhots));
	    };
	}.start();
    }

    /**
     * 获取商家的打折信息
     * 
     * @param comId
     *            商家id
     */

    public List<BinfoBean> getComProducts(String comId) {
	List<BinfoBean> bItems = null;
	try {
	    List<NameValuePair> list = new ArrayList<NameValuePair>();
	    // The shop id is sent as the "shopId" form parameter; the response uses the same
	    // per-element layout as the hot list.
	    list.add(new BasicNameValuePair("shopId", comId));

	    HttpPost httpPost = Command.getHttpPost(moduleUrl,
		    "business.by.shop", list);

	    String src = NetworkUtilities.doHttpPost(httpPost);
	    if (!TextUtils.isEmpty(src)) {
		bItems = new ArrayList<BinfoBean>();
		JSONArray ja = new JSONArray(new JSONTokener(src));
		int len = ja.length();
		for (int i = 0; i < len; i++) {
		    BinfoBean bean = new BinfoBean();
		    JSONObject jo = ja.getJSONObject(i).getJSONObject(
			    "BusinessInfoBean");
		    if (!jo.isNull("id")) {
			bean.setId(jo.getString("id"));
		    }
		    if (!jo.isNull("displayName")) {
			bean.setDisplayName(jo.getString("displayName"));
		    }
		    if (!jo.isNull("title")) {
			bean.setTitle(jo.getString("title"));
		    }
		    if (!jo.isNull("info")) {
			bean.setInfo(jo.getString("info"));
		    }
		    if (!jo.isNull("isHot")) {
			bean.setHot(Boolean.parseBoolean(jo.getString("isHot")));
		    }
		    if (!jo.isNull("discountDate")) {
			bean.setDiscountDate(jo.getString("discountDate"));
		    }

		    // add to items
		    bItems.add(bean);
		}

	    }
	} catch (Exception e) {
	    // On failure the result is null, which the activity treats the same as an empty list.
	    bItems = null;
	}
	return bItems;
    }

    /**
     * 获取商家打折细节信息
     * 
     * @param pid
     *            打折信息id
     * @param dCallback
     */

    public void getProductDetial(final String pid,
	    final DataReadyCallback dCallback) {
	final Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		dCallback.dataReady((List<?>) msg.obj);
	    }
	};
	new Thread() {
	    @Override
	    public void run() {
		BinfoBean lhots = getProductDetial(pid);
		// The single bean is wrapped in a one-element list so the shared List-based callback can
		// carry it; a null result is passed on as null.
		handler.sendMessage(Message.obtain(handler, 0,
			lhots != null ? Collections.singletonList(lhots) : null));
	    };
	}.start();

    }

    /*
     * 获取打折详细信息
     */
    public BinfoBean getProductDetial(String pid) {
	BinfoBean bItems = null;
	try {
	    List<NameValuePair> list = new ArrayList<NameValuePair>();
	    // The discount id is sent as the "discountId" form parameter.
	    list.add(new BasicNameValuePair("discountId", pid));

	    HttpPost httpPost = Command.getHttpPost(moduleUrl,
		    "business.detail", list);
	    String src = NetworkUtilities.doHttpPost(httpPost);
	    if (!TextUtils.isEmpty(src)) {
		JSONArray ja = new JSONArray(new JSONTokener(src));
		// Only the first array element is read; an empty array leaves the result null.
		if (ja != null && ja.length() > 0) {
		    bItems = new BinfoBean();
		    JSONObject jo = ja.getJSONObject(0).getJSONObject(
			    "BusinessInfoBean");
		    if (!jo.isNull("id")) {
			bItems.setId(jo.getString("id"));
		    }
		    if (!jo.isNull("displayName")) {
			bItems.setDisplayName(jo.getString("displayName"));
		    }
		    if (!jo.isNull("title")) {
			bItems.setTitle(jo.getString("title"));
		    }
		    if (!jo.isNull("info")) {
			bItems.setInfo(jo.getString("info"));
		    }
		    if (!jo.isNull("isHot")) {
			bItems.setHot(Boolean.parseBoolean(jo.getString("isHot")));
		    }
		    if (!jo.isNull("discountDate")) {
			bItems.setDiscountDate(jo.getString("discountDate"));
		    }
		}

	    }
	} catch (Exception e) {
	    bItems = null;
	}

	return bItems;
    }

    public String getModuleUrl() {
	return moduleUrl;
    }

    /**
     * Changing the URL affects only later requests; the cached hot list is not cleared.
     */
    public void setModuleUrl(String moduleUrl) {
	this.moduleUrl = moduleUrl;
    }

}
