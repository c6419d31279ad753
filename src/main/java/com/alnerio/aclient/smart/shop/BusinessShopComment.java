/*
 * Holds one comment on a shop: shop id, text, star level, average price, three scores, author,
 * nickname and creation time, each a string kept as it was set. Only the text, star level, average
 * price, nickname and creation time can be read back; the rest have setters only.
 */
package com.alnerio.aclient.smart.shop;

public class BusinessShopComment {
	private String shopId;
	private String comment;
	/**
	 * Star level and average price are strings, so comparing or summing them needs parsing first.
	 */
	private String starLevel;
	private String avgPrice;
	private String score1;
	private String score2;
	private String score3;
	private String createUser;
	private String nickName;
	private String createTime;

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(String starLevel) {
		this.starLevel = starLevel;
	}

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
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

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
