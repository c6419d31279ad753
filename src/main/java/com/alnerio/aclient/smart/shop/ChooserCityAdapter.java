/*
 * Shows a list of cities, with the name in text_1 and the province in text_2 for the
 * BusinessShopCity at each position. setData swaps in the whole Vector and refreshes the list.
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

public class ChooserCityAdapter  extends BaseAdapter{
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private Vector<BusinessShopCity> cityDatas;
	public ChooserCityAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}
	public int getCount() {
		// The list has zero rows until setData has supplied data.
		return cityDatas != null? cityDatas.size():0;
	}
	
	public void setData(Vector<BusinessShopCity> cityDatas){
		this.cityDatas = cityDatas; 
		this.notifyDataSetChanged();
	}
	public BusinessShopCity getItem(int position) {
		return cityDatas.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when the list has none to recycle; recycled rows just get new
			// text.
			convertView = mInflater.inflate(R.layout.businessshop_choosecity_listitem,null);
		}
		((TextView)convertView.findViewById(R.id.text_1)).setText(""+getItem(position).getName());
		((TextView)convertView.findViewById(R.id.text_2)).setText(""+getItem(position).getProvince());
		return convertView;
	}
}
