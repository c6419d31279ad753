package com.alnerio.aclient.smart.ui.club;

/**
 * A club service record (id, name and detail) as ClubServiceJson fills it.
 */
public class ClubService {
	private String id;
	private String itemName;
	private String itemDetail;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemDetail() {
		return itemDetail;
	}

	public void setItemDetail(String itemDetail) {
		this.itemDetail = itemDetail;
	}

}
