package com.alnerio.aclient.smart.ui.club;

/**
 * A club service row as ClubMgr reads it: id and name in the list, name and detail in the
 * detail reply.
 */
public class ClueSItem {
	private String csId;
	private String name;
	private String detial;

	public String getCSId() {
		return csId;
	}

	public void setCSId(String csId) {
		this.csId = csId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetial() {
		return detial;
	}

	public void setDetial(String detial) {
		this.detial = detial;
	}

}
