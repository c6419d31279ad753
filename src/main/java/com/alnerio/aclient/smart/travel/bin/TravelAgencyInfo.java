/*
 * Mutable holder for one travel agency's profile: names, department, address, contact, phone list
 * and logo image.
 */
package com.alnerio.aclient.smart.travel.bin;

/**
 * 旅行社信息
 */
public class TravelAgencyInfo {
	/**
	 * id, shortName and contacts have setters only.
	 */
	private String id;
	private String name;
	private String shortName;
	private String dept;
	private String address;
	private String contacts;
	/**
	 * An array, so one agency can have several numbers; setPhones and getPhones pass the same
	 * array reference, not a copy.
	 */
	private String[] phones;
	private String image;
	/**
	 * Stored and returned as given; its format is not fixed here.
	 */
	private String logoform;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String[] getPhones() {
		return phones;
	}

	public void setPhones(String[] phones) {
		this.phones = phones;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLogoform() {
		return logoform;
	}

	public void setLogoform(String logoform) {
		this.logoform = logoform;
	}
}
