/*
 * Mutable holder for one category: numeric id, name, spelling, icon and city name.
 */
package com.alnerio.aclient.smart.ui.company;

/**
 * A company category of a city in the directory.
 */
public class CateItem {
	/**
	 * A long, and 0 until setId runs.
	 */
	private long id;
	private String name;
	/**
	 * spell, ico and cityname have setters only.
	 */
	private String spell;
	private String ico;
	private String cityname;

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

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
