/*
 * Feeds a list view with saved traffic items, each drawn as a single TextView. getView picks a
 * bracketed label from the item's type code. For LX and ZD the label is followed by the item name
 * in grey; for HC it is followed by the start and end joined with "----".
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.traffic.BSaveItem;

import java.util.List;

public class BusSaveAdapter extends BaseAdapter {
//    “LX”表示 路线.长春----净月潭
//    “ZD”表示 站点 文化宫站
//    “HC”表示 换乘 长春----净月潭

	List<BSaveItem> bsaves;
	Context mContext;
	LayoutInflater mInflater;

	BusSaveAdapter(Context ct) {
		mContext = ct;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Stores the list by reference and redraws; a null list gives a count of 0.
	 */
	public void setData(List<BSaveItem> blItems) {
		if (blItems != null) {
			bsaves = blItems;
		} else {
			bsaves = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return bsaves != null ? bsaves.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return bsaves != null ? bsaves.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvtext = null;
		// Only a newly inflated row gets the 18sp grey text style; recycled rows already carry it.
		if (convertView == null) {
			tvtext = (TextView) mInflater.inflate(
					android.R.layout.simple_expandable_list_item_1, null);
			tvtext.setTextColor(0xff4d4d4d);// 字体颜色
			tvtext.setTextSize(18);// 字体大小
			tvtext.setPadding(15, 6, 10, 6);
			convertView = tvtext;
		} else {
			tvtext = (TextView) convertView;
		}
		StringBuffer sb = new StringBuffer();
		BSaveItem item = (BSaveItem) getItem(position);
		// A type other than LX, ZD or HC leaves the buffer empty, so that row shows blank text.
		if(item.getType().equals("LX")){
			sb.append("[路线]").append("&nbsp;&nbsp;<font color=\"#696969\">" + item.getName()+"</font>");
		}else if(item.getType().equals("ZD")){
			sb.append("[站点]").append("&nbsp;&nbsp;<font color=\"#696969\">" + item.getName()+"</font>");
		}else if(item.getType().equals("HC")){
			sb.append("[换乘]").append("&nbsp;&nbsp;" + item.getStart()+"----"+item.getEnd());
		}
		tvtext.setText(Html.fromHtml(sb.toString()));
		return convertView;
	}
}
