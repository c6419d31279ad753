/*
 * List page of clubs for one id. The constructor inflates the layout, wires the back button and
 * builds a handler. run(id) starts a worker thread that calls ClubMgr.getClubService up to three
 * times. The worker posts 1 with data, -1 when every attempt returned null, or 0 on a JSON error.
 * The handler dismisses the spinner and either fills the adapter or shows a toast. Tapping a row
 * pushes a ClubCharacteristicInf page for that row's id.
 */
package com.alnerio.aclient.smart.ui.club;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;

import java.util.List;

import org.json.JSONException;

public class ClubCharacteristic extends BasePage{
	/**
	 * Same object as root_activity, kept under its own name for the listeners below.
	 */
	private ClubMainActivity activity;
	private ListView listView;
	private ListAdapter listAdapter;
	/**
	 * Written by the worker thread and read on the handler thread after message 1. Row clicks
	 * index into it, so positions match the adapter's list.
	 */
	private List<ClubService> datas;
	private ProgressDialog pDialog;
	private String mid;
	public ClubCharacteristic(final ClubMainActivity root_activity) {
		 super(root_activity);
		 activity=root_activity;
		 pDialog=new ProgressDialog(root_activity);
		 pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.setMessage(root_activity.getResources().getString(
					R.string.data_get));
		 root_view = mInflater.inflate(R.layout.club_characteristic, null);
		 // The top bar's left button acts as back, popping this page off the shared page stack.
		 Button backButton=(Button)root_view.findViewById(R.id.club_top_bar).findViewById(R.id.left_button);
		 backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClubCharacteristic.this.setVisible(false);
			}
		});
		 backButton.setVisibility(View.VISIBLE);
		 root_view.findViewById(R.id.club_top_bar).findViewById(R.id.right_button).setVisibility(View.INVISIBLE);
		 TextView head=(TextView)root_view.findViewById(R.id.club_top_bar).findViewById(R.id.head_text);
		 head.setText("特色俱乐部");
		 listAdapter=new ListAdapter();
		 listView=(ListView)root_view.findViewById(R.id.lvcommon); 
		 listView.setAdapter(listAdapter);
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
					// The one-argument constructor pushes the detail page onto the stack, so its
					// back button returns here.
					ClubCharacteristicInf tempClubCharacteristicInf=new ClubCharacteristicInf(activity);
					tempClubCharacteristicInf.setVisible(true);
					tempClubCharacteristicInf.run(datas.get(position).getId());
				}
			});
		 // The no-argument Handler binds to the looper of the thread that constructs the page, so
		 // results sent from the worker are handled on that thread.
		 handler = new Handler() {
				// 覆盖这个方法从管线中获取消息
				@Override
				public void handleMessage(Message msg) {
					if (pDialog != null) {
						pDialog.dismiss();
					}
					switch (msg.what) {
					case 0:
					// Code 0 (JSONException) and code -1 (three null results) share one error
					// toast.
					case -1:
						Toast.makeText(activity, "网路或服务器繁忙请稍后重试",
								Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// A non-null but empty list only shows a "no data" toast and leaves the
						// adapter unchanged.
						if (datas.size() > 0) {
							listAdapter.setData(datas); 
						} else {
							Toast.makeText(activity, "暂时未搜到数据",
									Toast.LENGTH_SHORT).show();
						}
						break;
					default:
						break;
					}
				}
			};
	}

	/**
	 * Must be called after construction; the id is passed to ClubMgr together with the host
	 * activity's mode URL and city code.
	 */
	public void run(String id) {
		mid=id;
		getData();
	}
	private void getData() {
		if (pDialog != null) {
			pDialog.show();
		}
		// 启动线程来执行任务
		new Thread() {
			// 在run()中从网络读取俱乐部列表
			public void run() {
               try {
            	   // Up to three attempts, stopping at the first non-null list. A JSONException
            	   // leaves the loop at once and reports code 0.
            	   for(int count=0;count<3;count++)
       			{
       				datas = ClubMgr.getClubService(root_activity.getModeUrl(),root_activity.getCityCode(),mid);
       				if(datas!=null)
       					break;
       			}
				if(datas!=null)
					handler.sendEmptyMessage(1);
				else
					handler.sendEmptyMessage(-1);
			} catch (JSONException e) {
				handler.sendEmptyMessage(0);
			}
			}
		}.start();
	}

	/**
	 * Shows nothing until setData is called, because getCount returns 0 while sitems is null.
	 */
	class ListAdapter extends BaseAdapter {
		class ViewHolder {
			TextView tvright, tvleft;
		}
		List<ClubService> sitems;
		public void setData(List<ClubService> aitems) {
			sitems = aitems;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return sitems != null ? sitems.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return sitems != null ? sitems.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in their tag, which skips the findViewById
			// lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.square_sift_list_item,
						null);
				holder = new ViewHolder();
				holder.tvright = (TextView) convertView
						.findViewById(R.id.right_msg);
				holder.tvleft = (TextView) convertView
						.findViewById(R.id.left_mesage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ClubService sItem = sitems.get(position);
			holder.tvleft.setText(sItem.getItemName());						
			// Each row shows only the club name; the right-hand text is hidden.
			holder.tvright.setVisibility(View.GONE);
			return convertView;
		}
	}
}
