/*
 * Binds a list of BusinessShopInfo to rows of the businessshop_coupon layout, showing name,
 * keyword and address and hiding the download and image views. setData keeps the caller's list by
 * reference and asks for a redraw. getView reuses row views through a ViewHolder kept as the view
 * tag.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.util.List;

public class BusinessShopsAdapter extends BaseAdapter {
	private Context mContext;
	private List<BusinessShopInfo> cItens;

	public BusinessShopsAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<BusinessShopInfo> ceItens) {
		cItens = ceItens;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With no list set the count is 0, so the list asks for no rows and the null item from
		// getItem is not bound.
		return cItens != null ? cItens.size() : 0;
	}

	@Override
	public BusinessShopInfo getItem(int position) {
		return cItens != null ? cItens.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A row is inflated only when no recycled view is passed in; its child views are cached in
		// the tag so reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.businessshop_coupon,
					null);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvtitles);
			holder.tvTimeStart = (TextView) convertView
					.findViewById(R.id.tvtimestart);
			holder.tvTimeEnd = (TextView) convertView
					.findViewById(R.id.tvtimeEnd);
			holder.tvdownloads = (TextView) convertView
					.findViewById(R.id.tvdownload);
			holder.iView = (ImageView) convertView
					.findViewById(R.id.ivCoupon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BusinessShopInfo item = getItem(position);
		holder.tvTitle.setText(item.getName());
		// Only the value, not the label, is wrapped in a gray font tag and parsed with
		// Html.fromHtml.
		holder.tvTimeStart.setText(Html.fromHtml("关键字: " + "<font color=\"#8E8E8E\">"
				+ item.getKeyWord() + "</font>"));
		holder.tvTimeEnd.setText(Html.fromHtml("地址: " + "<font color=\"#7B7B7B\">"
				+ item.getAddress() + "</font>"));
		// Both views are hidden on every bind, recycled rows included.
		holder.tvdownloads.setVisibility(View.GONE);
		holder.iView.setVisibility(View.GONE);

		return convertView;
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvTimeStart;
		TextView tvTimeEnd;
		TextView tvdownloads;
		ImageView iView;
	}
}
