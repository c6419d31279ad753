/*
 * Adapts a Vector of ModeItem to a list, showing each item's name in one text view per row;
 * setData replaces the whole vector and tells the list to redraw.
 */
package com.alnerio.aclient.smart.ui.medicine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.medicine.ModeItem;

import java.util.Vector;

/**
 * Lists the names of one level of the medicine category tree.
 */
public class AdapterMedicine extends BaseAdapter {
	private LayoutInflater mInflater;
	private Vector<ModeItem> modeItem_Datas;

	public AdapterMedicine(Context context) {
		this.mInflater = LayoutInflater.from(context);
	}

	public void setData(Vector<ModeItem> modeItem_Datas) {
		this.modeItem_Datas = modeItem_Datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before setData, or after setData(null), the list is simply empty instead of failing.
		return modeItem_Datas != null ? modeItem_Datas.size() : 0;
	}

	@Override
	public ModeItem getItem(int index) {
		return modeItem_Datas.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids are not stable across setData calls.
		return index;
	}

	@Override
	public View getView(int index, View converView, ViewGroup parent) {
		// A row is inflated only when no recycled view is given. The "" + name below shows "null"
		// for an item that has no name.
		if (converView == null) {
			converView = mInflater.inflate(R.layout.midicine_list_item, null);
		}
		((TextView) converView.findViewById(R.id.message)).setText("" + getItem(index).getName());
		return converView;
	}
}
