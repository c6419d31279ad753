/*
 * Holds a city as name, code and province strings; the code has a setter but no getter.
 */
package com.alnerio.aclient.smart.shop;

public class BusinessShopCity {
	private String name;
	private String code;
	private String province;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}
}
