/*
 * Shows lottery draw results on three pages held in a ViewFlipper: a summary list (child 0), a
 * detail list for one lottery (child 1), and a news WebView (child 2). The radio group and list
 * taps start background threads that fetch data through RaffleUtil and post the result to mhandler
 * on the UI thread. Each message carries a request number in arg1, and the handler drops any
 * response that is not the newest. The on-screen back button and the hardware back key share the
 * same page-by-page navigation. onDestroy sets a flag and clears the handler queue so late thread
 * results are ignored, then wipes WebView cache data.
 */
package com.alnerio.aclient.smart.ui.raffle;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CacheManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RaffleActivity extends MActivity {
	private WebView wView;
	private ViewFlipper vFlipper;
	ProgressDialog dialog;
	private RadioGroup rGroup;
	private TextView tvTitle;
	private ListView lvraff, lvdetial;
	/**
	 * Message codes sent to mhandler in msg.what; the handler also shows msg.obj as a toast when
	 * what is -1.
	 */
	private final int RAFFLE_INFO = 0;
	private final int RAFFLE_DETIAL = 1;
	private RDetialAdapter rAdapter;
	private RaffleUtil mRutil;
	AsyncImageLoader myloader;
	private RaffleAdapter raInfoAdapter;
	private List<RaffleItem> lraItemstc, lffc;
	/**
	 * Set to 1 right after wView.goBack(); the later onPageStarted call sees it, skips the wait
	 * dialog for that back navigation and resets it to 0.
	 */
	private int isgoback = 0;
	/**
	 * Incremented once per request; the handler applies a result only if its arg1 still equals the
	 * current value. Example: tapping one radio button and then the other gives requests 1 and 2,
	 * so a late reply tagged 1 is dropped.
	 */
	private int infoReq = 0;
	private int detialReq = 0;
	/**
	 * Set in onDestroy so messages posted after the queue is cleared are still ignored.
	 */
	private boolean destroyed = false;
	private String moduleurl = "";
	// 资讯URL地址
	private String zxurl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.raffle);
		moduleurl = getIntent().getStringExtra("module_url");
		zxurl = getIntent().getStringExtra("param_a");
		// Covers both a missing extra (null) and an empty one.
		if (TextUtils.isEmpty(zxurl)) {
			zxurl = "http://www.sz.js.cn/3g/lottery/";
		}
		mRutil = new RaffleUtil(mhandler);
		vFlipper = (ViewFlipper) findViewById(R.id.vflayout);
		tvTitle = (TextView) findViewById(R.id.textView1);
		lvraff = (ListView) findViewById(R.id.lvmain);
		lvdetial = (ListView) findViewById(R.id.lvdetial);
		rGroup = (RadioGroup) findViewById(R.id.ragroup);
		wView = (WebView) findViewById(R.id.wview);

		wView.getSettings().setJavaScriptEnabled(true);
		wView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		wView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}

			// Each page load shows the wait dialog, except one started by a back navigation.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (isgoback == 1) {
					isgoback = 0;
				} else {
					showWaitDialog(getString(R.string.weather_flush_content));
				}

			}
		});
		wView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Hides the dialog once progress passes 60, before onPageFinished fires.
				if (newProgress > 60) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		});

		raInfoAdapter = new RaffleAdapter(this, lvraff);
		lvraff.setAdapter(raInfoAdapter);
		rAdapter = new RDetialAdapter(this);
		lvdetial.setAdapter(rAdapter);

		lvraff.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Switches to page 1 before starting the fetch, because the handler only shows
				// detail data while child 1 is displayed.
				vFlipper.setDisplayedChild(1);
				RaffleItem rItem = (RaffleItem) arg0.getAdapter().getItem(arg2);
				getDetialInfo(moduleurl, String.valueOf(rItem.getId()));
				setTitle(rItem.getName());
			}
		});
		rGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdkj) {
					getRaffleInfoTC(moduleurl);
					setTitle("开奖公告");
					findViewById(R.id.tvnotice).setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.rdfc) {
					getRaffleInfoFC(moduleurl);
					setTitle("开奖公告");
					findViewById(R.id.tvnotice).setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.rdzx) {
					setTitle("彩票资讯");
					findViewById(R.id.tvnotice).setVisibility(View.GONE);
					vFlipper.setDisplayedChild(2);
					wView.loadUrl(zxurl);
				}
			}
		});
		// Uses the same navigation as the BACK branch of onKeyDown: list page finishes, detail
		// page returns to the list, web page goes back in history or finishes.
		findViewById(R.id.btnback1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int index = vFlipper.getDisplayedChild();
						if (index == 0) {
							RaffleActivity.this.finish();
						} else if (index == 1) {
							// Clears the old detail rows so they do not show up the next time the
							// detail page opens, before the new data arrives.
							rAdapter.setData(null);
							vFlipper.setDisplayedChild(0);
							setTitle("开奖公告");
						} else if (index == 2) {
							if (wView.canGoBack()) {
								wView.goBack();
								isgoback = 1;
							} else {
								RaffleActivity.this.finish();
							}
						}
					}
				});
		myloader = new AsyncImageLoader(this);
		setTitle("开奖公告");
		getRaffleInfoTC(moduleurl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int index = vFlipper.getDisplayedChild();
			if (index == 0) {
				RaffleActivity.this.finish();
			} else if (index == 1) {
				rAdapter.setData(null);
				vFlipper.setDisplayedChild(0);
				setTitle("开奖公告");
			} else if (index == 2) {
				if (wView.canGoBack()) {
					wView.goBack();
					isgoback = 1;
				} else {
					RaffleActivity.this.finish();
				}
			}
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Drops queued results. Threads that are still running can post again later, which the
		// destroyed flag covers.
		mhandler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		wView.clearCache(true);
		// 清除WebView缓存数据的另一个方法
		File file = CacheManager.getCacheFileBaseDir();
		if (file != null && file.exists() && file.isDirectory()) {
			// Deletes the files one level deep before removing the directory itself.
			for (File item : file.listFiles()) {
				item.delete();
			}
			file.delete();
		}
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		// Destroyed only after its cache has been cleared through it.
		wView.destroy();
		release();
	}

	private void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity, and list
	 * adapters are updated there. The wait dialog is dismissed for every result, even a stale one.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			if (msg.what == RAFFLE_DETIAL) {
				if (dialog != null) {
					dialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				List<RdetialItem> llList = (List<RdetialItem>) msg.obj;
				// Also requires the detail page to be showing, so a result that arrives after the
				// user went back is not applied.
				if (msg.arg1 == detialReq && vFlipper.getDisplayedChild() == 1) {
					rAdapter.setData(llList);
				}

			} else if (msg.what == RAFFLE_INFO) {
				if (dialog != null) {
					dialog.dismiss();
				}
				@SuppressWarnings("unchecked")
				List<RaffleItem> litems = (List<RaffleItem>) msg.obj;
				if (msg.arg1 == infoReq) {
					raInfoAdapter.setData(litems);
				}
			} else if (msg.what == -1) {
				Toast.makeText(RaffleActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Keeps the ListView so the icon callback can find a row's icon view by its tag.
	 */
	class RaffleAdapter extends BaseAdapter {
		private Context context;
		private List<RaffleItem> lraItems;
		private LayoutInflater listContainer;
		private ListView lView;

		public RaffleAdapter(Context ct, ListView listView) {
			super();
			context = ct;
			lView = listView;
			listContainer = LayoutInflater.from(context);
		}

		public void setData(List<RaffleItem> litems) {
			lraItems = litems;
			notifyDataSetChanged();
		}

		// 获得项的总数
		@Override
		public int getCount() {
			return lraItems == null ? 0 : lraItems.size();
		}

		// 取得与给定的位置关联的数据
		@Override
		public Object getItem(int position) {
			return lraItems == null ? null : lraItems.get(position);
		}

		// 获取指定行对应的ID
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Splits the number string on ';'. An entry starting with '+' becomes a blue ball without
		 * the '+', and any other entry becomes a red ball. Example: "01;05;+12" gives red 01, red
		 * 05 and blue 12. A null or empty string gives an empty list.
		 */
		private List<TextView> getNumBalls(String number) {
			List<TextView> ltv = new ArrayList<TextView>();
			if (!TextUtils.isEmpty(number)) {
				String[] nums = number.split(";");
				for (String str : nums) {
					TextView tView = new TextView(context);
					tView.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tView.setTextColor(Color.WHITE);
					tView.setGravity(Gravity.CENTER);
					if (str.startsWith("+")) {
						tView.setText(str.substring(1));
						tView.setBackgroundResource(R.drawable.blueball);
					} else {
						tView.setText(str);
						tView.setBackgroundResource(R.drawable.redball);
					}
					ltv.add(tView);
				}
			}
			return ltv;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the tag.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// 获得容器
				convertView = listContainer.inflate(R.layout.raffleitem, null);
				holder = new ViewHolder();
				holder.tvdate = (TextView) convertView.findViewById(R.id.tvdate);
				holder.tvstage = (TextView) convertView
						.findViewById(R.id.tvstage);
				holder.balls = (LinearLayout) convertView
						.findViewById(R.id.llnums);
				// 图标
				holder.ivIcons = (TextView) convertView
						.findViewById(R.id.ivIcons);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RaffleItem item = lraItems.get(position);
			holder.tvstage.setText("第" + item.getSession() + "期");
			holder.tvdate.setText("日期:" + item.getDate());
			List<TextView> ltv = getNumBalls(item.getNumber());
			// A recycled row still holds the previous item's balls, so they must be removed before
			// the new ones are added.
			holder.balls.removeAllViews();
			if (ltv != null && ltv.size() > 0) {
				for (TextView textView : ltv) {
					holder.balls.addView(textView);
				}
			}
			// 以图标地址作标签，供回调中查找视图
			holder.ivIcons.setTag(item.getIconUrl());
			// 异步装载图标
			Bitmap bm = myloader.loadDrawable(item.getIconUrl(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageDrawable,
							String imageUrl) {
							// Looks the view up by URL tag instead of capturing the holder, since
							// the row may have been rebound by the time the image arrives.
							TextView tv = (TextView) lView
									.findViewWithTag(item.getIconUrl());
							if (tv != null) {
								Drawable drawable = null;
								if (imageDrawable != null) {
									drawable = new BitmapDrawable(imageDrawable);
								}
								if (drawable != null) {
									tv.setBackgroundDrawable(drawable);
									tv.setText("");
								} else {
									// Falls back to the item name when loading produced no bitmap.
									tv.setText(item.getName());
								}
							}
						}
					});
			Drawable drawable = null;
			if (bm != null) {
				drawable = new BitmapDrawable(bm);
			}
			if (drawable != null) {
				holder.ivIcons.setBackgroundDrawable(drawable);
				holder.ivIcons.setText("");
			} else {
				holder.ivIcons.setText(item.getName());
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvstage, tvdate, ivIcons;
			LinearLayout balls;
		}
	}

	/**
	 * Same row and ball logic as RaffleAdapter, but for a single lottery's past draws and with no
	 * icon.
	 */
	class RDetialAdapter extends BaseAdapter {
		private Context context;
		private List<RdetialItem> lists;
		private LayoutInflater listContainer;

		public RDetialAdapter(final Context ct) {
			super();
			context = ct;
			listContainer = LayoutInflater.from(context);
		}

		public void setData(List<RdetialItem> datas) {
			lists = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lists == null ? 0 : lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists == null ? null : lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns 0 when no data is set, and otherwise the row position.
			return lists == null ? 0 : position;
		}

		private List<TextView> getNumBalls(String number) {
			List<TextView> ltv = new ArrayList<TextView>();
			if (!TextUtils.isEmpty(number)) {
				String[] nums = number.split(";");
				for (String str : nums) {
					TextView tView = new TextView(context);
					tView.setLayoutParams(new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					tView.setTextColor(Color.WHITE);
					tView.setGravity(Gravity.CENTER);
					if (str.startsWith("+")) {
						tView.setText(str.substring(1));
						tView.setBackgroundResource(R.drawable.blueball);
					} else {
						tView.setText(str);
						tView.setBackgroundResource(R.drawable.redball);
					}
					ltv.add(tView);
				}
			}
			return ltv;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// 获得容器
				convertView = listContainer.inflate(R.layout.rdetial, null);
				holder = new ViewHolder();
				holder.tvdate = (TextView) convertView
						.findViewById(R.id.tvddate);
				holder.tvstage = (TextView) convertView
						.findViewById(R.id.tvdstage);
				holder.balls = (LinearLayout) convertView
						.findViewById(R.id.lldnums);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RdetialItem item = lists.get(position);
			holder.tvstage.setText("第" + item.getSession() + "期");
			holder.tvdate.setText("日期:" + item.getDate());
			List<TextView> ltv = getNumBalls(item.getNumber());
			holder.balls.removeAllViews();
			if (ltv != null && ltv.size() > 0) {
				for (TextView textView : ltv) {
					holder.balls.addView(textView);
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvstage, tvdate;
			LinearLayout balls;
		}
	}

	/**
	 * Fetches only while lraItemstc is null, so later taps reuse the stored list but still post a
	 * message with a fresh request number. A null result leaves the field null, so the next call
	 * fetches again. Page 0 is shown at once, without waiting for the thread.
	 */
	private void getRaffleInfoTC(final String url) {
		showWaitDialog(getString(R.string.weather_flush_content));
		final int req = ++infoReq;
		new Thread() {
			public void run() {
				if (lraItemstc == null) {
					lraItemstc = mRutil.getRaffleItems(url,
							"lottery.recent", "0");
				}
				mhandler.sendMessage(mhandler.obtainMessage(RAFFLE_INFO, req,
						0, lraItemstc));
			};
		}.start();
		vFlipper.setDisplayedChild(0);
	}

	/**
	 * Same flow as getRaffleInfoTC, passing "1" instead of "0" and storing the list in lffc.
	 */
	private void getRaffleInfoFC(final String url) {
		showWaitDialog(getString(R.string.weather_flush_content));
		final int req = ++infoReq;
		new Thread() {
			public void run() {
				if (lffc == null) {
					lffc = mRutil
							.getRaffleItems(url, "lottery.recent", "1");
				}
				mhandler.sendMessage(mhandler.obtainMessage(RAFFLE_INFO, req, 0,
						lffc));
			};
		}.start();
		vFlipper.setDisplayedChild(0);
	}

	/**
	 * Not cached: every tap fetches again, and the reply is tagged with a new detialReq value.
	 */
	private void getDetialInfo(final String url, final String id) {
		showWaitDialog(getString(R.string.weather_flush_content));
		final int req = ++detialReq;
		new Thread() {
			public void run() {
				mhandler.sendMessage(mhandler.obtainMessage(RAFFLE_DETIAL, req,
						0, mRutil.getDetialRaffle(url, id)));
			};
		}.start();
	}

	/**
	 * Creates one dialog lazily and reuses it, updating only the message. It is cancelable, so the
	 * user can close it before a result arrives.
	 */
	public void showWaitDialog(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * Called from onDestroy to let the image loader drop its data.
	 */
	private void release() {
		if (myloader != null) {
			myloader.clearData();
		}
	}
}
