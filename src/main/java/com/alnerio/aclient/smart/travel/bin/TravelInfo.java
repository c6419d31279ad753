/*
 * Mutable holder for one travel product's details: title, category, owner, prices, tour date,
 * itinerary texts, images and phone numbers, all kept as strings. Several fields have setters but
 * no getters.
 */
package com.alnerio.aclient.smart.travel.bin;

/**
 * 旅游产品详情
 */
public class TravelInfo {
	private String id;
	/**
	 * isyh, cat_id, price1 and summary are write-only here.
	 */
	private String isyh;
	private String title;
	private String cat_id;
	private String user_id;
	/**
	 * The short-named fields qc, jc, bm, xc, ts and fy are stored and returned unchanged.
	 */
	private String qc;
	private String jc;
	private String bm;
	/**
	 * days and price are strings, so the caller must parse them before any numeric sorting or
	 * totals.
	 */
	private String days;
	private String price;
	private String price1;
	private String tour_date;
	private String summary;
	private String xc;
	private String ts;
	private String fy;
	/**
	 * images and tels each hold a single string; any splitting into several values happens outside
	 * this class.
	 */
	private String images;
	private String tels;

	public void setId(String id) {
		this.id = id;
	}

	public void setIsyh(String isyh) {
		this.isyh = isyh;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getQc() {
		return qc;
	}

	public void setQc(String qc) {
		this.qc = qc;
	}

	public String getJc() {
		return jc;
	}

	public void setJc(String jc) {
		this.jc = jc;
	}

	public String getBm() {
		return bm;
	}

	public void setBm(String bm) {
		this.bm = bm;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPrice1(String price1) {
		this.price1 = price1;
	}

	public String getTour_date() {
		return tour_date;
	}

	public void setTour_date(String tour_date) {
		this.tour_date = tour_date;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getXc() {
		return xc;
	}

	public void setXc(String xc) {
		this.xc = xc;
	}

	public String getTs() {
		return ts;
	}

	public void setTs(String ts) {
		this.ts = ts;
	}

	public String getFy() {
		return fy;
	}

	public void setFy(String fy) {
		this.fy = fy;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getTels() {
		return tels;
	}

	public void setTels(String tels) {
		this.tels = tels;
	}
}
