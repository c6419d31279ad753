/*
 * Holds one app entry of the market list as plain fields with getters and setters, plus two fields
 * that belong to the client: an icon bitmap and a selection flag. The category id and the hot flag
 * can be set but not read here.
 */
package com.alnerio.aclient.smart.ui.market;

import android.graphics.Bitmap;

/**
 * 应用市场的软件信息 (SoftwareBean)
 */
public class ApplicationBean {

	private int id;
	private String name;
	private String appPackage;
	private String version;
	/**
	 * The size is text, not a number, so it can be shown as it is but not used in arithmetic.
	 */
	private String size;
	private int categoryId;
	private boolean hot;
	private String description;
	private String serverIconUrl;
	private String serverImageUrl1;
	private String serverImageUrl2;
	/**
	 * Two download addresses are kept; nothing in this class chooses between them.
	 */
	private String downloadUrl1;
	private String downloadUrl2;
	private int score;
	private String topImageUrl;
	private float price;
	/**
	 * A bitmap kept apart from serverIconUrl; it is null until setIcon is called, and this class
	 * has no getter for it.
	 */
	private Bitmap icon;
	/**
	 * The selection flag, false until setSelected(true) is called.
	 */
	private boolean selected;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAppPackage() {
		return appPackage;
	}

	public void setAppPackage(String appPackage) {
		this.appPackage = appPackage;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setHot(boolean hot) {
		this.hot = hot;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getServerIconUrl() {
		return serverIconUrl;
	}

	public void setServerIconUrl(String serverIconUrl) {
		this.serverIconUrl = serverIconUrl;
	}

	public String getServerImageUrl1() {
		return serverImageUrl1;
	}

	public void setServerImageUrl1(String serverImageUrl1) {
		this.serverImageUrl1 = serverImageUrl1;
	}

	public String getServerImageUrl2() {
		return serverImageUrl2;
	}

	public void setServerImageUrl2(String serverImageUrl2) {
		this.serverImageUrl2 = serverImageUrl2;
	}

	public String getDownloadUrl1() {
		return downloadUrl1;
	}

	public void setDownloadUrl1(String downloadUrl1) {
		this.downloadUrl1 = downloadUrl1;
	}

	public String getDownloadUrl2() {
		return downloadUrl2;
	}

	public void setDownloadUrl2(String downloadUrl2) {
		this.downloadUrl2 = downloadUrl2;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getTopImageUrl() {
		return topImageUrl;
	}

	public void setTopImageUrl(String topImageUrl) {
		this.topImageUrl = topImageUrl;
	}

	public float getPrice() {
		return price;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
