package com.alnerio.aclient.smart.medicine;

import java.util.Vector;

/**
 * A node of the medicine category tree: id, name, the parent's id (0 at the top), the parent
 * node and the children.
 */
public class ModeItem {

	private int id;
	private String name;
	private int pId;
	private ModeItem parentModeItem;
	private Vector<ModeItem> datas = new Vector<ModeItem>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public ModeItem getParentModeItem() {
		return parentModeItem;
	}

	public Vector<ModeItem> getDatas() {
		return datas;
	}

	public void addItem(ModeItem item) {
		item.parentModeItem = this;
		datas.add(item);
	}
}
