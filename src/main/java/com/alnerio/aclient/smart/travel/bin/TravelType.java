/*
 * Mutable pair of a travel product type's id and its display text.
 */
package com.alnerio.aclient.smart.travel.bin;

/**
 * 旅游产品类型
 */
public class TravelType {
	private String id;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
