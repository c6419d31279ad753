/*
 * Feeds a GridView with navigation entries, one cell per entry showing its name and icon. setData
 * swaps in the list and redraws. getView reuses cells through a ViewHolder and asks
 * AsyncImageLoader for the icon. It shows a placeholder until the loader's callback finds the cell
 * by its URL tag and sets the bitmap.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.util.AsyncImageLoader;

import java.util.Vector;

/**
 * 商家首页面的导航图标
 */
public class BusinessShopMainGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Vector<BusinessNavigate> datas;
	private AsyncImageLoader myloader;
	private GridView gridView;

	public BusinessShopMainGridAdapter(Context c, GridView gView) {
		mInflater = LayoutInflater.from(c);
		myloader = new AsyncImageLoader(c);
		gridView = gView;
	}

	/**
	 * Keeps the caller's Vector itself, not a copy, then asks the grid to redraw.
	 */
	public void setData(Vector<BusinessNavigate> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list counts as empty, so the grid shows no cells before setData.
		return datas != null ? datas.size() : 0;
	}

	public BusinessNavigate getItem(int position) {
		return datas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.busineshop_item, null);
			holder.tvItem = (TextView) convertView.findViewById(R.id.wap_item_name);
			holder.iView = (ImageView) convertView.findViewById(R.id.wap_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BusinessNavigate item = getItem(position);
		// Concatenating with "" turns a null name into the text null instead of throwing.
		holder.tvItem.setText("" + item.getName());
		// The URL tag lets the callback find this cell later; a recycled cell gets the new entry's
		// URL, so a late image for the old URL no longer matches it.
		holder.iView.setTag(item.getIconUrl());
		Bitmap bitmap = myloader.loadBitmap(item.getIconUrl(), item.getIconUrl(), false,
				new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				// Searches the whole grid by tag; null means the cell has scrolled away or been
				// retagged, and the image is then dropped.
				ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageBitmap(imageDrawable);
				}
			}
		});
		// Null means the icon is not ready yet: the placeholder shows now and the callback swaps
		// in the bitmap when it arrives.
		if (bitmap == null) {
			holder.iView.setImageResource(R.drawable.process);
		} else {
			holder.iView.setImageBitmap(bitmap);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvItem;
		ImageView iView;
	}
}
