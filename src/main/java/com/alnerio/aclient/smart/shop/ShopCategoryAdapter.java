/*
 * Lists shop categories, each row showing the category name and an icon fetched by URL through
 * AsyncImageLoader. getView reuses rows through a ViewHolder stored as the row's tag and tags the
 * icon's ImageView with its URL. A placeholder shows until the loader reports the bitmap, and the
 * callback then finds the matching ImageView in the ListView by that tag.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.util.AsyncImageLoader;
import com.alnerio.aclient.smart.util.AsyncImageLoader.ImageCallback;

import java.util.Vector;

public class ShopCategoryAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private Vector<BusinessShopCategory> shopCategoryDatas;
	private AsyncImageLoader myloader;
	/**
	 * Searched by tag when an image arrives, so the bitmap goes to whichever row currently shows
	 * that URL.
	 */
	private ListView listView;
	public ShopCategoryAdapter(Context mContext,ListView listView) {
		super();
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		myloader = new AsyncImageLoader(mContext);
		this.listView = listView;
	}
	public int getCount() {
		return shopCategoryDatas != null? shopCategoryDatas.size():0;
	}
	
	public void setData(Vector<BusinessShopCategory> shopCategoryDatas){
		this.shopCategoryDatas = shopCategoryDatas; 
		this.notifyDataSetChanged();
	}
	public BusinessShopCategory getItem(int position) {
		return shopCategoryDatas.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The two child views are inflated and looked up only for a new row; recycled rows take
		// them from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.businessshop_sub_listitem, null);
			holder.tvItem = (TextView) convertView.findViewById(R.id.sub_title);
			holder.iView = (ImageView)convertView.findViewById(R.id.right_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final BusinessShopCategory category = getItem(position);
		holder.tvItem.setText(""+category.getName());
		// Retagging a recycled row's image with the new URL means a late image for the row's
		// previous category no longer finds this view.
		holder.iView.setTag(category.getUrl());
		Bitmap bitmap = myloader.loadBitmap(category.getUrl(), category.getUrl(), false,new  ImageCallback() {
        		
        		@Override
        		public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
        			   // If no row in the list carries the URL, because the row has scrolled away
        			   // or been reused, the bitmap is not shown anywhere.
        			   ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);  
        		        if (imageViewByTag != null) {  
        		        	imageViewByTag.setImageBitmap(imageDrawable);
        		        } 
        		}
        	});
        	// A null return means the image is not available yet, so the process drawable shows
        	// until the callback fills it in.
        	if(bitmap == null)
        		holder.iView.setImageResource(R.drawable.process);
        	else
        		holder.iView.setImageBitmap(bitmap);
		return convertView;
	}
	
	class ViewHolder {
		TextView tvItem;
		ImageView iView;
	}

}
