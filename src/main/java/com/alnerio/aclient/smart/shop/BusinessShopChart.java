/*
 * Holds the settings of one shop chart: id and index, name and type, a city code, the field and
 * direction to order by, and a page number and size. Every field is a string kept just as it was
 * set; id and index have setters only.
 */
package com.alnerio.aclient.smart.shop;

public class BusinessShopChart {
	private String id;
	private String index;
	private String chartName;
	private String chartType;
	private String cityCode;
	private String orderField;
	private String orderSequence;
	/**
	 * Page number and size are strings, not ints, and stay null until set, so paging arithmetic
	 * must parse them first.
	 */
	private String pageNumber;
	private String pageSize;

	public void setId(String id) {
		this.id = id;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	public String getChartType() {
		return chartType;
	}

	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getOrderField() {
		return orderField;
	}

	public void setOrderField(String orderField) {
		this.orderField = orderField;
	}

	public String getOrderSequence() {
		return orderSequence;
	}

	public void setOrderSequence(String orderSequence) {
		this.orderSequence = orderSequence;
	}

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
}
