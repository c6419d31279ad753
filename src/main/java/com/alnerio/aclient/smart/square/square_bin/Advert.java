/*
 * Holds one advert: title, image and link URLs, area, address, description, date, price, the
 * posting User and a loaded Bitmap, with the id held in BaseBin. destoryData releases the bitmap
 * and the user and nulls every field, so the object must not be shown again afterwards.
 */
package com.alnerio.aclient.smart.square.square_bin;

import android.graphics.Bitmap;

/**
 * 广告信息
 */
public class Advert extends BaseBin {
	private String title;
	private String image_url;
	private String url;
	private String area;
	private String address;
	private String describe;
	private String date;
	private String price;
	private User user;
	private Bitmap imageBitmap;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	public void setImageBitmap(Bitmap imageBitmap) {
		this.imageBitmap = imageBitmap;
	}

	/**
	 * Recycles the bitmap only when one exists and is still live; a view still drawing it after
	 * this would fail, since Android cannot draw a recycled bitmap.
	 */
	public void destoryData() {
		if (imageBitmap != null && !imageBitmap.isRecycled()) {
			imageBitmap.recycle();
		}
		imageBitmap = null;
		// The id lives in a private field of BaseBin, so it can only be cleared through setId.
		setId(null);
		title = null;
		image_url = null;
		url = null;
		area = null;
		address = null;
		describe = null;
		date = null;
		price = null;
		// The user is torn down through its own destory_Data before the link to it is dropped.
		if (user != null) {
			user.destory_Data();
			user = null;
		}
	}
}
