/*
 * Page that lists club activities for one service and shows one activity in a detail dialog. run
 * sets the title and starts a worker thread; getData fetches the list with up to three tries.
 * Results come back through the shared fields nextDatas and clubActivityInf plus a what code
 * posted to the handler built in the constructor, which dismisses the spinner and then updates the
 * adapter or shows the detail. Tapping a row calls getClubActivityInf with that row's id, which
 * takes the same thread-then-handler path. The codes are -1 for a JSONException, 0 for no result
 * after all tries, 1 for a list and 2 for a detail.
 */
package com.alnerio.aclient.smart.ui.club;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.util.ListViewCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ClubCharacteristicInfList extends BasePage {
	private ListView listView;// 服务型信息列表

	/**
	 * Items shown so far: created on the first successful list load, grown by appending each later
	 * load, and given to the adapter as the same list object.
	 */
	private List<ClubActivity> datas;
	/**
	 * Last list fetched by the worker thread in getData; it is read on the main thread only when
	 * code 1 is handled.
	 */
	private List<ClubActivity> nextDatas;
	/**
	 * Detail fetched by the thread in getClubActivityInf; it is read by the handler when code 2
	 * arrives.
	 */
	private ClubActivity clubActivityInf;
	private String id;

	private TextView headTextView;

	private ListAdapter adapter;

	private ListViewCache listViewCache;

	private Dialog detialDlg;

	/**
	 * Field initializers run after the BasePage constructor returns, so root_activity is already
	 * set here; one spinner serves both list and detail loads.
	 */
	private ProgressDialog pDialog = new ProgressDialog(root_activity);

	public ClubCharacteristicInfList(ClubMainActivity activity) {
		super(activity);

		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(root_activity.getResources().getString(
				R.string.data_get));

		root_view = mInflater.inflate(R.layout.club_characteristic_inf_list,
				null);
		// 标题
		headTextView = (TextView) root_view.findViewById(R.id.club_top_bar)
				.findViewById(R.id.head_text);

		Button backButton = (Button) root_view.findViewById(R.id.club_top_bar)
				.findViewById(R.id.left_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back hides this page instead of finishing the activity.
				setVisible(false);
			}
		});
		backButton.setVisibility(View.VISIBLE);
		root_view.findViewById(R.id.club_top_bar)
				.findViewById(R.id.right_button).setVisibility(View.INVISIBLE);

		listView = (ListView) root_view.findViewById(R.id.lvcommon);
		adapter = new ListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {
				// location indexes datas, the same list the adapter shows, so a row maps to its
				// item; before any load the adapter has no rows to tap.
				if (datas.get(location) != null) {
					getClubActivityInf(datas.get(location).getId());
				}
			}
		});
		listViewCache = new ListViewCache(root_activity, listView);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every result code, failures included, ends the spinner first.
				if (pDialog != null) {
					pDialog.dismiss();
				}
				switch (msg.what) {
				case -1:// 网络异常
					Toast.makeText(root_activity, "网路或服务器繁忙请稍后重试",
							Toast.LENGTH_SHORT).show();
					break;
				case 0:// 解析为空
					Log.e("0", "解析为空");
					break;
				case 1:// 天翼会信息列表加载成功
					if (datas == null) {
						datas = new ArrayList<ClubActivity>();
					}
					// Appends instead of replacing: a first load of 5 items followed by a second
					// run returning 3 leaves 8 rows.
					if (nextDatas != null) {
						datas.addAll(nextDatas);
						adapter.setData(datas);
					}
					// With nothing loaded before and a server list of zero items, the toast is
					// shown and the page closes.
					if (datas.size() < 1) {
						Toast.makeText(root_activity, "暂时未搜到数据",
								Toast.LENGTH_SHORT).show();
						setVisible(false);
					}
					break;
				case 2:
					setDetial(clubActivityInf);
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Builds the full-screen detail dialog on first use and reuses it afterwards. It sets the
	 * subtitle, which is hidden when the name is empty, and the body text, then shows the dialog
	 * if it is not visible.
	 */
	private void setDetial(ClubActivity cs){
		if (detialDlg == null) {
			detialDlg = new Dialog(root_activity,
					android.R.style.Theme_NoTitleBar);
			View view = View.inflate(root_activity, R.layout.club_dinfos, null);
			((TextView) view.findViewById(R.id.head_text)).setText("活动详情");

			Button brnButton = (Button) view.findViewById(R.id.left_button);
			brnButton.setVisibility(View.VISIBLE);
			brnButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (detialDlg != null) {
						detialDlg.dismiss();
					}
				}
			});
			detialDlg.show();

			detialDlg.setContentView(view);
		}

		TextView tvtti = (TextView) detialDlg
				.findViewById(R.id.tvsubtitle);
		TextView tvt = (TextView) detialDlg
				.findViewById(R.id.tvsubdetial);

		if (TextUtils.isEmpty(cs.getItemName())) {
			tvtti.setVisibility(View.GONE);
		} else {
			tvtti.setVisibility(View.VISIBLE);
			tvtti.setText(cs.getItemName());
		}
		// itemDetail is parsed as HTML, so markup in the server text becomes formatting.
		tvt.setText(Html.fromHtml(cs.getItemDetail()));
		if (!detialDlg.isShowing()) {
			detialDlg.show();
		}
	}

	// 活动详情
	public void getClubActivityInf(final String mid) {
		// Shows the spinner, then fetches the detail off the main thread; the handler shows the
		// dialog for code 2.
		if (pDialog != null) {
			pDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// Up to three attempts, and a null result retries; a JSONException leaves the
					// loop at once and reports -1.
					for (int count = 0; count < 3; count++) {
						clubActivityInf = ClubMgr
								.getClubActivityListInf(
										root_activity.getModeUrl(), mid);
						if (clubActivityInf != null) {
							break;
						}
					}
					if (clubActivityInf != null) {
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(-1);
				}
			}
		}.start();
	}

	/**
	 * Call after construction to load a service's activities. "" + message turns a null title into
	 * the text "null". The id is stored before the thread starts so that getData reads this call's
	 * value.
	 */
	public void run(String message, String mid) {
		headTextView.setText("" + message);
		id = mid;
		if (pDialog != null) {
			pDialog.show();
		}
		new Thread() {
			@Override
			public void run() {
				getData(id);
			}
		}.start();
	}

	/**
	 * Runs on the worker thread. It posts 1 once nextDatas is set, 0 after three null results, or
	 * -1 on a parse failure.
	 */
	private void getData(String id) {
		try {
			for (int count = 0; count < 3; count++) {
				nextDatas = ClubMgr.getClubActivityList(
						root_activity.getModeUrl(), id);
				if (nextDatas != null) {
					break;
				}
			}
			if (nextDatas != null) {
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
		}
	}

	/**
	 * Releases the image cache; listViewCache is null afterwards, so getView must not run again.
	 */
	@Override
	public void destory() {
		if (listViewCache != null) {
			listViewCache.destory();
			listViewCache = null;
		}
	}

	/**
	 * listview适配器
	 */
	private class ListAdapter extends BaseAdapter {

		/**
		 * The same list object as datas once setData has been called.
		 */
		private List<ClubActivity> datas_list;

		/**
		 * 设置要显示的数据集
		 * 
		 * @param datas_list
		 *            天翼会列表
		 */
		public void setData(List<ClubActivity> datas_list) {
			this.datas_list = datas_list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Zero rows until the first setData.
			return (datas_list != null) ? datas_list.size() : 0;
		}

		@Override
		public ClubActivity getItem(int arg0) {
			return datas_list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// Item ids are unused; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int location, View currentView, ViewGroup arg2) {
			// Row views are recycled, so the three texts and the icon are rewritten for every
			// position.
			if (currentView == null) {
				currentView = mInflater.inflate(
						R.layout.club_characteristic_list_item, null);

			}
			ClubActivity tempClubActivity = datas_list
					.get(location);

			((TextView) currentView.findViewById(R.id.title_text))
					.setText("" + tempClubActivity.getItemName());
			((TextView) currentView.findViewById(R.id.time_text))
					.setText("" + tempClubActivity.getActivityTime());
			((TextView) currentView.findViewById(R.id.object_text))
					.setText("" + tempClubActivity.getActivityUser());
			ImageView imageView = (ImageView) currentView
					.findViewById(R.id.image_icon);

			// The image request is keyed by row position through the list cache.
			listViewCache.setImage(location,
					tempClubActivity.getItemIcon(), imageView, null);
			imageView.setImageResource(R.drawable.life_three_test);

			return currentView;
		}

	}
}
