/*
 * A plain holder for one listed activity: id, name, icon and picture addresses, a description, a
 * WAP address, a type and a key. Each is a string with a getter and a setter and stays null until
 * set.
 */
package com.alnerio.aclient.smart.exercise.bin;

/**
 * 热门活动
 */
public class ActivityInfo {
	private String id;
	private String name;
	private String iconUrl;
	private String desc;
	private String wapUrl;
	/**
	 * The type is kept as text, so compare it as a string, not as a number.
	 */
	private String type;
	private String picUrl;
	private String aiKey;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getWapUrl() {
		return wapUrl;
	}

	public void setWapUrl(String wapUrl) {
		this.wapUrl = wapUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getAiKey() {
		return aiKey;
	}

	public void setAiKey(String aiKey) {
		this.aiKey = aiKey;
	}
}
