/*
 * Builds one page of 20 shortcut slots as a GridView inflated into a given LinearLayout. The
 * constructor stores the inflater before calling setCurrentView, because addGrideView inflates
 * with mInflater. setCurrentView inflates the grid and then fills siteItem_Datas from
 * rootContext's saved entries 0–19. The adapter reads that array when it draws, so slot i shows
 * item i's icon and name, or an empty background when the entry is null. Tapping an empty slot
 * opens rootContext's chooser dialog, and isSameApp lets callers check for a duplicate before
 * filling a slot.
 */
package com.alnerio.aclient.smart.ui.sitemap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.sitemap.bin.SiteItem;
import com.alnerio.aclient.smart.util.ImageUtil;

/**
 * 站点应用的铺排版面
 * 
 */
public class SitesApp_Page {

	/**
	 * 每个版面上的所有图标的数据结构
	 */
	public SiteItem[] siteItem_Datas = new SiteItem[20];

	private GridView gridView;
	private SitegridAdapter sitegridAdapter;

	private LinearLayout currentView;

	private Url_Tool_bar rootContext;

	private LayoutInflater mInflater;

	public SitesApp_Page(Url_Tool_bar rootContext, LayoutInflater inflater,
			LinearLayout currentView) {
		this.rootContext = rootContext;
		setLayoutInflater(inflater);
		setCurrentView(currentView);
	}

	public void setLayoutInflater(LayoutInflater inflater) {
		this.mInflater = inflater;
	}

	/***
	 * 初始化当前gridview
	 * 
	 * @param currentView
	 */
	public void setCurrentView(LinearLayout currentView) {
		this.currentView = currentView;

		addGrideView(this.currentView);

		// The array is filled after the adapter is attached; rows read it only when getView runs.
		for (int i = 0; i < 20; i++) {
			siteItem_Datas[i] = rootContext.getSiteItem(rootContext
					.getSaveInf(i));
		}
	}

	/*
	 * 新加一个gridview
	 * 
	 * @param 获取跟容器
	 */
	public void addGrideView(LinearLayout view) {

		View currentGridPanel;

		currentGridPanel = mInflater.inflate(
				com.alnerio.aclient.smart.R.layout.site_app_page, null);
		view.addView(currentGridPanel);
		gridView = (GridView) currentGridPanel
				.findViewById(com.alnerio.aclient.smart.R.id.grid_layout);
		sitegridAdapter = new SitegridAdapter();
		gridView.setAdapter(sitegridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// 点击空位时弹出选择对话框（快捷方式）
				SiteItem tempSiteItem = siteItem_Datas[arg2];
				// Only empty slots respond here; tapping a filled slot does nothing in this
				// listener.
				if (tempSiteItem == null) {
					// The dialog receives the tapped cell and its icon view, presumably so the
					// chosen shortcut can be drawn into that slot.
					rootContext.showChosseDialog(
							arg1,
							(ImageView) arg1
									.findViewById(com.alnerio.aclient.smart.R.id.btnquick4))
							.show();
				}
			}

		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false reports the long press as not consumed.
				return false;

			}

		});
	}

	private class SitegridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Fixed at 20 to match siteItem_Datas, so every slot is drawn whether or not it holds
			// an item.
			return 20;
		}

		@Override
		public SiteItem getItem(int position) {
			return siteItem_Datas[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			SiteItem tempSiteItem = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(
						com.alnerio.aclient.smart.R.layout.site_home_app_item,
						null);
			}
			ImageView buttonImage = (ImageView) convertView
					.findViewById(com.alnerio.aclient.smart.R.id.btnquick4);
			// The slot index is stored on the icon view so code holding only the view can find its
			// position.
			buttonImage.setTag(Integer.valueOf(position));

			if (tempSiteItem != null) {

				// The item is stored on the row, and the empty-slot branch clears it, so a
				// recycled row never carries an earlier slot's item.
				convertView.setTag(tempSiteItem);
				// The icon is looked up locally under "icon" plus the trimmed name; a missing name
				// or icon falls back to the default drawable.
				final Bitmap bm = tempSiteItem.getName() == null ? null
						: ImageUtil.getImageFromNative(rootContext,
								"icon" + tempSiteItem.getName().trim());
				if (bm != null) {
					buttonImage.setBackgroundDrawable(new BitmapDrawable(bm));
				} else {
					buttonImage
							.setBackgroundResource(com.alnerio.aclient.smart.R.drawable.frequent_visit_item_default_normal);
				}

				if (tempSiteItem.getName() != null) {
					TextView text = (TextView) convertView
							.findViewById(com.alnerio.aclient.smart.R.id.tvquick4);
					text.setVisibility(View.VISIBLE);
					text.setText(tempSiteItem.getName());
				}

			} else {
				// Recycled views are reset here: tag cleared, empty background set and label
				// hidden.
				convertView.setTag(null);
				buttonImage.setBackgroundResource(com.alnerio.aclient.smart.R.drawable.fast_link_item_empty_bg_normal);
				TextView text = (TextView) convertView
						.findViewById(com.alnerio.aclient.smart.R.id.tvquick4);
				text.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Returns true if any non-null slot has an equal name or an equal wap URL; fields that are
	 * null in a slot are skipped, and a null argument never matches.
	 */
	public boolean isSameApp(String name, String url) {
		boolean isSame = false;
		for (int i = 0; i < 20; i++) {
			if (siteItem_Datas[i] == null) {
				continue;
			} else if ((siteItem_Datas[i].getName() != null && siteItem_Datas[i]
					.getName().equals(name))
					|| (siteItem_Datas[i].getWapurl() != null && siteItem_Datas[i]
							.getWapurl().equals(url))) {
				isSame = true;
				break;
			}
		}
		return isSame;
	}
}
