/*
 * Mutable holder for one stop in a train's timetable: the train it belongs to, the stop's order
 * and day, its times and distance, and fares for each seat class. Several fields have setters but
 * no getters.
 */
package com.alnerio.aclient.smart.traffic;

/**
 * 列车经停的一站
 */
public class TrainItem {

	/**
	 * trainNum and trainType have setters only, so each stop carries its train, but nothing here
	 * reads it back.
	 */
	private String trainNum;
	private String trainType;
	/* 站序 */
	private int stationNum;
	private String stationName;
	/* 第几天 */
	private int date;
	/**
	 * Arrival and departure are text as received; nothing here parses them.
	 */
	private String arriveTime;
	private String leaveTime;
	/* 距首站里程 */
	private String mileage;
	/**
	 * Fares are strings; the hard-sleeper and soft-sleeper values have setters only.
	 */
	private String hardSeatPrice;
	private String hardSleeperPrice;
	private String softSeatPrice;
	private String softSleeperPrice;
	/**
	 * sp5 and sp6 are stored and returned unchanged.
	 */
	private String sp5;
	private String sp6;

	public void setTrainNum(String trainNum) {
		this.trainNum = trainNum;
	}

	public void setTrainType(String trainType) {
		this.trainType = trainType;
	}

	public int getStationNum() {
		return stationNum;
	}

	public void setStationNum(int stationNum) {
		this.stationNum = stationNum;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public void setArriveTime(String arriveTime) {
		this.arriveTime = arriveTime;
	}

	public String getLeaveTime() {
		return leaveTime;
	}

	public void setLeaveTime(String leaveTime) {
		this.leaveTime = leaveTime;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getHardSeatPrice() {
		return hardSeatPrice;
	}

	public void setHardSeatPrice(String hardSeatPrice) {
		this.hardSeatPrice = hardSeatPrice;
	}

	public void setHardSleeperPrice(String hardSleeperPrice) {
		this.hardSleeperPrice = hardSleeperPrice;
	}

	public String getSoftSeatPrice() {
		return softSeatPrice;
	}

	public void setSoftSeatPrice(String softSeatPrice) {
		this.softSeatPrice = softSeatPrice;
	}

	public void setSoftSleeperPrice(String softSleeperPrice) {
		this.softSleeperPrice = softSleeperPrice;
	}

	public String getSp5() {
		return sp5;
	}

	public void setSp5(String sp5) {
		this.sp5 = sp5;
	}

	public String getSp6() {
		return sp6;
	}

	public void setSp6(String sp6) {
		this.sp6 = sp6;
	}
}
