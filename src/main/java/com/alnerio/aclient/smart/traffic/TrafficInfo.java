/*
 * Mutable holder for one traffic sub-module entry: display name, key, icon url, required client
 * version, options and one extra parameter.
 */
package com.alnerio.aclient.smart.traffic;

/**
 * 交通下的一个子模块 (control.module.sub 的 ModuleInfo)
 */
public class TrafficInfo {

	/* 1: 网页 */
	private int type;
	/**
	 * id and options are write-only here: they have setters but no getters.
	 */
	private int id;
	private String name;
	private String key;
	private String iconUrl;
	/**
	 * Kept as a string, so the caller does any version comparison.
	 */
	private String needClientVersion;
	private int options;
	/**
	 * Stored and returned unchanged; its meaning is not fixed here.
	 */
	private String parameter_a;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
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

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getNeedClientVersion() {
		return needClientVersion;
	}

	public void setNeedClientVersion(String needClientVersion) {
		this.needClientVersion = needClientVersion;
	}

	public void setOptions(int options) {
		this.options = options;
	}

	public String getParameter_a() {
		return parameter_a;
	}

	public void setParameter_a(String parameter_a) {
		this.parameter_a = parameter_a;
	}
}
