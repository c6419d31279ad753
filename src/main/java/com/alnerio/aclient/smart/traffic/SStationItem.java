/*
 * Mutable holder for one metro station on one line, with a separate id and separate first and last
 * times for the outbound and return directions.
 */
package com.alnerio.aclient.smart.traffic;

/**
 * 地铁站点：去程和回程的首末班时间
 */
public class SStationItem {

	/**
	 * cityId, stationId and backStationId have setters only; nothing here reads them back.
	 */
	private String cityId;
	private String lineId;
	private int stationId;
	private int backStationId;
	/**
	 * All four times are text as received; nothing here parses or checks their format.
	 */
	private String startTime;
	private String endTime;
	private String backStartTime;
	private String backEndTime;
	private String stationName;

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getLineId() {
		return lineId;
	}

	public void setLineId(String lineId) {
		this.lineId = lineId;
	}

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}

	public void setBackStationId(int backStationId) {
		this.backStationId = backStationId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getBackStartTime() {
		return backStartTime;
	}

	public void setBackStartTime(String backStartTime) {
		this.backStartTime = backStartTime;
	}

	public String getBackEndTime() {
		return backEndTime;
	}

	public void setBackEndTime(String backEndTime) {
		this.backEndTime = backEndTime;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}
}
