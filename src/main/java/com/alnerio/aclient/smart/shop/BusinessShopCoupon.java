/*
 * Holds one coupon: an int id and type, a long total and strings for key, status, mobile, times,
 * name, title, content, attachment, image URL, date range and download count. isTicket is the only
 * value that is worked out rather than stored.
 */
package com.alnerio.aclient.smart.shop;

public class BusinessShopCoupon {
	private int id;
	/**
	 * A long that is 0 until setTotal is called; its sign alone decides isTicket.
	 */
	private long total;
	private int type;
	private String couponKey;
	private String status;
	private String mobile;
	/**
	 * Both time pairs, createTime with endTime and startDate with endDate, are plain strings with
	 * no parsing or check that start comes before end.
	 */
	private String createTime;
	private String endTime;
	private String name;
	private String title;
	private String content;
	private String attachment;
	private String imgUrl;
	private String startDate;
	private String endDate;
	/**
	 * Download count is kept as a string, not a number.
	 */
	private String downloadTimes;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCouponKey() {
		return couponKey;
	}

	public void setCouponKey(String couponKey) {
		this.couponKey = couponKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setDownloadTimes(String downloadTimes) {
		this.downloadTimes = downloadTimes;
	}

	/**
	 * True only when total is above zero: total 5 gives true, while 0, the default, or any
	 * negative value gives false.
	 */
	public boolean isTicket() {
		return total > 0;
	}
}
