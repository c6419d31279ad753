/*
 * Holds a category key, its display value and the value sent when filtering; the key is fixed at
 * construction, and otherValues stays null until it is set.
 */
package com.alnerio.aclient.smart.ui.square;

/**
 * 分类项：键、显示的值，以及筛选时提交的值
 */
public class Sort_Element {
	private String keys;
	private String values;
	private String otherValues;

	public Sort_Element(String keys, String values) {
		this.keys = keys;
		this.values = values;
	}

	public String getKeys() {
		return keys;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getOtherValues() {
		return otherValues;
	}

	public void setOtherValues(String otherValues) {
		this.otherValues = otherValues;
	}
}
