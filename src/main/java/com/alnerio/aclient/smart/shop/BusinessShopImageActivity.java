/*
 * Shows a shop's recommended images first as a grid and then, after a tap, as a gallery of entries
 * for the tapped item. Both lists are loaded from ShopMgr on worker threads. onCreate wires both
 * adapters, shows a progress dialog and starts getData. Each worker stores its result in
 * nextDatasMain or nextDataInfList and posts a message code to the handler. On the main thread the
 * handler dismisses the dialog and copies the result into datasMain or DataInfList for the
 * adapters; code -1 means failure, 0 the grid list and 3 the gallery list. backAction goes from
 * gallery back to grid, or closes the screen from the grid.
 */
package com.alnerio.aclient.smart.shop;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.ListViewCache;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.Vector;

import org.json.JSONException;

/**
 * Only one of myGrid and gallery is visible at a time; that visibility is the screen's mode, and
 * backAction reads it to decide what the back key does.
 */
public class BusinessShopImageActivity extends MActivity {
	private View root_panel;
	/**
	 * Grid items; the handler appends each fetched list here, so it only grows until onDestroy
	 * clears it.
	 */
	private Vector<BusinessShopImage> datasMain = new Vector<BusinessShopImage>();
	/**
	 * Gallery items for the last tapped grid item; replaced as a whole on each successful detail
	 * fetch.
	 */
	private Vector<BusinessShopImage> DataInfList = new Vector<BusinessShopImage>();
	private String id;
	private String type;
	/**
	 * Written by the worker threads and read by the handler once the matching message arrives,
	 * these fields carry each fetch result from the background thread to the main thread.
	 */
	private Vector<BusinessShopImage> nextDatasMain;
	private Vector<BusinessShopImage> nextDataInfList;
	private Gallery gallery;
	private GridView myGrid;
	private LayoutInflater mInflater = null;
	private Handler handler;
	private GrideImageAdapter grideImageAdapter;
	private GalleryAdapter gallery_adapter;

	private ListViewCache myGridCache;
	private ListViewCache galleryCache;
	private ProgressDialog pDialog;

	private GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.businessshop_inf_image_list);
		mInflater = LayoutInflater.from(this);
		root_panel = findViewById(R.id.root_panel);

		// Both extras are passed unchanged to every ShopMgr request, so a missing extra reaches
		// those calls as null.
		id = getIntent().getStringExtra("shop_id");
		type = getIntent().getStringExtra("type");

		myGrid = (GridView) findViewById(R.id.myGrid);
		myGrid.setVisibility(View.VISIBLE);
		gallery = (Gallery) findViewById(R.id.gallery);
		// Start in grid mode; the gallery is shown only after a grid tap.
		gallery.setVisibility(View.GONE);
		grideImageAdapter = new GrideImageAdapter();
		gallery_adapter = new GalleryAdapter();

		gallery.setAdapter(gallery_adapter);

		myGrid.setAdapter(grideImageAdapter);

		// 记录（添加或释放）Gallery中加载ImageView
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int location, long id) {
				galleryCache.freeGalleryImage();

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Gridview列表点击事件
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int location, long id) {
				// Switch to gallery mode before the fetch so the dialog covers the still empty
				// gallery; the tapped item's desc is the key sent to getRecommendMainInf.
				myGrid.setVisibility(View.GONE);
				gallery.setVisibility(View.VISIBLE);
				pDialog.show();
				new Thread() {
					public void run() {
						// location indexes datasMain, which is the same Vector the grid adapter
						// displays after the handler's case 0, so grid positions and list indexes
						// match.
						BusinessShopImage tempBusinessShopImage = datasMain
								.get(location);
						getDataInf(tempBusinessShopImage.getDesc());
					}
				}.start();

			}
		});

		// Both adapters' getView read these caches, so they must exist before the first layout
		// pass that follows onCreate.
		myGridCache = new ListViewCache(this, myGrid);
		galleryCache = new ListViewCache(this, gallery);

		// 初始化头部
		View top_headView = findViewById(R.id.top_head);
		Button left_bt = (Button) top_headView.findViewById(R.id.left_button);
		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
		((TextView) top_headView.findViewById(R.id.head_text)).setText("网友推荐");

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message ends a request, so the dialog is dismissed first whatever the code
				// is.
				if (pDialog != null) {
					pDialog.dismiss();
				}
				switch (msg.what) {
				case -1:
					// 网络异常，提示用户
					Toast.makeText(BusinessShopImageActivity.this,
							R.string.network_exception, Toast.LENGTH_SHORT)
							.show();
					break;
				case 0:
					// Appends rather than replaces: an empty datasMain and a fetch of 5 gives 5
					// items, and a later case 0 with 4 more would give 9. The null checks skip a
					// message that arrives after onDestroy has nulled the fields.
					if (nextDatasMain != null && datasMain != null) {
						datasMain.addAll(nextDatasMain);
						grideImageAdapter.setDatas(datasMain);
					}
					break;
				case 3:
					if (nextDataInfList != null && DataInfList != null) {
						// Replaces, so only the tapped item's entries are in DataInfList.
						DataInfList.clear();
						DataInfList.addAll(nextDataInfList);
						gallery_adapter.setDatas(DataInfList);
					}
					break;
				default:
					break;
				}
			}
		};

		left_bt.setVisibility(View.VISIBLE);
		// 创建进度条,显示正在获取数据
		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("正在获取数据，请稍等...");
		pDialog.show();

		new Thread() {
			public void run() {
				getData();
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to backAction; any other key reports unhandled without
		// reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAction();
			return true;
		} else {
			return false;
		}
	}

	private void backAction() {
		// Grid mode closes the screen; gallery mode restores the grid with the accumulated
		// datasMain, empties the gallery adapter and frees the gallery's images.
		if (myGrid.getVisibility() == View.VISIBLE) {
			finish();
		} else if (gallery.getVisibility() == View.VISIBLE) {
			gallery.setVisibility(View.GONE);
			grideImageAdapter.setDatas(datasMain);
			myGridCache.hideToVisible(myGrid);
			gallery_adapter.setDatas(null);
			galleryCache.freeAllImage();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed first so a dialog still showing is closed before the activity is torn down.
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
		// Adapters are emptied before the caches are destroyed and the lists nulled; after this,
		// the handler's null checks skip any late result.
		if (gallery_adapter != null) {
			gallery_adapter.setDatas(null);
		}
		if (grideImageAdapter != null) {
			grideImageAdapter.setDatas(null);
		}
		if (myGridCache != null) {
			myGridCache.destory();
			myGridCache = null;
		}
		if (galleryCache != null) {
			galleryCache.destory();
			galleryCache = null;
		}
		if (datasMain != null) {
			datasMain.clear();
			datasMain = null;
		}
		if (DataInfList != null) {
			DataInfList.clear();
			DataInfList = null;
		}
		if (nextDatasMain != null) {
			nextDatasMain.clear();
			nextDatasMain = null;
		}
		if (nextDataInfList != null) {
			nextDataInfList.clear();
		}
	}

	private void getData() {
		try {
			// Up to three attempts, stopping at the first non-empty result; for example, an empty
			// list followed by a 5-item list stops on the second try and posts 0. If every attempt
			// returns an empty list it still posts 0 and nothing is added; a null from the last
			// try, or a JSONException, posts -1.
			for (int count = 0; count < 3; count++) {
				nextDatasMain = ShopMgr.getRecommendMain(id, type, 1);
				if (nextDatasMain != null && nextDatasMain.size() > 0) {
					break;
				}
			}
			if (nextDatasMain != null) {
				handler.sendEmptyMessage(0);
				return;
			}
			handler.sendEmptyMessage(-1);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			LogUtil.e("business.", "paraseJSONException", e);
		}

	}

	private void getDataInf(String des) {
		try {

			// Same retry rule as getData, keyed by the tapped item's description; success posts 3
			// so the handler replaces the gallery list.
			for (int count = 0; count < 3; count++) {
				nextDataInfList = ShopMgr.getRecommendMainInf(id, type, des, 1);
				if (nextDataInfList != null && nextDataInfList.size() > 0) {
					break;
				}

			}
			if (nextDataInfList != null) {
				handler.sendEmptyMessage(3);
				return;
			}
			handler.sendEmptyMessage(-1);
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
			LogUtil.e("business.", "paraseJSONException", e);
		}

	}

	private class GalleryAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Vector<BusinessShopImage> datas;

		public void setDatas(Vector<BusinessShopImage> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		public GalleryAdapter() {

			// Reads the first attribute of the Gallery styleable as the item background resource,
			// 0 if unset; the TypedArray must be recycled after use.
			TypedArray attr = obtainStyledAttributes(R.styleable.Gallery);

			mGalleryItemBackground = attr.getResourceId(0, 0);

			attr.recycle();

		}

		public int getCount() {
			// A null list, as set by backAction and onDestroy, makes the adapter show nothing.
			return datas != null ? datas.size() : 0;
		}

		public BusinessShopImage getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {

			// Every item reports id 0, so ids cannot tell items apart.
			return 0;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {

				convertView = mInflater.inflate(
						R.layout.businessshop_inf_image_item, null);
				convertView.setBackgroundResource(mGalleryItemBackground);

			}
			BusinessShopImage tempBusinessShopImage = getItem(position);
			if (tempBusinessShopImage != null) {
				String imageUrl = tempBusinessShopImage.getImgUrl();
				if (imageUrl != null) {
					galleryCache.setImage(position, imageUrl,
							(ImageView) convertView
									.findViewById(R.id.image_icon), null);
				}
			}
			((TextView) convertView.findViewById(R.id.title)).setText(""
					+ tempBusinessShopImage.getDesc());
			((TextView) convertView.findViewById(R.id.pusher_name)).setText(""
					+ tempBusinessShopImage.getNickName());

			((TextView) convertView.findViewById(R.id.pusher_time)).setText(""
					+ tempBusinessShopImage.getCreateTime());

			// The score text is parsed as a float for the stars; a null or non-numeric score
			// throws and the bar falls back to 0, so "3.5" gives 3.5 and "n/a" gives 0.
			try {
				Float start = Float.parseFloat(tempBusinessShopImage.getScore());
				((RatingBar) convertView.findViewById(R.id.leve_bar))
						.setRating(start);
			} catch (Exception e) {
				((RatingBar) convertView.findViewById(R.id.leve_bar))
						.setRating(0);
			}
			((ImageView) convertView.findViewById(R.id.image_icon))
					.setImageResource(R.drawable.life_three_test);
			return convertView;
		}
	}

	private class GrideImageAdapter extends BaseAdapter {
		private Vector<BusinessShopImage> datas;

		public void setDatas(Vector<BusinessShopImage> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		public GrideImageAdapter() {
		}

		public int getCount() {

			return datas != null ? datas.size() : 0;
		}

		public BusinessShopImage getItem(int position) {

			return datas.get(position);
		}

		public long getItemId(int position) {

			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Views are inflated only when convertView is null; recycled views keep their children
			// and have each field overwritten below.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.imageview_item, null);

			}
			BusinessShopImage tempBusinessShopImage = getItem(position);
			ImageView tempImageView = (ImageView) convertView
					.findViewById(R.id.image_icon);

			if (tempBusinessShopImage != null) {
				String imageUrl = tempBusinessShopImage.getImgUrl();
				if (imageUrl != null) {
					myGridCache.setImage(position, imageUrl, tempImageView,
							null);
				}
			}
			convertView.findViewById(R.id.name).setVisibility(View.VISIBLE);
			((TextView) convertView.findViewById(R.id.name)).setText(""
					+ tempBusinessShopImage.getDesc());
			tempImageView.setImageResource(R.drawable.life_three_test);
			return convertView;
		}

	}

}
