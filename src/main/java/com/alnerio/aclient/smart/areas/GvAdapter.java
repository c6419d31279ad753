/*
 * Fills a GridView with one cell for each ModuleItem of the AreaItem passed to setData, showing
 * the item's name and icon. Cells are reused through a ViewHolder stored in each view's tag. Icons
 * come from an AsyncImageLoader, which either returns a bitmap at once or reports it later through
 * a callback. The callback finds the target ImageView again in the grid by its icon-URL tag.
 * releaseBitmap passes cleanup on to the same loader.
 */
package com.alnerio.aclient.smart.areas;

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

import java.util.List;

public class GvAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private List<ModuleItem> mThumbIds;
	private AreaItem mAreaItem;
	private AsyncImageLoader myloader;
	GridView gridView;
	
	public GvAdapter(Context c,GridView gView) {
		mContext = c;
		mInflater = LayoutInflater.from(mContext);
		myloader = new AsyncImageLoader(c);
		gridView = gView;
	}
	
	public void setData(AreaItem ai) {
		mAreaItem = ai;
		// ai must not be null, because its item list is read right away. notifyDataSetChanged
		// makes the grid call getCount and getView again.
		mThumbIds = mAreaItem.getmItems();
		notifyDataSetChanged();
	}
	
	public List<ModuleItem> getModuleItems() {
		return mThumbIds;
	}
	
	public AreaItem getAreaItem() {
		return mAreaItem != null ? mAreaItem : null;
	}
	
	public String getAreaName() {
		return mAreaItem != null ? mAreaItem.getCityName() : null;
	}

	public int getCount() {
		// Until setData has run the list is null, so the grid shows no cells.
		return mThumbIds != null ? mThumbIds.size() : 0 ;
	}

	public ModuleItem getItem(int position) {
		return mThumbIds != null ? mThumbIds.get(position) : null ;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no recycled cell, so a new one is inflated and its two
		// child views are looked up once and cached in the holder.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.grid_icon_item, null);
			holder.tvItem = (TextView) convertView.findViewById(R.id.wap_item_name);
			holder.iView = (ImageView) convertView.findViewById(R.id.wap_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final int pos = position;
		
		final ModuleItem item = getItem(pos);
		holder.tvItem.setText(item.getModuleName());
		// The URL tag is overwritten each time a cell is rebound, so a late callback for the
		// cell's previous item no longer matches it.
		holder.iView.setTag(item.getIconUrl());
		Bitmap bitmap = myloader.loadBitmap(item.getIconUrl() ,item.getModuleKey(), item.isIconUpdate(),
				new AsyncImageLoader.ImageCallback() {
			
			//加载完图片之后看是否是当前item的，要不然默认图片是没有的，就去通过findviewwithtag找item
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				// The view is found by tag instead of through holder.iView because the cell may
				// show another item by the time the image arrives. A null result means no cell
				// carries this URL, and the bitmap is then dropped.
				ImageView imageViewByTag = (ImageView) gridView
						.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageBitmap(imageDrawable);
				}
			}
		});
		// A null return means no bitmap is ready yet, so the progress drawable stands in until the
		// callback above replaces it.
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

	public void releaseBitmap() 
	{
		myloader.clearData();
	}
	
}
