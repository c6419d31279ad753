package com.alnerio.aclient.smart.ui.company;

/**
 * A city of the company directory: its directory id, name and spelling initial. The city chooser
 * lists it by name.
 */
public class CityItem {
	private String name;
	private long id;
	private String spell;

	public CityItem() {
	}

	public CityItem(String name, long id, String spell) {
		this.name = name;
		this.id = id;
		this.spell = spell;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	@Override
	public String toString() {
		return name;
	}
}
