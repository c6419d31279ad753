/*
 * Adapter for an expandable list whose groups are ProvinceBean entries and whose children are each
 * province's city list. setData swaps in a new list and notifies the view. Every row is a freshly
 * inflated TextView from the platform's select_dialog_item layout, with the group row styled as a
 * gray header.
 */
package com.alnerio.aclient.smart.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.ProvinceBean;

import java.util.List;

public class EPLViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Null until setData is called; the count methods then report 0, so the list never asks for
	 * rows while it is null.
	 */
	private List<ProvinceBean> pBeans;
	private Context mContext;

	public EPLViewAdapter(Context ctx) {
		mContext = ctx;
	}

	public void setData(List<ProvinceBean> pbs) {
		pBeans = pbs;
		notifyDataSetChanged();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return pBeans != null ? pBeans.get(groupPosition).getCityList().get(
				childPosition) : null;
	}

	/**
	 * Ids are just positions, which matches hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * A new view is inflated on every call and convertView is ignored. The text is the child's
	 * toString(), so a null city entry would throw here.
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView tv = (TextView) View.inflate(mContext,
				android.R.layout.select_dialog_item, null);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setText("" + getChild(groupPosition, childPosition).toString());
		return tv;
	}

	public int getChildrenCount(int groupPosition) {
		return pBeans != null ? pBeans.get(groupPosition).getCityList().size()
				: 0;
	}

	public Object getGroup(int groupPosition) {
		return pBeans != null ? pBeans.get(groupPosition) : null;
	}

	public int getGroupCount() {
		return pBeans != null ? pBeans.size() : 0;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * pBeans is read without a null check; this relies on getGroupCount returning 0 before
	 * setData.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		TextView tv = (TextView) View.inflate(mContext,
				android.R.layout.select_dialog_item, null);
		ProvinceBean pBean = pBeans.get(groupPosition);
		tv.setBackgroundColor(0xffbebebe);
		// The right-hand drawable shows whether the group is expanded: travel_selected_true when
		// open, travel_selected when closed.
		if (isExpanded) {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
					.getResources()
					.getDrawable(R.drawable.travel_selected_true), null);
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, mContext
					.getResources().getDrawable(R.drawable.travel_selected),
					null);
		}
		tv.setPadding(15, 0, 15, 0);
		tv.setText("" + pBean.getPname());
		return tv;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
