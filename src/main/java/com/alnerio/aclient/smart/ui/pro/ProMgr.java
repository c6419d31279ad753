/*
 * Fetches procedure data from a server. Each method builds form parameters, asks
 * Command.getHttpPost for a request named by an operation string, takes the response body from
 * NetworkUtilities.doHttpPost, and parses it with org.json. One method returns categories with
 * their procedure titles and ids, one returns a single procedure's detail, and one returns keyword
 * search hits. An empty body yields null. Every exception is caught, and only getProItems logs it.
 */
package com.alnerio.aclient.smart.ui.pro;

import android.text.TextUtils;
import android.util.Log;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProMgr {

    /**
     * Expects a JSON array whose elements each wrap a "ProcessTypeInfo" object with an optional
     * "category" string and an optional "processList" array. Each entry in that array wraps a
     * "ProcessInfo" object with optional "id" and "title" values.
     */
    public List<ProItem> getProItems(String url, String wcid, String ptype) {
        List<ProItem> pItems = null;
        try {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("city", wcid));
            list.add(new BasicNameValuePair("processtype", ptype));
            HttpPost httpPost = Command.getHttpPost(url,
                    "process.list.type", list);
            String content = NetworkUtilities.doHttpPost(httpPost);
            if (!TextUtils.isEmpty(content)) {
                JSONArray array = new JSONArray(content);
                // The list is assigned before parsing, so an exception partway through returns the
                // groups already added rather than null. For example, if the third element lacks
                // "ProcessTypeInfo", two groups come back.
                pItems = new ArrayList<ProItem>();
                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i)
                            .getJSONObject("ProcessTypeInfo");
                    ProItem item = new ProItem();
                    // A missing or JSON-null category leaves the group title unset.
                    if (!object.isNull("category")) {
                        item.setTitle(object.getString("category"));
                    }
                    if (!object.isNull("processList")) {
                        JSONArray jarr = object.getJSONArray("processList");
                        for (int j = 0; j < jarr.length(); j++) {
                            JSONObject pobj = jarr.getJSONObject(j)
                                    .getJSONObject("ProcessInfo");
                            // A missing id or title becomes an empty string, so every list entry
                            // still yields a sub item.
                            String id = "";
                            String title = "";
                            if (!pobj.isNull("id")) {
                                id = pobj.getString("id");
                            }
                            if (!pobj.isNull("title")) {
                                title = pobj.getString("title");
                            }
                            item.addProSubItem(new ProSubItem(title, id));
                        }
                    }
                    pItems.add(item);
                }
            }

        } catch (Exception e) {
            LogUtil.d("Procedure", "P d=", e);
        }
        return pItems;
    }

    /**
     * Returns a ProSubItem filled with content, image, url and title, or null for an empty body, a
     * body without "ProcessInfo", or a parse failure.
     */
    public ProSubItem getProSItemDetial(String url, String wcid, String pid) {
        ProSubItem item = null;
        try {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("city", wcid));
            list.add(new BasicNameValuePair("processid", pid));
            HttpPost httpPost = Command.getHttpPost(url,
                    "process.get.detail", list);
            String content = NetworkUtilities.doHttpPost(httpPost);
            // Logs the raw response body before any parsing.
            Log.d("Procedure", "P d=" + content);
            if (!TextUtils.isEmpty(content)) {
                // A plain substring check: bodies without the text "ProcessInfo" return null
                // without being parsed.
                if (content.contains("ProcessInfo")) {
                    JSONObject pobj = new JSONObject(content)
                            .getJSONObject("ProcessInfo");
                    // Created before its fields are set, so any field missing from the response
                    // simply stays unset.
                    item = new ProSubItem();
                    if (!pobj.isNull("content")) {
                        item.setContent(pobj.getString("content"));
                    }
                    if (!pobj.isNull("image")) {
                        item.setImageurl(pobj.getString("image"));
                    }
                    if (!pobj.isNull("url")) {
                        item.setWepurl(pobj.getString("url"));
                    }
                    if (!pobj.isNull("title")) {
                        item.setTitle(pobj.getString("title"));
                    }
                }
            }
        } catch (Exception e) {
        }
        return item;
    }

    /**
     * Sends the keyword together with the city and process type. Expects a flat JSON array of
     * "ProcessInfo" objects, each turned into a title and id pair.
     */
    public List<ProSubItem> getProSearchItems(String url, String wcid,
                                              String ptype, String key) {
        List<ProSubItem> retItems = null;
        try {
            List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("city", wcid));
            list.add(new BasicNameValuePair("processtype", ptype));
            list.add(new BasicNameValuePair("keyword", key));
            HttpPost httpPost = Command.getHttpPost(url, "process.search", list);
            String content = NetworkUtilities.doHttpPost(httpPost);
            if (!TextUtils.isEmpty(content)) {
                JSONArray array = new JSONArray(content);
                // As in getProItems, an exception partway through returns the hits parsed so far
                // instead of null.
                retItems = new ArrayList<ProSubItem>();
                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i)
                            .getJSONObject("ProcessInfo");
                    // A missing id or title falls back to an empty string rather than skipping the
                    // hit.
                    String id = "";
                    String title = "";
                    if (!object.isNull("id")) {
                        id = object.getString("id");
                    }
                    if (!object.isNull("title")) {
                        title = object.getString("title");
                    }
                    retItems.add(new ProSubItem(title, id));
                }
            }
        } catch (Exception e) {
        }
        return retItems;
    }

}
