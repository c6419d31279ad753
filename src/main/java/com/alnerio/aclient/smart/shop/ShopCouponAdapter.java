/*
 * Feeds a ListView with coupon rows. setData stores the list and may append a "More..." sentinel
 * row. getView binds each coupon's title, start and end dates and image into a recycled row
 * layout. Images are requested from an AsyncImageLoader, and each row's ImageView is tagged with
 * its URL so the loader callback can find that view in the ListView later. releaseBitmap passes a
 * clear request to the same loader.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.util.AsyncImageLoader;

import java.util.Vector;

public class ShopCouponAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Holds the caller's vector itself rather than a copy, so the sentinel row that setData
	 * appends also lands in the caller's list.
	 */
	private Vector<BusinessShopCoupon> cItens;
	private ListView lView;
	private AsyncImageLoader myloader;
	String type;
	public ShopCouponAdapter(Context c, ListView l) {
		mContext = c;
		lView = l;
		myloader = new AsyncImageLoader(c);
	}

	/**
	 * When the list length is a non-zero multiple of 20, a sentinel with id -100 and title
	 * "More..." is appended: 20 coupons give 21 rows, and 15 give 15. Passing the same 21-row
	 * vector in again adds nothing, because 21 % 20 is 1.
	 */
	public void setData(Vector<BusinessShopCoupon> ceItens,String type) {
		cItens = ceItens;
		this.type = type;
        if(cItens!=null&&cItens.size()>0&&(cItens.size()%20==0)){
		    BusinessShopCoupon tmpend = new BusinessShopCoupon();
		    tmpend.setTitle("更多...");
		    tmpend.setId(-100);
		    cItens.add(tmpend);
        }
		notifyDataSetChanged();
	}
	
	public String getType() {
		return type;
	}

	@Override
	public int getCount() {
		return cItens != null ? cItens.size() : 0;
	}

	@Override
	public BusinessShopCoupon getItem(int position) {
		return cItens != null ? cItens.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.businessshop_coupon,
					null);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvtitles);
			holder.tvTimeStart = (TextView) convertView
					.findViewById(R.id.tvtimestart);
			holder.tvTimeEnd = (TextView) convertView
					.findViewById(R.id.tvtimeEnd);
			holder.tvdownloads = (TextView) convertView
					.findViewById(R.id.tvdownload);
			holder.iView = (ImageView) convertView.findViewById(R.id.ivCoupon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessShopCoupon item = getItem(position);
		
		// The -100 sentinel shows only its title. Visibility is set in both branches because a
		// recycled row may have held a sentinel before.
		if(item.getId() == -100){
			holder.tvTimeStart.setVisibility(View.GONE);
			holder.tvTimeEnd.setVisibility(View.GONE);
			holder.iView.setVisibility(View.GONE);
		}else{
			holder.tvTimeStart.setVisibility(View.VISIBLE);
			holder.tvTimeEnd.setVisibility(View.VISIBLE);
			holder.iView.setVisibility(View.VISIBLE);
		}
		holder.tvTitle.setText(item.getTitle());
		holder.tvTimeStart.setText(Html.fromHtml("开始: <font color=\"#FFA042\">"
				+ item.getStartDate() + "</font>"));
		holder.tvTimeEnd.setText(Html.fromHtml("结束: <font color=\"#FFA042\">"
				+ item.getEndDate() + "</font>"));
		// The download view is hidden on every row, whatever the item.
		holder.tvdownloads.setVisibility(View.GONE);
		Bitmap bmp = null;
		// Clearing the tag first stops a recycled row from matching a callback for the URL it
		// showed earlier. A row whose coupon has an empty URL stays untagged.
		holder.iView.setTag(null);

		if (!TextUtils.isEmpty(item.getImgUrl())) {
			holder.iView.setTag(item.getImgUrl());

			bmp = myloader.loadDrawable(item.getImgUrl(), new AsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					// The view is looked up by its URL tag rather than through holder, so a row
					// recycled to another coupon since the request was made is not overwritten.
					ImageView imageViewByTag = (ImageView) lView
							.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageBitmap(imageDrawable);
					}
				}
			});
		}
		// A null result, either because there is no URL or because the load has not finished,
		// shows the default logo until the callback replaces it.
		if (bmp == null) {
			holder.iView.setImageResource(R.drawable.logo_default);
		} else {
			holder.iView.setImageBitmap(bmp);
		}
		return convertView;
	}
	
	public void releaseBitmap(){
		myloader.clearData();
	}

	class ViewHolder {
		TextView tvTitle;
		TextView tvTimeStart;
		TextView tvTimeEnd;
		TextView tvdownloads;
		ImageView iView;

	}
}
