/*
 * Turns JSON text into DatasMode records, and also into Person_Inf records by handing off to
 * Json_Person_Inf. The text comes either from getUrlContent, when a URL is given, or straight from
 * the caller. A top-level array becomes one DatasMode per element, stored in the houses vector. A
 * single object becomes one DatasMode that is returned directly. For each record, readJsonObject
 * maps known keys to setters, lets Json_User read the nested contact, and merges the "Result" and
 * "reason" keys into one Result object.
 */
package com.alnerio.aclient.smart.square.square_json;

import com.alnerio.aclient.smart.square.square_bin.DatasMode;
import com.alnerio.aclient.smart.square.square_bin.Person_Inf;
import com.alnerio.aclient.smart.square.square_bin.Result;
import com.alnerio.aclient.smart.square.square_bin.User;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Json_DatasMode extends BaseJson {
	/**
	 * Keeps the latest array result. An empty array leaves the vector from the previous call in
	 * place.
	 */
	private Vector<DatasMode> houses = new Vector<DatasMode>();
	
	public Vector<DatasMode> getDatas()
	{
		return houses;
	}
	/**
	 * Parses a JSON array into houses, one DatasMode per element, in array order.
	 */
	private void pasArrayJson(String Content) throws org.json.JSONException
	{
		// wrap the top-level array so it can be read as an object member
		JSONObject jp = new JSONObject("{root:" + Content + "}");
		// Throws JSONException if the content is not an array, and also if any element is not an
		// object.
		JSONArray jr = jp.getJSONArray("root");
		if(jr.length() > 0)
		{
			// A new vector is created only when the array has elements, so a non-empty result
			// never mixes with records from an earlier call.
			houses = new Vector<DatasMode>();
		}
		JSONObject jsonParent;
		for(int i = 0;i < jr.length();i++)
		{
			DatasMode temp_house = new DatasMode();
			jsonParent = jr.getJSONObject(i);
			readJsonObject(jsonParent, temp_house);
			houses.add(temp_house);
		}
	}
	/**
	 * Parses the given text and returns houses. On empty input like "[]" it returns whatever the
	 * previous call left in the vector.
	 */
	public Vector<DatasMode> getDatasModesFromContement(String content) throws org.json.JSONException
	{
		pasArrayJson(content);
		return houses;
	}
	/**
	 * Parses a single JSON object into a new DatasMode without touching houses.
	 */
	private DatasMode pasObjectJson(String Content) throws org.json.JSONException
	{
		JSONObject jsonObject = new JSONObject(Content);
		DatasMode temp_Object = new DatasMode();
		readJsonObject(jsonObject, temp_Object);
		return temp_Object;
	}
	/**
	 * Trims each key for matching but reads its value with the untrimmed key, so a key such as "
	 * title" still matches "title" and can still be looked up. Keys that match nothing are
	 * skipped, and a value of the wrong type throws JSONException.
	 */
	public void readJsonObject(JSONObject jsonParent,DatasMode house) throws org.json.JSONException
	{
		Iterator<?> iterator = jsonParent.keys();
		String temp_key;
		while(iterator.hasNext())
		{				
			String raw_key = (String)iterator.next();
			temp_key = raw_key.trim();
			if(temp_key != null)
			{
				if("_id".equals(temp_key))
				{
					// The id arrives as a nested object, and its "$oid" member holds the id
					// string.
					house.setId(jsonParent.getJSONObject(raw_key).getString("$oid"));
				}
				else if("authorId".equals(temp_key))
				{
					house.setAuthorId(jsonParent.getJSONObject(raw_key).getString("$oid"));
				}
				else if("ca".equals(temp_key))
				{
					house.setCa(jsonParent.getString(raw_key));
				}
				else if("cc".equals(temp_key))
				{
					house.setCc(jsonParent.getString(raw_key));
				}
				else if("cb".equals(temp_key))
				{
					house.setCb(jsonParent.getString(raw_key));
				}
				else if("cd".equals(temp_key))
				{
					house.setCd(jsonParent.getString(raw_key));
				}
				else if("className".equals(temp_key))
				{
					house.setClassName(jsonParent.getString(raw_key));
				}
				else if("contact".equals(temp_key))
				{
					// Json_User fills a new User from the contact object, and that User becomes
					// the record's user.
					JSONObject jsonChild = jsonParent.getJSONObject(raw_key);
					User user = new User();
					Json_User tempJson_User = new Json_User();
					tempJson_User.readJsonObject(jsonChild, user);
					house.setUser(user);
				}
				
				else if ("pUrl".equals(temp_key)) {
					// Copies the URL array element by element into a String array of the same
					// length, in the same order. An empty array gives a zero-length array.
					JSONArray array_Object = jsonParent.getJSONArray(raw_key);
					int size = array_Object.length();
					String[] purls = new String[size];
					for(int i = 0; i < size; i ++)
					{
						purls[i] = array_Object.getString(i);
					}
					house.setpUrls(purls);
				}
				else if ("cq".equals(temp_key)) {
					house.setCq(jsonParent.getString(raw_key));
				}
				else if ("createTime".equals(temp_key)) {
					// Read as a long, so the value has to be numeric.
					house.setCreateTime(jsonParent.getLong(raw_key));
				}
				else if ("cx".equals(temp_key)) {
					house.setCx(jsonParent.getString(raw_key));
				}
				else if ("desc".equals(temp_key)) {
					house.setDesc(jsonParent.getString(raw_key));
				}
				else if ("dj".equals(temp_key)) {
					house.setDj(jsonParent.getString(raw_key));
				}
				else if ("djfw".equals(temp_key)) {
					house.setDjfw(jsonParent.getString(raw_key));
				}
				else if ("expireTime".equals(temp_key)) {
					house.setExpireTime(jsonParent.getLong(raw_key));
				}
				else if ("ea".equals(temp_key)) {
					house.setEa(jsonParent.getString(raw_key));
				}
				else if ("gq".equals(temp_key)) {
					house.setGq(jsonParent.getString(raw_key));
				}
				else if ("hits".equals(temp_key)) {
					house.setHits(jsonParent.getString(raw_key));
				}
				else if ("hx1".equals(temp_key)) {
					house.setHx1(jsonParent.getString(raw_key));
				}
				else if ("hx2".equals(temp_key)) {
					house.setHx2(jsonParent.getString(raw_key));
				}
				else if ("hx3".equals(temp_key)) {
					house.setHx3(jsonParent.getString(raw_key));
				}
				else if ("hx4".equals(temp_key)) {
					house.setHx4(jsonParent.getString(raw_key));
				}
				else if ("ipv4".equals(temp_key)) {
					house.setIpv4(jsonParent.getString(raw_key));
				}
				else if ("jc".equals(temp_key)) {
					house.setJc(jsonParent.getString(raw_key));
				}
				else if ("jg".equals(temp_key)) {
					house.setJg(jsonParent.getString(raw_key));
				}
				else if ("jgfw".equals(temp_key)) {
					house.setJgfw(jsonParent.getString(raw_key));
				}
				else if ("jt".equals(temp_key)) {
					house.setJt(jsonParent.getString(raw_key));
				}
				else if ("jzmj".equals(temp_key)) {
					house.setJzmj(jsonParent.getString(raw_key));
				}
				else if ("jznd".equals(temp_key)) {
					house.setJznd(jsonParent.getString(raw_key));
				}
				else if ("lc1".equals(temp_key)) {
					house.setLc1(jsonParent.getString(raw_key));
				}
				else if ("lc2".equals(temp_key)) {
					house.setLc2(jsonParent.getString(raw_key));
				}
				else if ("lx".equals(temp_key)) {
					house.setLx(jsonParent.getString(raw_key));
				}
				else if ("mjfw".equals(temp_key)) {
					house.setMjfw(jsonParent.getString(raw_key));
				}
				else if ("pic".equals(temp_key)) {
					house.setPic(jsonParent.getString(raw_key));
				}
				else if ("price".equals(temp_key)) {
					house.setPrice(jsonParent.getString(raw_key));
				}
				else if ("qy".equals(temp_key)) {
					house.setQy(jsonParent.getString(raw_key));
				}
				else if ("sq".equals(temp_key)) {
					house.setSq(jsonParent.getString(raw_key));
				}
				else if ("src".equals(temp_key)) {
					house.setSrc(jsonParent.getString(raw_key));
				}
				else if ("status".equals(temp_key)) {
					house.setStatus(jsonParent.getString(raw_key));
				}
				else if ("sy".equals(temp_key)) {
					house.setSy(jsonParent.getString(raw_key));
				}
				else if ("topTime".equals(temp_key)) {
					house.setTopTime(jsonParent.getLong(raw_key));
				}
				else if ("title".equals(temp_key)) {
					house.setTitle(jsonParent.getString(raw_key));
				}
				else if ("type2".equals(temp_key)) {
					// "type2" fills the type, while "type1" below fills the parent type.
					house.setType(jsonParent.getString(raw_key));
				}
				else if ("type1".equals(temp_key)) {
					house.setParent_type(jsonParent.getString(raw_key));
				}
				else if ("wy".equals(temp_key)) {
					house.setWy(jsonParent.getString(raw_key));
				}
				else if ("dz".equals(temp_key)) {
					house.setDz(jsonParent.getString(raw_key));
				}
				else if ("zjbh".equals(temp_key)) {
					house.setZjbh(jsonParent.getString(raw_key));
				}
				else if ("zs".equals(temp_key)) {
					house.setZs(jsonParent.getString(raw_key));
				}
				else if ("zx".equals(temp_key)) {
					house.setZx(jsonParent.getString(raw_key));
				}
				else if ("pUrl".equals(temp_key)) {
					house.setpUrl(jsonParent.getString(raw_key));
				}
				else if("Result".equals(temp_key)){
					// The Result object is created only when first needed, so "Result" and
					// "reason" end up in the same object whichever key comes first.
					Result tempResult = house.getResult();
					if(tempResult == null){
						tempResult = new Result();
						house.setResult(tempResult);
					}
					tempResult.setSuccessed(jsonParent.getBoolean(raw_key));
				}
				else if("reason".equals(temp_key)){
					Result tempResult = house.getResult();
					if(tempResult == null){
						tempResult = new Result();
						house.setResult(tempResult);
					}
					tempResult.setReason(jsonParent.getString(raw_key));
				}
			}	
		}
	}
	
	
	/**
	 * Fetches the URL and parses the reply as an array into houses, which callers then read
	 * through getDatas.
	 */
	public void jsonHttp(String urlAddr) throws org.json.JSONException,Exception
	{
		pasArrayJson(getUrlContent(urlAddr));
	}

	/**
	 * Fetches the URL and parses the reply as a single object.
	 */
	public DatasMode getDatasModeInf(String urlAddr) throws org.json.JSONException,Exception
	{
		return pasObjectJson(getUrlContent(urlAddr));
	}
	/**
	 * Fetches the URL and lets Json_Person_Inf fill a new Person_Inf from the reply object.
	 */
	public Person_Inf getPerson_Inf_FromUrl(String strUrl) throws org.json.JSONException,Exception
	{
		JSONObject jsonObject = new JSONObject(getUrlContent(strUrl));
		Person_Inf temp_Object = new Person_Inf();
		Json_Person_Inf tempJson_Person_Inf = new Json_Person_Inf();
		tempJson_Person_Inf.readJsonObject(jsonObject, temp_Object);
		return temp_Object;
	}
	/**
	 * Same as getPerson_Inf_FromUrl, but parses text that has already been fetched.
	 */
	public Person_Inf getPerson_Inf_FromContext(String Context) throws org.json.JSONException
	{
		JSONObject jsonObject = new JSONObject(Context);
		Person_Inf temp_Object = new Person_Inf();
		Json_Person_Inf tempJson_Person_Inf = new Json_Person_Inf();
		tempJson_Person_Inf.readJsonObject(jsonObject, temp_Object);
		return temp_Object;
	}
}
