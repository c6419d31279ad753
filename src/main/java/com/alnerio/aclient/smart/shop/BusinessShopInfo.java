/*
 * Holds one shop's data as strings, among them name, rating, average price, address, phone,
 * categories, location, three scores, coordinates, collection flag, distance, picture, coupon and
 * recommendation type. toJson walks a flat list of key and value pairs and writes them into an
 * inner object, which it wraps under the single key BusinessShopInfo. Coordinates and distance
 * stay strings here, so any distance sorting or map use needs them parsed first. Province, region
 * and the three scores have setters only, yet toJson still writes them.
 */
package com.alnerio.aclient.smart.shop;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessShopInfo {
	private String name;
	private String starLevel;
	private String province;
	private String avgPrice;
	private String keyWord;
	private String address;
	private String phone;
	private String cityName;
	private String category1;
	private String category2;
	private String area;
	private String region;
	private String description;
	private String transportation;
	private String score1;
	private String score2;
	private String score3;
	private String id;
	private String latitude;
	private String longitude;
	private String isCollection;
	private String distance;
	private String picture;
	private String couponId;
	private String couponTitle;
	private String recommendType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCategory1() {
		return category1;
	}

	public void setCategory1(String category1) {
		this.category1 = category1;
	}

	public String getCategory2() {
		return category2;
	}

	public void setCategory2(String category2) {
		this.category2 = category2;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTransportation() {
		return transportation;
	}

	public void setTransportation(String transportation) {
		this.transportation = transportation;
	}

	public void setScore1(String score1) {
		this.score1 = score1;
	}

	public void setScore2(String score2) {
		this.score2 = score2;
	}

	public void setScore3(String score3) {
		this.score3 = score3;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getIsCollection() {
		return isCollection;
	}

	public void setIsCollection(String isCollection) {
		this.isCollection = isCollection;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponTitle() {
		return couponTitle;
	}

	public void setCouponTitle(String couponTitle) {
		this.couponTitle = couponTitle;
	}

	public String getRecommendType() {
		return recommendType;
	}

	public void setRecommendType(String recommendType) {
		this.recommendType = recommendType;
	}

	/** One element of the array that BusinessShopInfoJson.geBusinessShopInfo reads; null fields are left out. */
	public String toJson() {
		// Keys and values alternate, so each key sits at an even index with its value just after
		// it; the 26 pairs cover every field, and the description goes out under the key desc. A
		// new field needs both entries added side by side: an odd length would make kv[i + 1] run
		// past the end of the array.
		String[] kv = {
				"name", name, "starLevel", starLevel, "province", province, "avgPrice", avgPrice,
				"keyWord", keyWord, "address", address, "phone", phone, "cityName", cityName,
				"category1", category1, "category2", category2, "area", area, "region", region,
				"desc", description, "transportation", transportation, "score1", score1, "score2", score2,
				"score3", score3, "id", id, "latitude", latitude, "longitude", longitude,
				"isCollection", isCollection, "distance", distance, "picture", picture, "couponId", couponId,
				"couponTitle", couponTitle, "recommendType", recommendType };
		// The inner object is filled first and only wrapped once every pair is in.
		JSONObject shop = new JSONObject();
		try {
			// Steps by two over the 52 entries, so i runs 0, 2, up to 50, which makes 26 calls.
			for (int i = 0; i < kv.length; i += 2) {
				// Every value goes in as a string, so a latitude set as 31.2 comes out quoted as
				// "31.2", not as a number.
				shop.putOpt(kv[i], kv[i + 1]);
			}
			// The result has the shape {"BusinessShopInfo":{"name":...,"id":...}}, with the fields
			// nested one level down.
			return new JSONObject().put("BusinessShopInfo", shop).toString();
		} catch (JSONException e) {
			// put and putOpt declare the checked JSONException; if it is thrown, no partial text
			// is returned, only null, so callers have to check for null.
			return null;
		}
	}
}
