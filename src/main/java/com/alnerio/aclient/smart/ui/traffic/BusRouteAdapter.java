/*
 * Feeds a list view with bus transfer plans. setData stores a list of BusRoute items and triggers
 * a redraw, and getView renders each plan as one TextView whose HTML text is styled through
 * Html.fromHtml. Each row names the boarding stop, the line, the stop count and the alighting stop
 * in purple, with an optional second leg on its own line.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.traffic.BusRoute;

import java.util.List;

public class BusRouteAdapter extends BaseAdapter {

	List<BusRoute> routes;
	Context mContext;
	LayoutInflater mInflater;

	BusRouteAdapter(Context ct) {
		mContext = ct;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Keeps the given list by reference, so changes to it appear on the next redraw; a null list
	 * makes getCount return 0 and leaves the view empty.
	 */
	public void setData(List<BusRoute> blItems) {
		if (blItems != null) {
			routes = blItems;
		} else {
			routes = null;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return routes != null ? routes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return routes != null ? routes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvtext = null;
		// A recycled row is reused as is; only a freshly inflated row gets the grey 16sp text and
		// the padding.
		if (convertView == null) {
			tvtext = (TextView) mInflater.inflate(
					android.R.layout.simple_expandable_list_item_1, null);
			tvtext.setTextColor(0xff4d4d4d);// 字体颜色
			tvtext.setTextSize(16);// 字体大小
			tvtext.setPadding(15, 6, 10, 6);
			convertView = tvtext;
		} else {
			tvtext = (TextView) convertView;
		}
		BusRoute item = (BusRoute) getItem(position);
        StringBuffer sb = new StringBuffer();
        // Plans are numbered only when there is more than one, e.g. position 1 of 3 gives "[方案
        // 2]".
        if(getCount()>1){
        	sb.append("[方案 "+(position+1)+"]").append("&nbsp;");
        }
		sb.append("在<font color=\"#473C8B\">&nbsp;&nbsp;" + item.getStartStop() + "&nbsp" +
				"</font>坐<font color=\"#473C8B\">&nbsp;&nbsp;" + item.getRoute() + "</font>("+ 
                item.getStopcount() + "站)&nbsp;到<font color=\"#473C8B\">&nbsp;&nbsp;" + 
				item.getEndStop() + "</font>");
		// The second leg is shown only when its start stop is non-empty, and it goes on a new line
		// after <br/>.
		if(!TextUtils.isEmpty(item.getStartStop1())){
			 sb.append("<br/>").append("在<font color=\"#473C8B\">&nbsp;&nbsp;" + item.getStartStop1()+ "&nbsp" +
			 						"</font>坐<font color=\"#473C8B\">&nbsp;&nbsp;" + item.getRoute1() + "</font>("+ 
                 					item.getStopcount1() + "站)&nbsp;到<font color=\"#473C8B\">&nbsp;&nbsp;" + 
			 						item.getEndStop1()+"</font>");
		}
		// Html.fromHtml turns the &nbsp; entities and font tags into styled text.
		tvtext.setText(Html.fromHtml(sb.toString()));
		return convertView;
	}
}
