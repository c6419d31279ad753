/*
 * Binds a Vector of ActivityInfo to list rows that show each activity's name and icon. setData
 * swaps the list and refreshes the view. getView inflates or reuses a row, sets the name, and asks
 * AsyncImageLoader for the icon, showing a placeholder until a bitmap arrives through the
 * callback.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfo;
import com.alnerio.aclient.smart.util.AsyncImageLoader;

import java.util.Vector;

public class TypeAdapter extends BaseAdapter {
    private Vector<ActivityInfo> datas;
    private Context context;
    private AsyncImageLoader asyncImageLoader;
    private LayoutInflater mInflater;
    public TypeAdapter(Context context){
    	 asyncImageLoader = new AsyncImageLoader(context);
    	 mInflater = LayoutInflater.from(context);
    }

    @Override
	public int getCount() {
		
		// A null list counts as empty, so rows are requested only after setData supplies data.
		return datas != null ? datas.size() : 0;
	}
    
    public void setData(Vector<ActivityInfo> datas) {
    	this.datas=datas;
    	notifyDataSetChanged();
    }

    @Override
	public ActivityInfo  getItem(int position) {
		
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
       // Every row reports id 0, so ids cannot tell items apart.
       return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.promotions_list_item,
					null);
		}
		
		 ActivityInfo tempActivityInfo = getItem(position);
		 ((TextView) convertView.findViewById(R.id.msg)).setText("" + tempActivityInfo.getName());
		 String imageUrl = tempActivityInfo.getIconUrl();
		 final ImageView imageView = (ImageView) convertView.findViewById(R.id.inf_image);
		 // The URL tag lets the callback detect a recycled row: a bitmap arriving for an older URL
		 // is ignored because the tag now holds the new one.
		 imageView.setTag(imageUrl);
    
		 Bitmap cachedImage = asyncImageLoader.loadDrawable(imageUrl,
	        	new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
				
						if (imageView.getTag() != null && imageView.getTag().equals(imageUrl)) {
							imageView.setImageBitmap(imageDrawable);
						}
					}
	        });
		if(cachedImage != null) {
			imageView.setImageBitmap(cachedImage);
		} else {
			imageView.setImageResource(R.drawable.life_sort_activite);
		}
	
		return convertView;
	}
}
