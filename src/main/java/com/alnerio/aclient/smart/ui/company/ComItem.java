/*
 * Mutable holder for one company record: id, contact details, tag, business and info texts, web
 * links, location fields and map coordinates.
 */
package com.alnerio.aclient.smart.ui.company;

/**
 * A company of the directory. The tag is the list it came from (0 category, 1 hot, 2 new,
 * 3 search, 4 favourites). toString gives the "id:name:tel:addr" form the favourites are kept in.
 */
public class ComItem {
	/**
	 * 0 until setId runs; toString writes it in decimal.
	 */
	private long id;
	private String name;
	private String tel;
	private String addr;
	/**
	 * Defaults to 0, so an item whose tag was never set counts as coming from the category list.
	 */
	private int tag;
	private String icbusiness;
	private String info;
	private String city;
	private String homepage;
	private String webaddr;
	private String area;
	/**
	 * Map coordinates are strings; nothing here parses them.
	 */
	private String mapx;
	private String mapy;
	/**
	 * province has a setter only.
	 */
	private String province;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getIcbusiness() {
		return icbusiness;
	}

	public void setIcbusiness(String icbusiness) {
		this.icbusiness = icbusiness;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getWebaddr() {
		return webaddr;
	}

	public void setWebaddr(String webaddr) {
		this.webaddr = webaddr;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getMapx() {
		return mapx;
	}

	public void setMapx(String mapx) {
		this.mapx = mapx;
	}

	public String getMapy() {
		return mapy;
	}

	public void setMapy(String mapy) {
		this.mapy = mapy;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * Fields are joined with ':', and null fields become the text "null". For example, id 12, name
	 * "A", tel "5" and addr null give "12:A:5:null". A ':' inside name, tel or addr adds a field,
	 * so splitting the text on ':' then gives more than four parts.
	 */
	@Override
	public String toString() {
		return id + ":" + name + ":" + tel + ":" + addr;
	}
}
