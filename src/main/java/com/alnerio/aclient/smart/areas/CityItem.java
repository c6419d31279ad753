/*
 * Pairs a city id with a display name. toString returns only the name, so any list that shows
 * these items shows names while getCid still gives the id.
 */
package com.alnerio.aclient.smart.areas;

/**
 * 支持的城市：城市编号和名称，列表中显示名称
 */
public class CityItem {

	private String cid;
	private String name;

	public CityItem(String cid, String name) {
		this.cid = cid;
		this.name = name;
	}

	public String getCid() {
		return cid;
	}

	@Override
	public String toString() {
		return name;
	}
}
