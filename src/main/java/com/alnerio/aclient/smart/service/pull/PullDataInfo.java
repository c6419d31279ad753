/*
 * Holds one pulled message and builds it from a server JSON reply. parsePullData reads the object
 * under the "PullData" key, requires "msg" and "moduleKey", and copies "parameter", "wapUrl",
 * "endTime" and "id" only when they are present and not JSON null, so absent ones stay null or 0.
 * The pull operators in this package call it and may then overwrite parameter or set notifyId,
 * which the parser never fills.
 */
package com.alnerio.aclient.smart.service.pull;

import com.alnerio.aclient.smart.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PullDataInfo {
	
	private int msgId;			// 消息的ID 
	private String message;		// 消息内容
	private String moduleKey;	// moduleKey
	private String parameter;	// parameter
	private String wapUrl;		// wapUrl地址
	private String endTime;		// 活动结束时间
	/**
	 * The parser leaves this at 0; PullWeatherInfoOperator sets it after parsing.
	 */
	private int notifyId ;		// 消息对应的notify  id , 仅用于天气的查询

	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getModuleKey() {
		return moduleKey;
	}
	public void setModuleKey(String moduleKey) {
		this.moduleKey = moduleKey;
	}
	public String getParameter() {
		return parameter;
	}
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	public String getWapUrl() {
		return wapUrl;
	}
	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public int getNotifyId() {
		return notifyId;
	}
	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}
	
	
	/**
	 * 解析pullData ， 生成 PullDataInfo 对象 
	 * @param data 
	 * @return
	 */
	public static PullDataInfo parsePullData(String data){
		PullDataInfo pInfo = null;
		
		try{
			// The object is created before parsing starts. A JSONException discards it and
			// returns null.
			pInfo = new PullDataInfo();
			JSONObject root  = new JSONObject(data);
			
			// getJSONObject and getString throw JSONException when the key is missing, so a reply
			// without PullData, msg or moduleKey makes the method return null.
			JSONObject pData = root.getJSONObject("PullData");
			pInfo.setMessage(pData.getString("msg"));
			pInfo.setModuleKey(pData.getString("moduleKey"));
			
			// isNull is true both for an absent key and for an explicit JSON null, so these four
			// fields are optional, e.g. {"PullData":{"msg":"a","moduleKey":"b"}} parses with
			// parameter, wapUrl and endTime null and msgId 0.
			if( !pData.isNull("parameter") ){
				pInfo.setParameter(pData.getString("parameter"));
			}
			if( !pData.isNull("wapUrl") ){
				pInfo.setWapUrl(pData.getString("wapUrl"));
			}
			if( !pData.isNull("endTime") ){
				pInfo.setEndTime(pData.getString("endTime"));
			}
			if( !pData.isNull("id") ){
				pInfo.setMsgId(pData.getInt("id"));
			}
				
		}catch(JSONException e){
			LogUtil.e("Pull", e.toString());
			pInfo = null;
		}
		return pInfo;
	}
	
}
