/*
 * Train search history entry whose four values are fixed by the constructor, since the class has
 * no setters.
 */
package com.alnerio.aclient.smart.traffic;

/**
 * 火车查询历史：flag 0 为站站查询 (start, end)，1 为车次查询 (trinId)
 */
public class TrainSHistory {

	private String start;
	private String end;
	private String trinId;
	private int flag;

	/**
	 * Arguments are stored as given, with no check that flag matches the fields that are filled.
	 */
	public TrainSHistory(String start, String end, String trinId, int flag) {
		this.start = start;
		this.end = end;
		this.trinId = trinId;
		this.flag = flag;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getTrinId() {
		return trinId;
	}
}
