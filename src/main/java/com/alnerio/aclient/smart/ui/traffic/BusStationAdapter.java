/*
 * Feeds a list view with bus lines in one of two row styles, chosen by the mode passed to setData.
 * In mode 0 each row is a TextView with a selector background, a trailing icon and the line name.
 * In any other mode each row is inflated from traffic_busd_head, and its name, start-end, time and
 * fare fields are filled in. getView hands every row to setpageView, which builds both styles.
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

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.traffic.BusLine;

import java.util.List;

public class BusStationAdapter extends BaseAdapter {

	List<BusLine> bItems = null;
	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Row style selector: 0 gives plain name rows, and any other value gives the detailed head
	 * layout.
	 */
	int type = 0;
	BusStationAdapter(Context ct) {
		mContext = ct;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The mode is set before notifyDataSetChanged so that the redraw already uses it.
	 */
	public void setData(List<BusLine> blItems, int tp) {
		type = tp;
		if (blItems != null) {
			bItems = blItems;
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
	public Object getItem(int arg0) {
		return bItems != null ? bItems.get(arg0) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setpageView(position, convertView);
	}

	private View setpageView(int position, View convertView) {
		BusLine bLine = (BusLine) getItem(position);
		if(type == 0){
			TextView tvtext = null;
			// This checks the view's type rather than testing for null, because after a mode
			// change the recycled view may be a head layout from the other mode.
			if (!(convertView instanceof TextView)) {
				tvtext = (TextView) mInflater.inflate(
						android.R.layout.simple_expandable_list_item_1, null);
				tvtext.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.pro_sp_sel));// 背景图片
				tvtext.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.life_list_more, 0);
				tvtext.setTextColor(0xff000000);// 字体颜色
				tvtext.setPadding(15, 6, 10, 6);
				convertView = tvtext;
			}else {
				tvtext = (TextView) convertView;
			}
			tvtext.setText(bLine.getName() + "");
		}else{
			// A recycled plain TextView has no busname child, so in that case a fresh head layout
			// is inflated instead.
			if(convertView == null || convertView.findViewById(R.id.busname) == null){
				convertView = mInflater.inflate(R.layout.traffic_busd_head, null);
			}
			TextView busname = (TextView)convertView.findViewById(R.id.busname);
			TextView busqs = (TextView)convertView.findViewById(R.id.busqs);
			TextView bustime = (TextView)convertView.findViewById(R.id.bustime);
			TextView busje = (TextView)convertView.findViewById(R.id.busje);
			busname.setText(bLine.getName() + "");
			// Empty values and the literal text "null" count as missing. The field is cleared
			// rather than left alone, so a recycled row does not keep the previous line's text.
			if(!TextUtils.isEmpty(bLine.getStartend()) && !bLine.getStartend().equals("null")){
				busqs.setText(bLine.getStartend() + "");
			}else{
				busqs.setText("");
			}
			if(!TextUtils.isEmpty(bLine.getTime()) && !bLine.getTime().equals("null")){
				bustime.setText(Html.fromHtml("时间：<font color=\"#696969\">"+bLine.getTime()+"</font>"));
			}else{
				bustime.setText("");
			}
			if(!TextUtils.isEmpty(bLine.getJine()) && !bLine.getJine().equals("null")){
				busje.setText(Html.fromHtml("费用：<font color=\"#696969\">"+bLine.getJine()+"</font>"));
			}else{
				busje.setText("");
			}
		}
		return convertView;
	}

}
