/*
 * Backs the market ListView, showing ApplicationBean rows with version, size, star rating, icon
 * and a checkbox, and keeps a count of checked, not-yet-installed apps on the install button.
 * setDataList installs the list and getView binds each row. Each checkbox change calls refresh,
 * which unchecks installed apps, rewrites the button count and redraws the list. Icons come from
 * AsyncImageLoader and are matched back to their rows by tagging each ImageView with its URL. An
 * extra row with id -101 marks the end of a page and shows only its name.
 */
package com.alnerio.aclient.smart.ui.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MarketListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	/**
	 * Button whose text refresh rewrites with the number of selected rows.
	 */
	private Button btninstall;
	private List<ApplicationBean> listapp;
	private AsyncImageLoader myloader;
	/**
	 * Searched by tag when an icon finishes loading, to find the row still showing that URL.
	 */
	private ListView lView;
	/**
	 * Set by setDataList: 0 shows full rows and allows the end row; 1 hides version, size and
	 * rating.
	 */
	private int type = 0;

	class ViewHolder {
		TextView tvname;
		TextView tvversion;
		TextView tvsize;
		ImageView ivIcon;
		TextView tvisok;
		CheckBox cBox;
		RatingBar rbar;

	}

	public MarketListAdapter(Context c, AsyncImageLoader loader, ListView lv,
			Button btn) {
		this.context = c;
		this.btninstall = btn;
		this.lView = lv;
		this.listContainer = LayoutInflater.from(context);

		this.myloader = loader;

	}

	public void setDataList(List<ApplicationBean> apps, int ty) {
		this.type = ty;
		this.listapp = apps;
		// The end row is added only in mode 0 when the size is a non-zero multiple of 20, so 40
		// items become 41 rows. It is appended to the caller's own list, not to a copy.
		if (listapp != null && listapp.size() > 0 && listapp.size() % 20 == 0&&type==0) {
			// add end nav for loading more items
			ApplicationBean tmpend = new ApplicationBean();
			tmpend.setName("       更多...");
			tmpend.setId(-101);
			listapp.add(tmpend);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Lists checked apps that are still not installed; installed ones are skipped even if their
	 * flag is still set.
	 */
	public List<ApplicationBean> getSelectedItems() {
		List<ApplicationBean> instal = new ArrayList<ApplicationBean>();
		for (ApplicationBean bean : listapp) {
			if (bean.isSelected() && !AppUtil.isPkgInstalled(context,bean.getAppPackage())) {
				instal.add(bean);
			}
		}
		return instal;
	}

	/**
	 * Installed apps are unchecked before counting, so the button never counts them.
	 */
	public void refresh() {
		if (listapp != null) {
			int count = 0;
			for (ApplicationBean bean : listapp) {
				if(AppUtil.isPkgInstalled(context, bean.getAppPackage())){
					bean.setSelected(false);
				}
				if (bean.isSelected()) {
					count++;

				}
			}
			btninstall.setText("一键安装(" + count + ")");
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return listapp != null ? listapp.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return listapp != null ? listapp.get(position) : null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.market_item, null);

			holder = new ViewHolder();
			holder.tvname = (TextView) convertView
					.findViewById(R.id.tvappname);
			holder.tvversion = (TextView) convertView
					.findViewById(R.id.tvversion);
			holder.tvsize = (TextView) convertView.findViewById(R.id.tvsize);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.ivappicon);
			holder.tvisok = (TextView) convertView.findViewById(R.id.tvisok);

			holder.cBox = (CheckBox) convertView.findViewById(R.id.cbox);
			holder.rbar = (RatingBar) convertView.findViewById(R.id.rbstars);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may come from the end row or from another item, so every visibility is
		// reset below.
		ApplicationBean item = listapp.get(position);

		// The listener is replaced before setChecked so that any change fired by setChecked
		// updates this item rather than the row's previous one; such a change calls refresh again.
		holder.cBox.setOnCheckedChangeListener(new OnChecklistener(item));
		holder.tvname.setText(item.getName());
		if(item.getId()==-101){
			holder.tvsize.setVisibility(View.GONE);
			holder.rbar.setVisibility(View.GONE);
			holder.tvversion.setVisibility(View.GONE);
			holder.ivIcon.setVisibility(View.GONE);
			holder.cBox.setVisibility(View.GONE);
			holder.tvisok.setVisibility(View.GONE);
		}else{
			holder.tvsize.setVisibility(View.VISIBLE);
			holder.rbar.setVisibility(View.VISIBLE);
			holder.tvversion.setVisibility(View.VISIBLE);
			holder.ivIcon.setVisibility(View.VISIBLE);
			holder.cBox.setVisibility(View.VISIBLE);
			holder.tvisok.setVisibility(View.VISIBLE);
		holder.tvversion.setText("版本:" + item.getVersion());
		holder.tvsize.setText("大小:" + item.getSize());
		// The division is done in float, so a score of 90 shows 4.5 stars, not
		// 4.
		holder.rbar.setRating(item.getScore() / 20f);
		// Installed apps show the installed label in place of the checkbox and lose any selection.
		if (AppUtil.isPkgInstalled(context,item.getAppPackage())) {
			holder.tvisok.setText("已安装");
			holder.cBox.setVisibility(View.GONE);
			holder.tvisok.setVisibility(View.VISIBLE);
			item.setSelected(false);
		} else {
			holder.cBox.setVisibility(View.VISIBLE);
			holder.tvisok.setVisibility(View.GONE);
		}
		holder.cBox.setChecked(item.isSelected());

		// The tag ties the view to this URL. If the row is recycled before the image arrives, its
		// tag changes and findViewWithTag no longer finds it, so the image is not placed in the
		// wrong row.
		holder.ivIcon.setTag(item.getServerIconUrl());
		Bitmap imgbitmap = myloader.loadDrawable(item.getServerIconUrl(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) lView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				});
		// A null return means the image is not cached yet; the placeholder shows until the
		// callback fires.
		if (imgbitmap == null) {
			holder.ivIcon.setImageResource(R.drawable.tmp_icon);
		} else {
			holder.ivIcon.setImageBitmap(imgbitmap);
		}

		

		// Runs after the block above, so mode 1 hides these fields even on normal rows.
		if (type == 0) {
			holder.tvsize.setVisibility(View.VISIBLE);
			holder.rbar.setVisibility(View.VISIBLE);
			holder.tvversion.setVisibility(View.VISIBLE);
		} else if (type == 1) {
			holder.tvsize.setVisibility(View.GONE);
			holder.rbar.setVisibility(View.GONE);
			holder.tvversion.setVisibility(View.GONE);
		
		}
		
		}
		return convertView;
	}

	/**
	 * One listener per bound row; it writes the check state into its bean and refreshes the whole
	 * list.
	 */
	class OnChecklistener implements CompoundButton.OnCheckedChangeListener {

		private ApplicationBean appItem;

		public OnChecklistener(ApplicationBean item) {
			this.appItem = item;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			appItem.setSelected(isChecked);
			refresh();

		}

	}

}
