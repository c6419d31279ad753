/*
 * Mutable holder for one product: id, name, summary, content, price and discount price.
 */
package com.alnerio.aclient.smart.ui.company;

/**
 * A product of a company in the directory.
 */
public class ProductItem {
	/**
	 * id and discountprice have setters only.
	 */
	private long id;
	private String name;
	private String summary;
	private String content;
	/**
	 * Prices are strings as received; nothing here compares or formats them.
	 */
	private String price;
	private String discountprice;

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setDiscountprice(String discountprice) {
		this.discountprice = discountprice;
	}
}
