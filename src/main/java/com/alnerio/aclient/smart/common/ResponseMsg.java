/*
 * Turns a JSON reply into a ResponseMsg by reading the msg and code fields of its nested
 * "ResponseMsg" object.
 */
package com.alnerio.aclient.smart.common;

import com.alnerio.aclient.smart.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseMsg {
	
	private String message;
	private int code;
	
	/**
	 * Returns null when the text is not valid JSON or when the "ResponseMsg" key is missing or
	 * null. If msg or code is missing, the exception is logged and the object comes back only
	 * partly filled.
	 */
	public static ResponseMsg parse(String info) {
		ResponseMsg response = null;
		try {
			JSONObject jsonObject = new JSONObject(info);
			if(!jsonObject.isNull("ResponseMsg")) {
				response = new ResponseMsg();
				jsonObject = jsonObject.getJSONObject("ResponseMsg");
				response.setMessage(jsonObject.getString("msg"));
				response.setCode(jsonObject.getInt("code"));
			}
		 } catch (JSONException e) {
			 LogUtil.e(Constants.PULL_TAG, "parse", e);
		 }
		 return response;		
	}
	
	public int getCode() {
		return code;
	}
	
	public void setCode(int code) {
		this.code = code;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
}
