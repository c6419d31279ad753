/*
 * Fills a User from a JSON object by matching trimmed keys to setters, and reads each value with
 * the original key. The nested "vip" object is handed to Json_Vip. The "_id" object gives its
 * "$oid" string. From "profile", only one value is kept. Unknown keys are skipped, and so are
 * "roles".
 */
package com.alnerio.aclient.smart.square.square_json;

import com.alnerio.aclient.smart.square.square_bin.User;
import com.alnerio.aclient.smart.square.square_bin.Vip;

import java.util.Iterator;

import org.json.JSONObject;

public class Json_User extends BaseJson {
	public void readJsonObject(JSONObject jsonObject,User user) throws org.json.JSONException{
		Iterator<?> iterator = jsonObject.keys();
		String temp_key;
		while(iterator.hasNext())
		{				
			String raw_key = (String)iterator.next();
			temp_key = raw_key.trim();
			if("email".equals(temp_key)){
				user.setEmail(jsonObject.getString(raw_key));
			}else if("mobile".equals(temp_key)){
				user.setMobile(jsonObject.getString(raw_key));
			}else if("msn".equals(temp_key)){
				user.setMSN(jsonObject.getString(raw_key));
			}else if("phone".equals(temp_key)){
				user.setPhone(jsonObject.getString(raw_key));
			}else if("qq".equals(temp_key)){
				user.setQq(jsonObject.getString(raw_key));
			}else if ("desc".equals(temp_key)) {
				user.setDesc(jsonObject.getString(raw_key));			
			}else if ("address".equals(temp_key)) {
				user.setAddress(jsonObject.getString(raw_key));			
			}
			else if("trueName".equals(temp_key))
			{
				// The "trueName" key fills the user name.
				user.setUser_name(jsonObject.getString(raw_key));
			}
			else if("lastLogin".equals(temp_key))
			{
				user.setLastLogin(jsonObject.getString(raw_key));
			}
			else if("className".equals(temp_key))
			{
				user.setClassName(jsonObject.getString(raw_key));
			}
			else if("createTime".equals(temp_key))
			{
				// Both time fields are read as longs and must be numeric, while lastLogin is read
				// as a string.
				user.setCreateTime(jsonObject.getLong(raw_key));
			}
			else if("expireTime".equals(temp_key))
			{
				user.setExpireTime(jsonObject.getLong(raw_key));
			}
			else if ("roles".equals(temp_key))
			{
				// roles are ignored
			}
			else if ("vip".equals(temp_key))
			{
				JSONObject jsonChild = jsonObject.getJSONObject(raw_key);
				Json_Vip json_Vip = new Json_Vip();
				Vip tempVip = new Vip();
				json_Vip.readJsonObject(jsonChild, tempVip);
				user.setVip(tempVip);
			}
			else if ("ipv4".equals(temp_key))
			{
				user.setIpv4(jsonObject.getString(raw_key));
			}
			else if ("_id".equals(temp_key))
			{
				// The id is nested as an object whose "$oid" member holds the string.
				user.setId(jsonObject.getJSONObject(raw_key).getString("$oid"));
			}
			else if ("password".equals(temp_key))
			{
				user.setPassword(jsonObject.getString(raw_key));
			}
			else if ("loginName".equals(temp_key))
			{
				user.setLoginName(jsonObject.getString(raw_key));
			}
			else if("profile".equals(temp_key))
			{
				JSONObject jsonChild = jsonObject.getJSONObject(raw_key);
				// Scans the profile keys in iteration order and keeps the first value whose key is
				// trueName, phone, email or MSN, then stops. Only email and MSN are compared
				// without regard to case. For example, {"Email":"a@b"} sets the profile to "a@b",
				// but {"TrueName":"x"} matches nothing.
				Iterator<?> temp_iterator = jsonChild.keys();
				String temp_key_1;
				while(temp_iterator.hasNext())
				{
					String raw_key_1 = (String)temp_iterator.next();
					temp_key_1 = raw_key_1.trim();
					if("trueName".equals(temp_key_1))
					{
						user.setProfile(jsonChild.getString(raw_key_1));
						break;
					}
					else if("phone".equals(temp_key_1))
					{
						user.setProfile(jsonChild.getString(raw_key_1));
						break;
					}
					else if("email".equalsIgnoreCase(temp_key_1))
					{
						user.setProfile(jsonChild.getString(raw_key_1));
						break;
					}
					else if("MSN".equalsIgnoreCase(temp_key_1))
					{
						user.setProfile(jsonChild.getString(raw_key_1));
						break;
					}
				}
									
			}
			else if("lastLogin".equals(temp_key))
			{
				user.setLastLogin(jsonObject.getString(raw_key));
			}
			
		}
	}
}
