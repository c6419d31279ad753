/*
 * Wraps the bus-information web calls for a work city: each method builds form parameters, posts
 * them through Command.getHttpPost and NetworkUtilities.doHttpPost, and turns the JSON array reply
 * into BusLine or BusRoute objects. The two autocomplete lookups come in pairs, a blocking form
 * that returns a list and a callback form that runs the blocking one on a new thread and hands the
 * result back through a Handler. The three search methods block the calling thread and report only
 * by sending a Message to the caller's Handler, with the message what code telling which result
 * type obj carries.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.traffic.BusLine;
import com.alnerio.aclient.smart.traffic.BusRoute;
import com.alnerio.aclient.smart.util.DataReadyInterface;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrafficMgr {
    /**
     * Blocks on the network, so it must not run on the UI thread; the callback overload below runs
     * it on a worker thread.
     */
    public List<BusLine> autoCompleteStationText(String url,String wcid,String txt){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        
        parameters.add(new BasicNameValuePair("stationkey", txt));
        
        parameters.add(new BasicNameValuePair("workcityid", wcid));
        
        HttpPost httpRequest = Command.getHttpPost(url,
                "changshubus.list.station", parameters);
        
        // An empty or null reply skips parsing and the method returns null, the same as any
        // failure before the list is created.
        String strResult = NetworkUtilities.doHttpPost(httpRequest);
        LogUtil.v("ZZH", ""+strResult);
        List<BusLine> strs = null;
        // Exceptions are swallowed, so a malformed reply yields null, or a partial list if it
        // fails after the list exists.
        if (!TextUtils.isEmpty(strResult)) {
            try {
                JSONArray json = new JSONArray(strResult);
                
                // The list is created before the loop, so an empty JSON array gives an empty list
                // rather than null, unlike the line lookup below.
                strs = new ArrayList<BusLine>();
                int len = json.length();
                for(int i=0;i<len;i++){
                    BusLine item = new BusLine();
                    // Each array element is read as a plain string holding a station name, with no
                    // wrapping object.
                    item.setName(json.getString(i));
                    // The reply carries names only, so every entry gets the same fixed id "xx".
                    item.setId("xx");
                    strs.add(item);
                }
            } catch (Exception e) {
            }
        }
        
        return strs;
    }
    /**
     * Must be called on a thread with a Looper, normally the UI thread, because the no-argument
     * Handler binds to the calling thread's Looper. dInterface then receives the list, or null, on
     * that thread.
     */
    public void autoCompleteStationText(final String url,final  String wcid,final  String txt,final  DataReadyInterface dInterface){
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                
                dInterface.onDataReady(msg.obj);
            }
        };
        // A new thread is started for every call, and nothing cancels earlier ones, so replies can
        // arrive out of order when the user types quickly.
        new Thread() {
            public void run() {
                handler.sendMessage(Message.obtain(handler,
                        0, autoCompleteStationText(url,wcid,txt)));
            }
        }.start();
    }
    
    
    public List<BusLine> autoCompleteLineText(String url,String wcid,String txt){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        
        parameters.add(new BasicNameValuePair("linekey", txt));
        
        parameters.add(new BasicNameValuePair("workcityid", wcid));
        
        HttpPost httpRequest = Command.getHttpPost(url,
                "changshubus.list.line", parameters);
        
        String strResult = NetworkUtilities.doHttpPost(httpRequest);
        
        // Unlike the station lookup, an empty array leaves this null, so callers see null both for
        // no match and for failure.
        List<BusLine> strs = null;
        if (!TextUtils.isEmpty(strResult)) {
            try {
                JSONArray json = new JSONArray(strResult);
                
                if(null!=json&&json.length()>0){
                    strs = new ArrayList<BusLine>();
                    
                    for(int i=0;i<json.length();i++){
                        // Each element is an object wrapping the line under a "BusLine" key. A
                        // missing key throws, which the catch below turns into a null or partial
                        // result.
                        JSONObject itemjson = json.getJSONObject(i);
                        
                        JSONObject item = itemjson.getJSONObject("BusLine");
                        
                        BusLine bl = new BusLine();
                        // Fields are set only when present and not JSON null, so missing ones keep
                        // BusLine's defaults.
                        if (!item.isNull("id"))
                            bl.setId(item.getString("id"));
                        if (!item.isNull("busname"))
                            bl.setName(item.getString("busname"));
                        
                        strs.add(bl);
                    }
                }
            } catch (Exception e) {
            }
        }
        
        return strs;
    }
    /**
     * Same threading contract as the station callback: create it on a Looper thread, and
     * dInterface gets the list or null there.
     */
    public void autoCompleteLineText(final String url,final String wcid,final String txt,final DataReadyInterface dInterface){
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                
                dInterface.onDataReady(msg.obj);
            }
        };
        new Thread() {
            public void run() {
                handler.sendMessage(Message.obtain(handler,
                        0, autoCompleteLineText(url,wcid,txt)));
            }
        }.start();
    }

    
    /**
     * Runs the network call on the calling thread. It sends what 12 with a single BusLine, or with
     * null when the array is empty, and what 0 with a ResponseMsg when the reply is a server
     * message.
     */
    public void getBusInfoByLineId(String url,String wcid,String lineId,Handler handler){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        
        parameters.add(new BasicNameValuePair("buslineid", lineId));
        parameters.add(new BasicNameValuePair("workcityid", wcid));
        
        HttpPost httpRequest = Command.getHttpPost(url,
                "changshubus.search.line", parameters);
        String strResult = NetworkUtilities.doHttpPost(httpRequest);
        BusLine bl = null;
        try {
            // Any reply containing the text "ResponseMsg" is treated as a server message rather
            // than data, and so is an empty reply, which is handed to ResponseMsg.parse as well.
            if(!TextUtils.isEmpty(strResult)&&!strResult.contains("ResponseMsg")){
                JSONArray json = new JSONArray(strResult);
                
                if(null!=json&&json.length()>0){
                    
                    // Only the first array element is used; any further matches are ignored.
                    JSONObject itemjson = json.getJSONObject(0);
                    
                    JSONObject item = itemjson.getJSONObject("BusLine");
                    
                    bl = new BusLine();
                    if (!item.isNull("id"))
                        bl.setId(item.getString("id"));
                    if (!item.isNull("busname"))
                        bl.setName(item.getString("busname"));
                    if (!item.isNull("busqs"))
                        bl.setStartend(item.getString("busqs"));
                    if (!item.isNull("bustime"))
                        bl.setTime(item.getString("bustime"));
                    if (!item.isNull("busje"))
                        bl.setJine(item.getString("busje"));
                    if (!item.isNull("busno"))
                        bl.setBusno(item.getString("busno"));
                    
                    
                    List<String> stations = new ArrayList<String>();
                    // Probes the keys stan1 through stan98 in order and skips any missing or null
                    // ones. For example, keys stan1, stan2 and stan5 give a three-element list in
                    // that order, while a stan99 would never be read.
                    for(int i=1;i<99;i++){
                        if (!item.isNull("stan" + i)){
                            
                            stations.add(item.getString("stan"+i));
                        }
                    }
                    bl.setStations(stations);

                }
                handler.sendMessage(Message.obtain(handler,
                        12, bl));
            }else{
                ResponseMsg data = ResponseMsg.parse(strResult);
                handler.sendMessage(Message.obtain(handler,
                        0, data));
            }
            
        } catch (Exception e) {
            // On any exception the message has what 0 and a null obj, so handlers must not assume
            // obj is a ResponseMsg for code 0.
            handler.sendMessage(Message.obtain(handler,
                    0));
        }
    }
    
    /**
     * Blocks like getBusInfoByLineId but returns every line through the given station key, as what
     * 11 with a list of BusLine.
     */
    public void getLinesByZdName(String url,String wcid,String skey,Handler handler){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        
        parameters.add(new BasicNameValuePair("stationkey", skey));
        
        parameters.add(new BasicNameValuePair("workcityid", wcid));
        
        HttpPost httpRequest = Command.getHttpPost(url,
                "changshubus.search.station", parameters);
        
        String strResult = NetworkUtilities.doHttpPost(httpRequest);
        List<BusLine> bls = null;
        try {
            if(!TextUtils.isEmpty(strResult)&&!strResult.contains("ResponseMsg")){
                JSONArray json = new JSONArray(strResult);
                
                if(null!=json&&json.length()>0){
                    // Not reached for an empty array, so what 11 can arrive with a null obj.
                    bls = new ArrayList<BusLine>();
                    
                    for(int i=0;i<json.length();i++){
                        JSONObject itemjson = json.getJSONObject(i);
                        
                        JSONObject item = itemjson.getJSONObject("BusLine");
                        
                        BusLine bl = new BusLine();
                        if (!item.isNull("id"))
                            bl.setId(item.getString("id"));
                        if (!item.isNull("busname"))
                            bl.setName(item.getString("busname"));
                        if (!item.isNull("busqs"))
                            bl.setStartend(item.getString("busqs"));
                        if (!item.isNull("bustime"))
                            bl.setTime(item.getString("bustime"));
                        if (!item.isNull("busje"))
                            bl.setJine(item.getString("busje"));
                        
                        // Same stan1 to stan98 scan as above, rebuilt per line. Unlike
                        // getBusInfoByLineId, busno is not copied here.
                        List<String> stations = new ArrayList<String>();
                        for(int j=1;j<99;j++){
                            if (!item.isNull("stan" + j)){
                                
                                stations.add(item.getString("stan"+j));
                            }
                        }
                        bl.setStations(stations);
                        bls.add(bl);
                    }
                    
                }
                handler.sendMessage(Message.obtain(handler,
                        11, bls));
            }else{
                ResponseMsg data = ResponseMsg.parse(strResult);
                handler.sendMessage(Message.obtain(handler,
                        0, data));
            }
        } catch (Exception e) {
            handler.sendMessage(Message.obtain(handler,
                    0));
        }
    }
    
    /**
     * Searches routes between two station names and sends what 13 with a list of BusRoute, or the
     * usual what 0 on a server message or exception.
     */
    public void getChangBusInfo(String url,String wcid,String start,String end,Handler handler){
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        
        parameters.add(new BasicNameValuePair("startstation", start));
        parameters.add(new BasicNameValuePair("endstation", end));
        
        parameters.add(new BasicNameValuePair("workcityid", wcid));
        
        HttpPost httpRequest = Command.getHttpPost(url,
                "changshubus.search.route", parameters);
        
        String strResult = NetworkUtilities.doHttpPost(httpRequest);
        try{
            if(!TextUtils.isEmpty(strResult)&&!strResult.contains("ResponseMsg")){
                JSONArray json = new JSONArray(strResult);
                // Created before the length check, so an empty array still sends what 13 with an
                // empty list, not null.
                List<BusRoute> routes = new ArrayList<BusRoute>();
                if(null!=json&&json.length()>0){
                    for(int i=0;i<json.length();i++){
                        JSONObject itemjson = json.getJSONObject(i);
                        
                        // A missing "BusRoute" key throws and drops the whole result to the what 0
                        // path, not just that element.
                        JSONObject item = itemjson.getJSONObject("BusRoute");
                        
                        BusRoute route = new BusRoute();
                        // The keys ending in 1 and the unsuffixed keys are read independently;
                        // each is copied only when present and not JSON null.
                        if (!item.isNull("startStop1")){
                            route.setStartStop1(item.getString("startStop1"));
                        }
                        if (!item.isNull("endStop1")){
                            route.setEndStop1(item.getString("endStop1"));
                        }
                        if (!item.isNull("route1")){
                            route.setRoute1(item.getString("route1"));
                        }
                        if (!item.isNull("stopCount1")){
                            route.setStopcount1(item.getString("stopCount1"));
                        }
                        if (!item.isNull("startStop")){
                            route.setStartStop(item.getString("startStop"));
                        }
                        if (!item.isNull("endStop")){
                            route.setEndStop(item.getString("endStop"));
                        }
                        if (!item.isNull("route")){
                            route.setRoute(item.getString("route"));
                        }
                        if (!item.isNull("stopCount")){
                            route.setStopcount(item.getString("stopCount"));
                        }
                        routes.add(route);
                    }
                }
                handler.sendMessage(Message.obtain(handler,
                        13, routes));
            }else{
                // Empty replies also land here, so ResponseMsg.parse receives an empty or null
                // string in that case.
                ResponseMsg data = ResponseMsg.parse(strResult);
                handler.sendMessage(Message.obtain(handler,
                        0, data));
            }
        }catch(Exception e){
            handler.sendMessage(Message.obtain(handler,
                    0));
        }
    }
}
