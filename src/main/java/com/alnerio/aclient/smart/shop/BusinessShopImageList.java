/*
 * Loads a shop's pictures page by page through ShopMgr and shows them in a grid, with optional
 * tabs for all pictures and three typed categories, plus a full-size gallery opened by tapping a
 * grid cell. Switching to a different tab either starts a fetch thread (nextMainData or nextQiTa)
 * or posts the tab's number straight to the handler. Each fetch thread stores one page in that
 * tab's next list and posts a message. The handler, on the main thread, appends that page to the
 * tab's accumulated list and shows it if the tab is still current. The state field names the
 * current tab and decides which list the grid, the gallery and the handler use, while the back key
 * or left button returns from the gallery to the grid, or finishes the activity from the grid.
 */
package com.alnerio.aclient.smart.shop;

import android.app.ProgressDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.ListViewCache;

import java.util.Vector;

import org.json.JSONException;

/** 商铺相册
 * @see MActivity*/public class BusinessShopImageList extends MActivity {
	/**
	 * Created in onCreate and shared by both adapters to inflate their item views.
	 */
	private LayoutInflater mInflater = null;
	private ProgressDialog pDialog;
	/**
	 * Set first in onDestroy so the handler drops messages from fetch threads that finish after
	 * the activity is gone.
	 */
	private boolean destroyed = false;

	/**
	 * Current tab: 0 all, 1 cai, 2 huanjing, 3 qita. It starts at -1 so that the first tab check
	 * in onCreate passes its state != n test and loads data.
	 */
	private int state = -1;

	/**
	 * Each tab keeps an accumulated list, grown only by the handler, and a next list that a fetch
	 * thread fills with one page and the handler sets back to null after appending it.
	 */
	private Vector<BusinessShopImage> dataList;
	private Vector<BusinessShopImage> nextDataList;
	
	private Vector<BusinessShopImage> caiDataList;
	private Vector<BusinessShopImage> nextCaiDataList;
	
	private Vector<BusinessShopImage> huanjingDataList;
	private Vector<BusinessShopImage> nextHuanjingDataList;
	
	private Vector<BusinessShopImage> qitaDataList;
	private Vector<BusinessShopImage> nextQitaDataList;

	private GrideImageAdapter grideImageAdapter;
	private GalleryAdapter gallery_adapter;

	private RadioGroup radiogroup;
	private GridView myGrid;
	private Gallery gallery;

	/**
	 * One cache per view. The grid cache is emptied on every tab switch and the gallery cache on
	 * every gallery selection change.
	 */
	private ListViewCache myGridCache;
	private ListViewCache galleryCache;

	private Handler handler;
	/**
	 * One page counter shared by all tabs. A tab switch recomputes it from that tab's cached size,
	 * and it is incremented just before each fetch thread starts.
	 */
	private int page = 0;

	private String type;
	private String src;
	private String shopid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// type is trimmed here and src is compared in the fetch threads without null checks, so
		// the caller must supply both extras.
		type = getIntent().getStringExtra("type");
		src = getIntent().getStringExtra("src");
		shopid = getIntent().getStringExtra("shopid");

		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.businessshop_inf_image_list);
		View top_headView = findViewById(R.id.top_head);

		Button left_bt = (Button) top_headView.findViewById(R.id.left_button);

		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
		left_bt.setVisibility(View.VISIBLE);
		TextView pageTitle = (TextView) top_headView
				.findViewById(R.id.head_text);
		pageTitle.setText("商家图片");

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// Only type "10" shows the category tabs. Otherwise the grid stays on the all tab, which
		// onCreate checks at its end.
		if (type.trim().equals("10")) {
			radiogroup.setVisibility(View.VISIBLE);
		} else {
			radiogroup.setVisibility(View.GONE);
		}

		radiogroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The grid is emptied at once so it shows nothing from the previous tab
						// until the handler delivers the new tab's list.
						grideImageAdapter.setDatas(null);
						switch (checkedId) {
						case R.id.all:
							if (state != 0) {
								state = 0;
								myGridCache.freeAllImage();
								if (dataList != null) {
									// A size that is a multiple of 20 is read as full pages with
									// possibly more to come. With 40 items page becomes 2 and the
									// fetch asks for page 3. With 35 items the last page was
									// short, so no fetch is made and message 0 only redisplays the
									// cached list. An empty list (size 0) gives page 0 and fetches
									// page 1 again.
									if (dataList.size() % 20 == 0) {
										page = dataList.size() / 20;
										nextMainData();
									} else {
										handler.sendEmptyMessage(0);
									}
								} else {
									// A tab that has never been loaded starts from page 0, so its
									// first fetch requests page 1.
									page = 0;
									nextMainData();
								}
							}
							break;
						case R.id.cai:
							if (state != 1) {
								state = 1;
								myGridCache.freeAllImage();
								if (caiDataList != null) {
									if (caiDataList.size() % 20 == 0) {
										page = caiDataList.size() / 20;
										nextQiTa("1");
									} else {
										handler.sendEmptyMessage(1);
									}
								} else {
									page = 0;
									nextQiTa("1");
								}
							}
							break;
						case R.id.huanjing:
							if (state != 2) {
								state = 2;
								myGridCache.freeAllImage();
								if (huanjingDataList != null) {
									if (huanjingDataList.size() % 20 == 0) {
										page = huanjingDataList.size() / 20;
										nextQiTa("2");
									} else {
										handler.sendEmptyMessage(2);
									}
								} else {
									page = 0;
									nextQiTa("2");
								}
							}
							break;
						case R.id.qita:
							if (state != 3) {
								myGridCache.freeAllImage();
								state = 3;
								if (qitaDataList != null) {
									if (qitaDataList.size() % 20 == 0) {
										page = qitaDataList.size() / 20;
										nextQiTa("3");
									} else {
										handler.sendEmptyMessage(3);
									}
								} else {
									page = 0;
									nextQiTa("3");
								}
							}
							break;
						}
					}
				});


		myGrid = (GridView) findViewById(R.id.myGrid);
		myGrid.setVisibility(View.VISIBLE);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setVisibility(View.GONE);
		grideImageAdapter = new GrideImageAdapter();
		gallery_adapter = new GalleryAdapter();
		gallery.setAdapter(gallery_adapter);
		myGrid.setAdapter(grideImageAdapter);
		myGridCache = new ListViewCache(this, myGrid);
		galleryCache = new ListViewCache(this, gallery);

		pDialog = new ProgressDialog(this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条的形式为圆形转动的进度条
		pDialog.setMessage(getResources().getString(R.string.data_get));

		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opening the gallery hides the grid and the tabs and shows the current tab's
				// whole accumulated list. The grid position is the same index in that list, so
				// setSelection lands on the tapped picture.
				grideImageAdapter.setDatas(null);
				myGridCache.visibleToHide(myGrid);
				radiogroup.setVisibility(View.GONE);
				gallery.setVisibility(View.VISIBLE);
				switch (state) {
				case 0:
					gallery_adapter.setDatas(dataList);
					break;
				case 1:
					gallery_adapter.setDatas(caiDataList);
					break;
				case 2:
					gallery_adapter.setDatas(huanjingDataList);
					break;
				case 3:
					gallery_adapter.setDatas(qitaDataList);
					break;

				}
				gallery.setSelection(position);
			}
		});
		gallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int location, long id) {
						galleryCache.freeGalleryImage();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// Runs on the main thread. msg.what -2 means a JSON failure, -1 a null page, which shows
		// the no_message text, and 0 to 3 a delivered page for that tab. It must be assigned
		// before the all tab is checked at the end of onCreate, because that check runs the tab
		// listener, which posts to it or starts a fetch that does.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (destroyed)
					return;
				// Every message ends a fetch or a redisplay, so the spinner is dismissed here. The
				// no_message text is hidden unless this message is -1.
				if (pDialog != null)
					pDialog.dismiss();
				TextView noMessageView = (TextView) findViewById(R.id.no_message);
				noMessageView.setVisibility(View.GONE);
				switch (msg.what) {
				case -2:
					Toast.makeText(BusinessShopImageList.this,
							R.string.network_exception, Toast.LENGTH_SHORT)
							.show();
					break;
				case -1:
					noMessageView.setVisibility(View.VISIBLE);
					break;
				case 0:
					// The list is created even when no page arrived, so after a redisplay or an
					// empty first page the list is non-null and later switches to this tab take
					// the cached path.
					if (dataList == null) {
						dataList = new Vector<BusinessShopImage>();
					}

					if (nextDataList != null) {
						// An empty page means nothing more came back, so a last-page toast is
						// shown. Appending it leaves the list unchanged.
						if (nextDataList.size()==0) {
							Toast.makeText(BusinessShopImageList.this, "最后一页了",
									Toast.LENGTH_SHORT).show();
						}
						dataList.addAll(nextDataList);
						nextDataList = null;
					}

					// The grid is refreshed only while it is showing and this tab is still
					// current, since a page can arrive after the user has switched tab or opened
					// the gallery.
					if (myGrid.getVisibility() == View.VISIBLE && state == 0) {
						grideImageAdapter.setDatas(dataList);
					}

					break;
				// Cases 1 to 3 repeat case 0 for the cai, huanjing and qita lists.
				case 1:
					if (caiDataList == null) {
						caiDataList = new Vector<BusinessShopImage>();
					}

					if (nextCaiDataList != null) {
						if (nextCaiDataList.size()==0) {
							Toast.makeText(BusinessShopImageList.this, "最后一页了",
									Toast.LENGTH_SHORT).show();
						}
						caiDataList.addAll(nextCaiDataList);
						nextCaiDataList = null;
					}

					if (myGrid.getVisibility() == View.VISIBLE && state == 1) {
						grideImageAdapter.setDatas(caiDataList);
					}

					break;
				case 2:
					if (huanjingDataList == null) {
						huanjingDataList = new Vector<BusinessShopImage>();
					}

					if (nextHuanjingDataList != null) {
						if (nextHuanjingDataList.size()==0) {
							Toast.makeText(BusinessShopImageList.this, "最后一页了",
									Toast.LENGTH_SHORT).show();
						}
						  huanjingDataList.addAll(nextHuanjingDataList);
						nextHuanjingDataList = null;
					}

					if (myGrid.getVisibility() == View.VISIBLE && state == 2) {
						grideImageAdapter.setDatas(huanjingDataList);
					}

					break;
				case 3:
					if (qitaDataList == null) {
						qitaDataList = new Vector<BusinessShopImage>();
					}

					if (nextQitaDataList != null) {
						if (nextQitaDataList.size()==0) {
							Toast.makeText(BusinessShopImageList.this, "最后一页了",
									Toast.LENGTH_SHORT).show();
						}
						qitaDataList.addAll(nextQitaDataList);
						nextQitaDataList = null;
					}

					if (myGrid.getVisibility() == View.VISIBLE && state == 3) {
						grideImageAdapter.setDatas(qitaDataList);
					}

					break;
				}

			}

		};
		 ((RadioButton) radiogroup.findViewById(R.id.all)).setChecked(true);

	}

	/**
	 * Shows the spinner, advances the shared page counter and fetches that page for the all tab on
	 * a new thread. fetchPage is captured so that a tab switch changing page during the request
	 * does not alter it.
	 */
	private void nextMainData() {
		pDialog.show();
		final int fetchPage = ++page;
		new Thread() {
			public void run() {
				getMainData(fetchPage);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backAction();
			handled = true;
		}
		return handled;
	}

	/**
	 * From the grid this closes the activity. From the gallery it hands the gallery's list back to
	 * the grid and restores the tabs under the same type "10" rule as onCreate, then empties and
	 * hides the gallery.
	 */
	private void backAction() {
		if (myGrid.getVisibility() == View.VISIBLE) {
			finish();
		} else if (gallery.getVisibility() == View.VISIBLE) {
			grideImageAdapter.setDatas(gallery_adapter.datas);
			myGridCache.hideToVisible(myGrid);
			radiogroup.setVisibility(type.trim().equals("10") ? View.VISIBLE : View.GONE);
			gallery_adapter.setDatas(null);
			galleryCache.visibleToHide(gallery);
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (pDialog != null) {
			pDialog.dismiss();
		}
		super.onDestroy();
		// The adapters are detached from the lists before the lists are cleared and dropped, and
		// the caches are destroyed and nulled.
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
		if (dataList != null) {
			dataList.clear();
			dataList = null;
		}

		if (nextDataList != null) {
			nextDataList.clear();
			nextDataList = null;
		}

		if (caiDataList != null) {
			caiDataList.clear();
			caiDataList = null;
		}

		if (nextCaiDataList != null) {
			nextCaiDataList.clear();
			nextCaiDataList = null;
		}
		if (huanjingDataList != null) {
			huanjingDataList.clear();
			huanjingDataList = null;
		}

		if (nextHuanjingDataList != null) {
			nextHuanjingDataList.clear();
			nextHuanjingDataList = null;
		}
		if (qitaDataList != null) {
			qitaDataList.clear();
			qitaDataList = null;
		}

		if (nextQitaDataList != null) {
			nextQitaDataList.clear();
			nextQitaDataList = null;
		}
	}

	/**
	 * Runs on the fetch thread and fetches only when src is "top_all" in any case. The page goes
	 * into nextDataList; a non-null result posts 0, null posts -1 and a JSONException posts -2.
	 */
	private void getMainData(int page) {
		if (src.equalsIgnoreCase("top_all")) {
			try {
				nextDataList = ShopMgr.getShopImageList(shopid, page);
				if (nextDataList != null) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(-1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(-2);
			}
		}
	}

	/**
	 * The fetched page goes into the next list of whichever tab state names when the fetch starts.
	 */
	private void nextQiTa(final String cai_type) {
		pDialog.show();
		// state and page are copied before the thread starts because both fields can change on the
		// main thread while the request runs.
		final int fetchState = state;
		final int fetchPage = ++page;
		new Thread() {
			public void run() {
				final int state = fetchState;
				final int page = fetchPage;
				// cai_type is the type code sent to ShopMgr; the tab listener passes "1", "2" and
				// "3" for states 1, 2 and 3. Each state fills its own next list and posts its own
				// number, or -1 on a null result.
				if (src.equalsIgnoreCase("top_all")) {
					try {
						if (state == 1) {
							nextCaiDataList = ShopMgr.getShopImageListByType(
									shopid, cai_type, page);
							if (nextCaiDataList != null) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(-1);
							}
						} else if (state == 2) {
							nextHuanjingDataList = ShopMgr
									.getShopImageListByType(shopid,
											cai_type, page);
							if (nextHuanjingDataList != null) {
								Log.e("size", ""+nextHuanjingDataList.size());
								handler.sendEmptyMessage(2);
							} else {
								handler.sendEmptyMessage(-1);
							}
						} else if (state == 3) {
							nextQitaDataList = ShopMgr.getShopImageListByType(
									shopid, cai_type, page);
							if (nextQitaDataList != null) {
								handler.sendEmptyMessage(3);
							} else {
								handler.sendEmptyMessage(-1);
							}
						}
					} catch (JSONException e) {
						handler.sendEmptyMessage(-2);
					}
				}
			}
		}.start();
	}

	/**
	 * Backs the full-size gallery with one tab's list, set on a grid click and cleared on back.
	 * With a null list it reports zero items.
	 */
	private class GalleryAdapter extends BaseAdapter {
		private Vector<BusinessShopImage> datas;
		int mGalleryItemBackground;

		public void setDatas(Vector<BusinessShopImage> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		/**
		 * Reads the first attribute of the Gallery styleable as the resource id for each item's
		 * background, 0 when unset, and recycles the TypedArray afterwards.
		 */
		public GalleryAdapter() {
			TypedArray a = obtainStyledAttributes(R.styleable.Gallery);
			mGalleryItemBackground = a.getResourceId(0, 0);
			a.recycle();
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public BusinessShopImage getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; the click and selection handling work from positions.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.businessshop_inf_image_item, null);
				convertView.setBackgroundResource(mGalleryItemBackground);
			}
			BusinessShopImage tempBusinessShopImage = this.getItem(position);
			if (tempBusinessShopImage != null) {
				String imageUrl = tempBusinessShopImage.getImgUrl();
				if (imageUrl != null) {
					galleryCache.setImage(position, imageUrl,
							(ImageView) convertView.findViewById(R.id.image_icon), null);
				}
			}

			// Description, nickname and creation time show as empty when they are null or the
			// literal string "null" in any case.
			if (tempBusinessShopImage.getDesc() != null
					&& !tempBusinessShopImage.getDesc().equalsIgnoreCase("null")) {
				((TextView) convertView.findViewById(R.id.title))
						.setText(""+tempBusinessShopImage.getDesc());
			} else {
				((TextView) convertView.findViewById(R.id.title)).setText("");
			}

			if (tempBusinessShopImage.getNickName() != null
					&& !tempBusinessShopImage.getNickName().equalsIgnoreCase(
							"null")) {
				((TextView) convertView.findViewById(R.id.pusher_name))
						.setText(""+tempBusinessShopImage.getNickName());
			} else {
				((TextView) convertView.findViewById(R.id.pusher_name))
						.setText("");
			}

			if (tempBusinessShopImage.getCreateTime() != null
					&& !tempBusinessShopImage.getCreateTime()
							.equalsIgnoreCase("null")) {
				((TextView) convertView.findViewById(R.id.pusher_time))
						.setText(""+tempBusinessShopImage.getCreateTime());
			} else {
				((TextView) convertView.findViewById(R.id.pusher_time))
						.setText("");
			}

			// A score that is null or not a number makes parseFloat throw, and the rating falls
			// back to 0.
			try {
				Float start = Float.parseFloat(tempBusinessShopImage
						.getScore());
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

	/**
	 * Grid of thumbnails for the current tab. Each cell's picture is requested from myGridCache by
	 * position and URL.
	 */
	private class GrideImageAdapter extends BaseAdapter {
		private Vector<BusinessShopImage> datas;

		public void setDatas(Vector<BusinessShopImage> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public BusinessShopImage getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.imageview_item, null);
			}
			BusinessShopImage tempBusinessShopImage = this.getItem(position);
			ImageView tempImageView = (ImageView) convertView
					.findViewById(R.id.image_icon);
			if (tempBusinessShopImage != null) {
				String imageUrl = tempBusinessShopImage.getImgUrl();
				if (imageUrl != null) {
					myGridCache.setImage(position, imageUrl, tempImageView,
							null);
				}
			}
			tempImageView.setImageResource(R.drawable.life_three_test);
			return convertView;
		}

	}
}
