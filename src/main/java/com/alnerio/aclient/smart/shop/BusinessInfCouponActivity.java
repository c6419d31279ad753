/*
 * Shows the coupons found for an address passed in the starting Intent. onCreate builds the header
 * and list, shows a spinner dialog, then starts a thread whose getData fetches one page of up to
 * 20 coupons through ShopMgr. getData hands the result back only through the nextData field and a
 * message to handler: 2 appends the page to contentData and refreshes the adapter, while -1 shows
 * a network error toast and closes the screen.
 */
package com.alnerio.aclient.smart.shop;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

import java.util.Vector;

public class BusinessInfCouponActivity extends MActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.businessshop_inf_commer_list_layout);
		// The handler is created on the main thread in onCreate, so handleMessage runs there and
		// may touch views; it must exist before the worker thread starts, because getData posts to
		// it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:// 成功
					if (pDialog != null)
						pDialog.dismiss();
					wait_progressbarl.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					// getData posts 2 only when nextData is non-null, so this append runs once per
					// successful fetch and contentData keeps growing across fetches.
					if (nextData != null) {
						contentData.addAll(nextData);
						shopCouponAdapter.setData(contentData,"");
					}
					break;
				case -1:// 网络异常
					if (pDialog != null)
						pDialog.dismiss();
					Toast.makeText(BusinessInfCouponActivity.this, "网络异常！",  Toast.LENGTH_LONG).show();
					finish();
					break;
				default:
					break;
				}
			}
		};
		address = getIntent().getStringExtra("address");
		Log.e("address:", "" + address);
		View top_headView = findViewById(R.id.top_head);
		final Button left_bt = (Button) top_headView
				.findViewById(R.id.left_button);
		left_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		left_bt.setVisibility(View.VISIBLE);

		Button right_bt = (Button) top_headView.findViewById(R.id.right_button);
		right_bt.setVisibility(View.INVISIBLE);

		TextView head_text = (TextView) top_headView
				.findViewById(R.id.head_text);
		head_text.setText("优惠券");
		listView = (ListView) findViewById(R.id.simple_list);
		wait_progressbarl = findViewById(R.id.wait_progressbar);
		shopCouponAdapter = new ShopCouponAdapter(this, listView);
		listView.setAdapter(shopCouponAdapter);
		pDialog = new ProgressDialog(BusinessInfCouponActivity.this);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("正在获取数据，请稍等...");
		pDialog.show();
		new Thread() {
			public void run() {
				getData();
			};
		}.start();
	}
	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the activity when it closes before data
		// arrives or after a failure.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
		super.onDestroy();
	}

	private void getData() {
		// page is never changed in this class, so the request is always page 0 with size 20 for
		// ShopMgr.citycode and the Intent's address.
		nextData = ShopMgr.getSearchPrivilege(ShopMgr.citycode,address,page,20);
		if (nextData != null) {
			handler.sendEmptyMessage(2);// 下载成功
		}else{
			handler.sendEmptyMessage(-1);// 下载失败
		}
		
	}

	private ShopCouponAdapter shopCouponAdapter;
	private String address;
	private int page = 0;
	private Vector<BusinessShopCoupon> contentData = new Vector<BusinessShopCoupon>();
	private Vector<BusinessShopCoupon> nextData;
	private ListView listView;
	private Handler handler;
	private ProgressDialog pDialog;
	private View wait_progressbarl;
	private LayoutInflater mInflater;
}
