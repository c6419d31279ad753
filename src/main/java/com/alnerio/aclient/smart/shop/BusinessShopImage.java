/*
 * Holds one picture posted for a shop: ids of the image, the user and the shop, description, image
 * URL, creation time, type, nickname, score and price, all strings. The three ids, type and price
 * have setters only; the other five fields can be read back.
 */
package com.alnerio.aclient.smart.shop;

public class BusinessShopImage {
	private String id;
	private String userId;
	private String shopId;
	private String desc;
	private String imgUrl;
	private String createTime;
	private String type;
	private String nickName;
	private String score;
	private String price;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
