/*
 * Shows the stations of one subway line, with each station's start and end times, as a page inside
 * a ViewFlipper supplied by the caller. setViewData blanks the list and starts a background fetch
 * through TrafficNetUtil, and a Handler message hands the fetched list to the adapter. showView
 * and disShowView add and remove the page, so showView must not be called again before
 * disShowView, since an Android view can have only one parent.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.traffic.SStationItem;
import com.alnerio.aclient.smart.traffic.TrafficNetUtil;

import java.util.List;

public class SubwayDetialView {
	ViewFlipper vFlipper;
	View mView;
	ListView lvline;
	TextView tvtitle;
	private List<SStationItem> lsitems;
	ListAdapter mAdapter;
	Context context;
	Dialog picDialog;
	/**
	 * Message code the fetch thread posts once lsitems holds the new list.
	 */
	private final int LIST_DATA_READY = 1;

	/**
	 * Created with no looper argument, so it runs on the thread that builds this object, and the
	 * list hand-off and title update happen there rather than on the fetch thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == LIST_DATA_READY) {
				mAdapter.setData(lsitems);
				tvtitle.setText("1 号线");
			}
		}
	};

	public SubwayDetialView(Context ct, ViewFlipper vf) {
		context = ct;
		vFlipper = vf;
		mView = View.inflate(context, R.layout.linestations, null);
		lvline = (ListView) mView.findViewById(R.id.lvtsw);
		tvtitle = (TextView) mView.findViewById(R.id.tvtitle);

		mAdapter = new ListAdapter();
		lvline.setAdapter(mAdapter);
	}

	/**
	 * Clearing the list and passing it to the adapter blanks the page while loading; the thread
	 * then replaces lsitems with whatever getSubwayInfos returns, and a null result shows as zero
	 * rows.
	 */
	public void setViewData(final String url, final String lineid, final String wcityid) {
		if (lsitems != null) {
			lsitems.clear();
		}
		tvtitle.setText("1 号线");
		mAdapter.setData(lsitems);
		new Thread() {
			public void run() {
				lsitems = TrafficNetUtil.getSubwayInfos(url, lineid, wcityid);
				mHandler.sendMessage(Message.obtain(mHandler,
						LIST_DATA_READY));
			}
		}.start();
	}

	public void showView(int index) {
		vFlipper.addView(mView);
		vFlipper.setDisplayedChild(index);
	}

	/**
	 * The index is read before removal so the child before this page is shown; if the page was
	 * first (0) or absent (-1), the flipper's display is left alone.
	 */
	public void disShowView() {
		int index = vFlipper.indexOfChild(mView);
		vFlipper.removeView(mView);
		if (index > 0) {
			vFlipper.setDisplayedChild(index - 1);
		}
	}

	class ListAdapter extends BaseAdapter {
		List<SStationItem> sitems;

		public void setData(List<SStationItem> aitems) {
			sitems = aitems;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null list counts as empty, which also keeps getView from being asked for rows it
			// could not read.
			return sitems != null ? sitems.size() : 0;
		}

		public Object getItem(int arg0) {
			return sitems != null ? sitems.get(arg0) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row caches its three text views in a ViewHolder tag so
			// reused rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.traffic_subway_item, null);
				holder = new ViewHolder();
				holder.tvname = (TextView) convertView
						.findViewById(R.id.tvsname);
				holder.tvs = (TextView) convertView
						.findViewById(R.id.tvswstart);
				holder.tve = (TextView) convertView
						.findViewById(R.id.tvswend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			SStationItem sItem = sitems.get(position);
			holder.tvname.setText(sItem.getStationName());
			holder.tvs.setText(sItem.getStartTime());
			holder.tve.setText(sItem.getEndTime());
			return convertView;
		}

		class ViewHolder {
			TextView tvname;
			TextView tvs;
			TextView tve;
		}
	}
}
