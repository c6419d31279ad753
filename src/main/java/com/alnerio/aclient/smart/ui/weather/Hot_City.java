package com.alnerio.aclient.smart.ui.weather;

/**
 * A city offered in the add-city dialog (hot list or search result): its name and weather id.
 */
public class Hot_City {
	private String name;
	private String waetherId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWaetherId() {
		return waetherId;
	}

	public void setWaetherId(String waetherId) {
		this.waetherId = waetherId;
	}
}
