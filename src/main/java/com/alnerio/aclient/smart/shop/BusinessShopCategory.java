/*
 * Plain holder for a shop category: a code, a name and a URL, each a string with its own getter
 * and setter.
 */
package com.alnerio.aclient.smart.shop;

public class BusinessShopCategory {
	private String code;
	private String name;
	private String url;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
