/*
 * Lists ranking charts, showing each BusinessShopChart's chart name in text_1 of the same row
 * layout the city chooser uses. setData replaces the whole Vector and refreshes the list, and with
 * no data the list has no rows.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.Vector;

public class RankListAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private Vector<BusinessShopChart> ranking_list_datas;

	public RankListAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}
	public int getCount() {
		return ranking_list_datas != null ? ranking_list_datas.size() : 0;
	}

	public void setData(Vector<BusinessShopChart> ranking_list_datas) {
		this.ranking_list_datas = ranking_list_datas;
		this.notifyDataSetChanged();
	}

	public BusinessShopChart getItem(int position) {
		return ranking_list_datas.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.businessshop_choosecity_listitem, null);
		((TextView) convertView.findViewById(R.id.text_1)).setText("" + getItem(position).getChartName());
		return convertView;
	}

}
