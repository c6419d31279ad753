/*
 * Holds the string id that Advert and DatasMode both inherit.
 */
package com.alnerio.aclient.smart.square.square_bin;

public class BaseBin {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
