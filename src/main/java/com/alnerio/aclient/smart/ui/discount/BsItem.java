package com.alnerio.aclient.smart.ui.discount;

/**
 * A shop of the discount grid (BusinessBean in the replies): id, name and logo url.
 */
public class BsItem {
    private String id;
    private String name;
    private String logo;

    public BsItem(String id, String name, String logo) {
	this.id = id;
	this.name = name;
	this.logo = logo;
    }

    public String getId() {
	return id;
    }

    public String getName() {
	return name;
    }

    public String getLogo() {
	return logo;
    }
}
