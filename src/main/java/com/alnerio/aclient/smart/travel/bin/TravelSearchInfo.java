/*
 * Mutable holder for one row of a travel route search: id, title, days, price, tour date and
 * images, plus a method that resets them all.
 */
package com.alnerio.aclient.smart.travel.bin;

/**
 * 旅游线路查询结果要素
 */
public class TravelSearchInfo {
	private String id;
	private String title;
	private String days;
	private String price;
	private String tour_date;
	private String images;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getTour_date() {
		return tour_date;
	}

	public void setTour_date(String tour_date) {
		this.tour_date = tour_date;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	/**
	 * Sets every field back to null, so afterwards each getter returns null, as on a new object.
	 */
	public void destoryData() {
		id = null;
		title = null;
		days = null;
		price = null;
		tour_date = null;
		images = null;
	}
}
