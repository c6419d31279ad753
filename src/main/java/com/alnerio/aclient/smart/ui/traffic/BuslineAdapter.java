/*
 * Backs a list of one bus line's stations. setData swaps in the station names from a BusLine and
 * refreshes the list, and getView draws each name in a reused, styled TextView after its 1-based
 * position.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.traffic.BusLine;

import java.util.List;

public class BuslineAdapter extends BaseAdapter {

	Context mContext;

	LayoutInflater mInflater;

	List<String> bItems = null;

	BuslineAdapter(Context ct) {
		mContext = ct;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Passing null clears the list, so getCount returns 0 and the list shows nothing.
	 */
	public void setData(BusLine blItems) {
		if (blItems != null) {
			bItems = blItems.getStations();
		} else {
			bItems = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bItems != null ? bItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bItems != null ? bItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvtext = null;
		// Background, colour and padding are set only when a row is first inflated; a recycled row
		// keeps that styling and only gets new text.
		if (convertView == null) {
			tvtext = (TextView) mInflater.inflate(android.R.layout.simple_expandable_list_item_1, null);
			tvtext.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.pro_sp_sel));
			tvtext.setTextColor(Color.BLACK);
			tvtext.setPadding(15, 6, 10, 6);
			convertView = tvtext;
		} else {
			tvtext = (TextView) convertView;
		}

		// The number comes first, then two non-breaking spaces, then the name in grey; e.g.
		// position 2 with name X shows "3  X".
		tvtext.setText(Html.fromHtml((position + 1) + "<font color=\"#696969\">&nbsp;&nbsp;" + (String) getItem(position)
				+ "</font>"));

		return convertView;
	}
}
