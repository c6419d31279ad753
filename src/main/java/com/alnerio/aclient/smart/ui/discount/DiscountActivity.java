/*
 * Shows shops, their discounts and discount details on three pages of one ViewFlipper, loading
 * everything through a DcUtil built from the "module_url" intent extra. On creation it requests
 * the shop grid and the hot-discount ticker at the same time; tapping a shop loads that shop's
 * discounts into the list page, and tapping a list entry loads its detail page. The hot button and
 * the ticker fill the same list from DcUtil's cached hot discounts. A single lazily created
 * progress dialog is shown before each shop-list, shop-discount or detail request and dismissed in
 * its callback, and Back steps from detail to list to grid before finishing.
 */
package com.alnerio.aclient.smart.ui.discount;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.AsyncImageLoader;
import com.alnerio.aclient.smart.util.DataReadyCallback;

import java.util.List;

public class DiscountActivity extends MActivity implements View.OnClickListener {
    /**
     * These are ViewFlipper child indices: 0 is the shop grid with the hot ticker, 1 the discount
     * list, 2 the detail page; onKeyDown uses the same numbers as literals.
     */
    private final int PAGE_DISCOUNT_NORMAL = 0;
    private final int PAGE_DISCOUNT_LIST = 1;
    private final int PAGE_DISCOUNT_DETIAL = 2;

    private GridView gvComs;
    private ListView lvpros;
    private LVAdapter mlvAdapter;
    private ViewFlipper vFlipper;
    private TextView tvlistTitle;
    private TextView tvhotinfo;
    private ScrollView scroll;
    private DcUtil mDcUtil;
    private ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.discount_main);

	vFlipper = (ViewFlipper) findViewById(R.id.vflayout);
	gvComs = (GridView) findViewById(R.id.gvcoms);
	tvhotinfo = (TextView) findViewById(R.id.tvhotinfo);
	lvpros = (ListView) findViewById(R.id.lvcities);
	tvlistTitle = (TextView) findViewById(R.id.tvdislisttitle);
	scroll = (ScrollView) findViewById(R.id.scroll);

	tvhotinfo.setOnClickListener(this);

	findViewById(R.id.btnhot).setOnClickListener(this);
	findViewById(R.id.btnback1).setOnClickListener(this);
	findViewById(R.id.btnback2).setOnClickListener(this);
	findViewById(R.id.btnback3).setOnClickListener(this);

	// The list adapter starts empty and is filled either by a shop click or by the hot-discount
	// button and ticker.
	mlvAdapter = new LVAdapter(this);
	lvpros.setAdapter(mlvAdapter);
	lvpros.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {
		// Items here come from LVAdapter, so they are always BinfoBean.
		BinfoBean binfoBean = (BinfoBean) arg0.getAdapter()
			.getItem(arg2);
		setDetialInfo(binfoBean);
	    }
	});

	String murl = getIntent().getStringExtra("module_url");
	mDcUtil = new DcUtil(murl);
	// Callbacks arrive through a main-thread Handler message, so they run only after onCreate
	// returns, by which time the wait dialog shown at its end is already up to be dismissed.
	mDcUtil.getComsDiscount(new DataReadyCallback() {

	    @SuppressWarnings("unchecked")
	    @Override
	    public void dataReady(List<?> datas) {
		dismissWaitDlg();
		if (datas == null || datas.isEmpty()) {
		    showToast("Sorry,数据加载失败！");
		} else {
		    gvComs.setAdapter(new GVAdapter(DiscountActivity.this,
			    (List<BsItem>) datas));
		}
	    }
	});

	// A failed or empty hot fetch is ignored and leaves the ticker text unchanged; this request
	// does not touch the wait dialog.
	mDcUtil.getComsHotDiscount(new DataReadyCallback() {
	    @SuppressWarnings("unchecked")
	    @Override
	    public void dataReady(List<?> datas) {
		if (datas != null && !datas.isEmpty()) {
		    setHotAd((List<BinfoBean>) datas);
		}
	    }
	});

	gvComs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @SuppressWarnings("unchecked")
	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {
		// The dialog is shown before the request starts and dismissed in its callback, whether the
		// result is empty or not.
		showWaitDialog(getString(R.string.weather_flush_content));
		BsItem binfoBean = (BsItem) arg0.getAdapter().getItem(arg2);
		tvlistTitle.setText(binfoBean.getName());
		mDcUtil.getComProducts(binfoBean.getId(), new DataReadyCallback() {
		    @Override
		    public void dataReady(List<?> datas) {
			dismissWaitDlg();
			if (datas == null || datas.isEmpty()) {
			    showToast("商家木有打折信息！");
			} else {
			    mlvAdapter.setData((List<BinfoBean>) datas);
			    vFlipper.setDisplayedChild(PAGE_DISCOUNT_LIST);
			}
		    }
		});
	    }
	});
	vFlipper.setDisplayedChild(PAGE_DISCOUNT_NORMAL);
	showWaitDialog(getString(R.string.weather_flush_content));
    };

    /**
     * Each title is followed by four spaces, so titles "A" and "B" give "A    B    ".
     */
    private void setHotAd(List<BinfoBean> biBeans) {
	if (biBeans != null && !biBeans.isEmpty()) {
	    String msg = "";
	    for (BinfoBean binfoBean : biBeans) {
		msg = msg + binfoBean.getTitle() + "    ";
	    }
	    tvhotinfo.setText(msg);
	}
    }

    private void setDetialInfo(BinfoBean biBean) {
	// Resets the detail page's scroll position so a new detail opens near the top.
	scroll.scrollTo(1, 1);
	mDcUtil.getProductDetial(biBean.getId(), new DataReadyCallback() {
	    @Override
	    public void dataReady(List<?> datas) {
		dismissWaitDlg();
		// When the detail request fails or returns nothing, the page falls back to the title and
		// info already held by the tapped list item; '#' in the info becomes a line break.
		if (datas == null || datas.isEmpty()) {
		    ((TextView) findViewById(R.id.tvddtitle)).setText(biBean
			    .getTitle());
		    String info = biBean.getInfo().replace("#", "\n").trim();
		    ((TextView) findViewById(R.id.tvddinfo)).setText(info);
		    vFlipper.setDisplayedChild(PAGE_DISCOUNT_DETIAL);
		} else {
		    BinfoBean bean = (BinfoBean) datas.get(0);
		    ((TextView) findViewById(R.id.tvddtitle)).setText(bean
			    .getTitle());
		    String info = bean.getInfo().replace("#", "\n").trim();
		    ((TextView) findViewById(R.id.tvddinfo)).setText(info);
		    vFlipper.setDisplayedChild(PAGE_DISCOUNT_DETIAL);
		}
	    }

	});
	showWaitDialog(getString(R.string.weather_flush_content));
    }

    private void showToast(String msg) {
	Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btnback1:
	    finish();
	    break;
	case R.id.btnhot:
	    tvlistTitle.setText("热门打折信息");
	    // getBihotBeans may run a blocking fetch if the cache is empty, and may return null, which
	    // leaves the list with no rows.
	    mlvAdapter.setData(mDcUtil.getBihotBeans());
	    vFlipper.setDisplayedChild(PAGE_DISCOUNT_LIST);
	    break;
	case R.id.tvhotinfo:
	    tvlistTitle.setText("热门打折信息");
	    mlvAdapter.setData(mDcUtil.getBihotBeans());
	    vFlipper.setDisplayedChild(PAGE_DISCOUNT_LIST);
	    break;
	case R.id.btnback2:
	    vFlipper.setDisplayedChild(PAGE_DISCOUNT_NORMAL);
	    break;
	case R.id.btnback3:
	    vFlipper.setDisplayedChild(PAGE_DISCOUNT_LIST);
	    break;
	default:
	    break;
	}
    }

    /**
     * Holder for grid cells used by GVAdapter; inside LVAdapter its own nested ViewHolder shadows
     * this one, which is why both getView methods spell out the full class name.
     */
    class ViewHolder {
	TextView tvname;
	ImageView ivIcon;
    }

    class LVAdapter extends BaseAdapter {

	class ViewHolder {
	    TextView tvtitle;
	    TextView tvdescribe;
	}

	private LayoutInflater mInflater;
	private List<BinfoBean> bItems;

	public LVAdapter(Context context) {
	    mInflater = LayoutInflater.from(context);
	}

	/**
	 * Accepts null, which getCount turns into zero rows.
	 */
	public void setData(List<BinfoBean> bs) {
	    bItems = bs;
	    notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    return bItems != null ? bItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
	    return bItems != null ? bItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    com.alnerio.aclient.smart.ui.discount.DiscountActivity.LVAdapter.ViewHolder holder;
	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.discout_item, null);
		holder = new ViewHolder();
		holder.tvtitle = (TextView) convertView
			.findViewById(R.id.tvdistitle);
		holder.tvdescribe = (TextView) convertView
			.findViewById(R.id.tvdisdescribe);

		convertView.setTag(holder);
	    } else {
		holder = (com.alnerio.aclient.smart.ui.discount.DiscountActivity.LVAdapter.ViewHolder) convertView
			.getTag();
	    }

	    // bItems is non-null here because getView is only asked for rows when getCount is above
	    // zero.
	    BinfoBean item = bItems.get(position);
	    holder.tvtitle.setText(item.getTitle());
	    // Spaces are stripped as well as '#' turned into line breaks, so the preview is more
	    // compact than the detail text.
	    String info = item.getInfo().replace("#", "\n").replace(" ", "")
		    .trim();
	    // Text over 30 characters is cut to 28 plus "...", so a 40-character info becomes 31
	    // characters.
	    if (info.length() > 30) {
		info = info.substring(0, 28) + "...";
	    }

	    holder.tvdescribe.setText(info);
	    return convertView;
	}
    }

    class GVAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private AsyncImageLoader myloader;
	private List<BsItem> bItems;

	public GVAdapter(Context context, List<BsItem> bs) {
	    mInflater = LayoutInflater.from(context);
	    // Each grid adapter has its own image loader, whose data onDestroy clears.
	    myloader = new AsyncImageLoader(context);
	    bItems = bs;
	}

	@Override
	public int getCount() {
	    return bItems != null ? bItems.size() : 0;
	}

	@Override
	public Object getItem(int position) {
	    return bItems != null ? bItems.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	public void clearCache() {
	    if (myloader != null) {
		myloader.clearData();
	    }
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    com.alnerio.aclient.smart.ui.discount.DiscountActivity.ViewHolder holder;
	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.grid_bs_item, null);
		holder = new ViewHolder();
		holder.tvname = (TextView) convertView
			.findViewById(R.id.wap_item_name);
		holder.ivIcon = (ImageView) convertView
			.findViewById(R.id.wap_item_image);
		convertView.setTag(holder);
	    } else {
		holder = (com.alnerio.aclient.smart.ui.discount.DiscountActivity.ViewHolder) convertView
			.getTag();
	    }

	    BsItem item = bItems.get(position);
	    holder.tvname.setText(item.getName());
	    // Tagging the ImageView with its logo URL lets the async callback find the view that still
	    // shows this URL once the image arrives.
	    holder.ivIcon.setTag(item.getLogo());

	    Bitmap cacheImage = myloader.loadDrawable(item.getLogo(),
		    new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable,
				String imageUrl) {
			    // Looked up by tag instead of using holder.ivIcon, because a recycled view may by
			    // then carry a different URL; no match means the image is not applied.
			    ImageView imageViewByTag = (ImageView) gvComs
				    .findViewWithTag(imageUrl);
			    if (imageViewByTag != null) {
				imageViewByTag.setImageBitmap(imageDrawable);
			    }
			}
		    });
	    // loadDrawable returns a bitmap only when one is already available; otherwise the
	    // placeholder shows until the callback delivers the image.
	    if (cacheImage == null) {
		holder.ivIcon.setImageResource(R.drawable.logo_default);
	    } else {
		holder.ivIcon.setImageBitmap(cacheImage);
	    }

	    return convertView;
	}
    }

    /**
     * One dialog is created lazily and reused, with only its message updated; the user can cancel
     * it.
     */
    private void showWaitDialog(String msg) {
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

    private void dismissWaitDlg() {
	if (dialog != null) {
	    if (dialog.isShowing()) {
		dialog.dismiss();
	    }
	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back is always consumed here, stepping detail to list, list to grid, and finishing from the
	// grid; other keys go to the superclass.
	boolean flag = true;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    int index = vFlipper.getDisplayedChild();
	    if (index == 0) {
		finish();
	    } else if (index == 1) {
		vFlipper.setDisplayedChild(0);
	    } else if (index == 2) {
		vFlipper.setDisplayedChild(1);
	    }
	} else {
	    flag = super.onKeyDown(keyCode, event);
	}
	return flag;
    }

    @Override
    protected void onDestroy() {
	dismissWaitDlg();
	super.onDestroy();
	// the adapter is only set once the shop list has loaded
	GVAdapter gvAdapter = (GVAdapter) gvComs.getAdapter();
	if (gvAdapter != null) {
	    gvAdapter.clearCache();
	}
    }
}
