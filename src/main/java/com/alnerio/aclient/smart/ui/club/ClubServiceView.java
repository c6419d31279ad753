/*
 * Shows the list of club services for one module and a detail dialog for a tapped entry. setData
 * sets the membership label and asks ClubMgr.getClubServices to send the list to mHandler. Tapping
 * a row asks ClubMgr.getClubServicesDetial for that entry, and the reply reaches the same handler.
 * The handler picks by message code: 1 fills ListAdapter, 2 opens the detail dialog, and 0 shows a
 * network toast. The dialog is built on the first detail reply and reused for every later one.
 */
package com.alnerio.aclient.smart.ui.club;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.WirelessApp;

import java.util.List;

public class ClubServiceView extends BasePage {

	TextView mtview;
	ClubMainActivity mContext;
	ListView listView;
	ListAdapter mAdapter;
	TextView tvtitle;
	Button btnback;
	Dialog detialDlg;

	/**
	 * Inflates club_service and wires the back button, row taps and the adapter; the list stays
	 * empty until setData gets a reply.
	 */
	public ClubServiceView(ClubMainActivity root_activity) {
		super(root_activity);
		mContext = root_activity;
		root_view = mInflater.inflate(R.layout.club_service, null);
		mtview = (TextView) root_view.findViewById(R.id.tv_top_title);

		tvtitle = (TextView) root_view.findViewById(R.id.head_text);

		listView = (ListView) root_view.findViewById(R.id.lvcommon);
		btnback = (Button) root_view.findViewById(R.id.left_button);
		btnback.setVisibility(View.VISIBLE);
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back only hides this page; the activity stays as it is.
				ClubServiceView.this.setVisible(false);

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes the adapter's current list directly, and the entry's
				// CSId is sent so that the reply arrives as message 2.
				ClueSItem item = (ClueSItem) mAdapter.getItem(arg2);
				ClubMgr.getClubServicesDetial(root_activity.getModeUrl(),
						item.getCSId(), mHandler);

			}
		});
		mAdapter = new ListAdapter();
		listView.setAdapter(mAdapter);
		tvtitle.setText("服务项目");
	}

	/**
	 * An empty viptitle hides the label, and "0", "10", "20" and "30" each show a fixed label. Any
	 * other value leaves the label's earlier visibility and text unchanged. The list request is
	 * sent in every case.
	 */
	public void setData(String url, String mid, String viptitle) {
		if (TextUtils.isEmpty(viptitle))
			mtview.setVisibility(View.GONE);
		else if (viptitle.equals("0")) {
			mtview.setVisibility(View.VISIBLE);
			mtview.setText("普通客户");
		} else if (viptitle.equals("10")) {
			mtview.setVisibility(View.VISIBLE);
			mtview.setText("VIP银卡");
		} else if (viptitle.equals("20")) {
			mtview.setVisibility(View.VISIBLE);
			mtview.setText("VIP金卡");
		} else if (viptitle.equals("30")) {
			mtview.setVisibility(View.VISIBLE);
			mtview.setText("VIP钻石");
		}
		// The color is set in every branch, including when the label is hidden.
		mtview.setTextColor(Color.BLACK);
		ClubMgr.getClubServices(url, mid, mHandler);
	}

	/**
	 * The no-argument Handler binds to the thread that builds the page, so replies are handled on
	 * that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					// A null payload keeps the list that is already shown.
					mAdapter.setData((List<ClueSItem>) msg.obj);
				}

			} else if (msg.what == 0)
				WirelessApp.getInstance().showToast(
						mContext.getString(R.string.network_exception));
			else if (msg.what == 2) {
				if (msg.obj != null) {
					setDetial((ClueSItem) msg.obj);
				}

			}

		}

	};

	/**
	 * Only the first call builds the dialog; later calls find the same two text views again and
	 * refresh them.
	 */
	private void setDetial(ClueSItem cs) {
		if (detialDlg == null) {
			detialDlg = new Dialog(mContext, android.R.style.Theme_NoTitleBar);
			View view = android.view.View.inflate(mContext,
					R.layout.club_dinfos, null);
			TextView toptitle = (TextView) view.findViewById(R.id.head_text);
			toptitle.setText("服务项目");
			Button brnButton = (Button) view.findViewById(R.id.left_button);
			brnButton.setVisibility(View.VISIBLE);
			brnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (detialDlg != null)
						detialDlg.dismiss();

				}
			});
			// On the first call the dialog is shown here, so the isShowing check at the end skips
			// a second show.
			detialDlg.show();
			detialDlg.setContentView(view);
		}
		// The views are looked up through the dialog because the inflated view is local to the
		// first call.
		TextView tvtti = (TextView) detialDlg.findViewById(R.id.tvsubtitle);
		TextView tvt = (TextView) detialDlg.findViewById(R.id.tvsubdetial);
		// An empty name hides the subtitle instead of leaving a blank line.
		if (TextUtils.isEmpty(cs.getName()))
			tvtti.setVisibility(View.GONE);
		else {
			tvtti.setVisibility(View.VISIBLE);
			tvtti.setText(cs.getName());
		}
		// A missing detail becomes "" so that replace and fromHtml never get null. Every "#" is
		// swapped for a line break tag before HTML parsing.
		String str = TextUtils.isEmpty(cs.getDetial()) ? "" : cs.getDetial();
		// For example, "a#b" becomes "a<br>b" and shows as two lines.
		str = str.replace("#", "<br>");
		CharSequence sequence = Html.fromHtml(str);
		tvt.setText(sequence);
		// This shows the dialog again after the back button dismissed it.
		if (!detialDlg.isShowing())
			detialDlg.show();

	}

	class ListAdapter extends BaseAdapter {
		List<ClueSItem> sitems;

		public void setData(List<ClueSItem> aitems) {
			sitems = aitems;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A list that was never set gives zero rows, so getView is never asked for an index.
			return sitems != null ? sitems.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {

			return sitems != null ? sitems.get(arg0) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when none is recycled; its holder is kept in the tag so
			// reuse skips findViewById.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.square_sift_list_item, null);
				holder = new ViewHolder();
				holder.tvright = (TextView) convertView
						.findViewById(R.id.right_msg);
				holder.tvleft = (TextView) convertView
						.findViewById(R.id.left_mesage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ClueSItem sItem = sitems.get(position);
			holder.tvleft.setText(sItem.getName());
			// The right text is hidden on every bind, so recycled rows never show it.
			holder.tvright.setVisibility(View.GONE);

			return convertView;
		}

		class ViewHolder {
			TextView tvleft;
			TextView tvright;
		}
	}

}
