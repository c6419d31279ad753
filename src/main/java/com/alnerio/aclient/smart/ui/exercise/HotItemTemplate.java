/*
 * Holds one field of a sign-up form template as plain fields; type and index can only be written
 * here, while item type, name and value can be both written and read.
 */
package com.alnerio.aclient.smart.ui.exercise;

/**
 * 活动报名模板中的一项
 */
public class HotItemTemplate {
	private String type;
	private int itemType;
	private String itemName;
	private String itemIndex;
	private String itemValue;

	public void setType(String type) {
		this.type = type;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public void setItemIndex(String itemIndex) {
		this.itemIndex = itemIndex;
	}

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String itemValue) {
		this.itemValue = itemValue;
	}
}
