/*
 * A metro station record that adds a list of entrances, a description and nearby bus lines to the
 * fields inherited from SStationItem.
 */
package com.alnerio.aclient.smart.traffic;

import java.util.List;

/**
 * 地铁信息的一条记录
 */
public class SubSItem extends SStationItem {

	/**地铁出入口*/
	private List<String> exit;

	/*描述*/
	private String desc;

	/*周边公交路线*/
	private String busLine;
	
	public List<String> getExit() {
		return exit;
	}

	/**
	 * Stores the caller's list itself, not a copy.
	 */
	public void setExit(List<String> exit) {
		this.exit = exit;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBusLine() {
		return busLine;
	}

	public void setBusLine(String busLine) {
		this.busLine = busLine;
	}

}
