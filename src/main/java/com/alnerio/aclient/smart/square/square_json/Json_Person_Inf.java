/*
 * Fills a Person_Inf from a JSON object. The integer counts show, verify and reject are copied
 * directly, the nested user object is read with Json_User, and the "Result" and "reason" keys go
 * into one Result that is created the first time either key appears. Keys are trimmed before they
 * are compared, but values are read with the original key. Unknown keys are ignored.
 */
package com.alnerio.aclient.smart.square.square_json;

import com.alnerio.aclient.smart.square.square_bin.Person_Inf;
import com.alnerio.aclient.smart.square.square_bin.Result;
import com.alnerio.aclient.smart.square.square_bin.User;

import java.util.Iterator;

import org.json.JSONObject;

public class Json_Person_Inf extends BaseJson {
	public void readJsonObject(JSONObject jsonObject,Person_Inf person_Inf) throws org.json.JSONException{
		Iterator<?> iterator = jsonObject.keys();
		String temp_key;
		while(iterator.hasNext())
		{				
			String raw_key = (String)iterator.next();
			temp_key = raw_key.trim();
			if("show".equals(temp_key)){
				person_Inf.setShow(jsonObject.getInt(raw_key));
			}else if("verify".equals(temp_key)){
				person_Inf.setVerify(jsonObject.getInt(raw_key));
			}else if("reject".equals(temp_key)){
				person_Inf.setReject(jsonObject.getInt(raw_key));
			}
			else if("user".equals(temp_key)){
				User user = new User();
				JSONObject jsonChild = jsonObject.getJSONObject(raw_key);
				Json_User tempJson_User = new Json_User();
				tempJson_User.readJsonObject(jsonChild, user);
				person_Inf.setUser(user);
			}
			else if("Result".equals(temp_key)){
				Result tempResult = person_Inf.getResult();
				if(tempResult == null){
					tempResult = new Result();
					person_Inf.setResult(tempResult);
				}
				tempResult.setSuccessed(jsonObject.getBoolean(raw_key));
			}
			else if("reason".equals(temp_key)){
				Result tempResult = person_Inf.getResult();
				if(tempResult == null){
					tempResult = new Result();
					person_Inf.setResult(tempResult);
				}
				tempResult.setReason(jsonObject.getString(raw_key));
			}
		}
	}
}
