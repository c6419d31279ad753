/*
 * Plain holder for one navigation entry: id, name, icon URL, description, index and key, filled
 * through setters. Only the name, icon URL and key have getters.
 */
package com.alnerio.aclient.smart.shop;

public class BusinessNavigate {
	private int id;
	private String name;
	private String iconUrl;
	private String description;
	private int index;
	private String key;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
