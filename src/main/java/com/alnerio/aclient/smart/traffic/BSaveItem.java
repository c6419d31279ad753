/*
 * Mutable holder for one bus query history entry; which of the id, name and start/end fields carry
 * values depends on type.
 */
package com.alnerio.aclient.smart.traffic;

/**
 * 公交查询历史的一条记录：type 为 "LX"(线路)、"ZD"(站点) 或 "HC"(换乘)
 */
public class BSaveItem {

	/**
	 * Not validated here; any string is accepted, not just the three codes.
	 */
	private String type;
	private String wcid;
	private String busid;
	private String name;
	private String start;
	private String end;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWcid() {
		return wcid;
	}

	public void setWcid(String wcid) {
		this.wcid = wcid;
	}

	public String getBusid() {
		return busid;
	}

	public void setBusid(String busid) {
		this.busid = busid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}
}
