/*
 * Binds a list of BusinessShopInfo records to ranking rows that show name, average price, star
 * rating, distance and keyword. setData replaces the list and refreshes the view, and a null list
 * shows no rows.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.Vector;

public class BusinessShopInfoAdapter extends BaseAdapter {
	private Vector<BusinessShopInfo> Datas;
	private LayoutInflater mInflater = null;
	private Context mContext = null;

	public BusinessShopInfoAdapter(Context c) {
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return Datas != null ? Datas.size() : 0;
	}

	public void setData(Vector<BusinessShopInfo> Datas) {
		this.Datas = Datas;
		notifyDataSetChanged();
	}

	@Override
	public BusinessShopInfo getItem(int position) {
		return Datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.businessshop_ranklistitem, null);
		}
		
		// Name and keyword are concatenated with an empty string, so a null value shows as the
		// text "null".
		BusinessShopInfo item = getItem(position);
		((TextView) convertView.findViewById(R.id.title_name))
				.setText(""+item.getName());
		// Average price is shown, with a per-person price prefix, only when it is non-null,
		// non-blank and not the literal "null" in any case. Otherwise its view is hidden, so a
		// reused row never keeps an old price.
		if(item.getAvgPrice()!=null && !"".equals(item.getAvgPrice().trim())&& !"null".equalsIgnoreCase(item.getAvgPrice().trim())){
			convertView.findViewById(R.id.arage_name).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.arage_name)).setText("人均:￥"+item.getAvgPrice());
		}else {
			convertView.findViewById(R.id.arage_name).setVisibility(View.GONE);
		}
		
		
		// A blank star level falls back to a rating of 2.0. A non-blank value that does not parse
		// as a float also falls back to 2.0.
		if (item.getStarLevel() != null
				&& !"".equals(item.getStarLevel().trim())) {
			Float start = (float)2.0;
			try {
				start = Float.parseFloat(item.getStarLevel());
			} catch (NumberFormatException e) {
				start = (float)2.0;
			}
			((RatingBar) convertView.findViewById(R.id.leve_bar))
					.setRating(start);
		} else {
			((RatingBar) convertView.findViewById(R.id.leve_bar)).setRating((float)2.0);
		}
		
		// The distance text is set, in metres, when a value is present, and cleared otherwise.
		if(item.getDistance()!=null && !"".equals(item.getDistance().trim())){
			((TextView) convertView.findViewById(R.id.trastice)).setText(item.getDistance()+" 米");
		} else {
			((TextView) convertView.findViewById(R.id.trastice)).setText("");
		}
		((TextView) convertView.findViewById(R.id.address))
		.setText(""+item.getKeyWord());

		return convertView;
	}

}
