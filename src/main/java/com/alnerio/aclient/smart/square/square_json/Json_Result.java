/*
 * Reads the success flag from "Result" and the text from "reason" into an existing Result, working
 * either from raw JSON text or from an object that is already parsed. Other keys are ignored, and
 * a value of the wrong type throws JSONException.
 */
package com.alnerio.aclient.smart.square.square_json;

import com.alnerio.aclient.smart.square.square_bin.Result;

import java.util.Iterator;

import org.json.JSONObject;

public class Json_Result extends BaseJson {
	public void readJson(String Context,Result result) throws org.json.JSONException
	{
		JSONObject jsonObject = new JSONObject(Context); 
		readJsonObject(jsonObject, result);
	}
	public void readJsonObject(JSONObject jsonObject,Result result) throws org.json.JSONException{
		Iterator<?> iterator = jsonObject.keys();
		String temp_key;
		while(iterator.hasNext())
		{				
			String raw_key = (String)iterator.next();
			temp_key = raw_key.trim();
			if("Result".equals(temp_key)){
				result.setSuccessed(jsonObject.getBoolean(raw_key));
			}else if("reason".equals(temp_key)){
				result.setReason(jsonObject.getString(raw_key));
			}
		}
	}
}
