/*
 * Detail page for one club. The constructor builds the views and, based on the host activity's
 * user level, shows either a join button or a details button. run(id) fetches
 * ClubMgr.getClubServiceInf on a worker thread and posts 1 to fill the title and the HTML body.
 * addUser sends a join request and posts 2 so the handler can toast the server's message. Both
 * buttons do nothing until the detail data has arrived.
 */
package com.alnerio.aclient.smart.ui.club;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.shop.ShopInfoResult;

import org.json.JSONException;

public class ClubCharacteristicInf extends BasePage{
private TextView headTextView,message_infTextView;
private String head_title,id;
private ClubService datas;
private ClubMainActivity activity_root;
private ProgressDialog pDialog;
/**
 * Join result, written by the addUser worker and read by the handler for code 2.
 */
private ShopInfoResult Result;
public ClubCharacteristicInf(ClubMainActivity activity) {
	 super(activity);
	 activity_root=activity;
	 pDialog=new ProgressDialog(root_activity);
	 pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage(root_activity.getResources().getString(
				R.string.data_get));
	root_view = mInflater.inflate(R.layout.club_characteristic_inf, null);
	headTextView=(TextView)root_view.findViewById(R.id.club_top_bar).findViewById(R.id.head_text);
	message_infTextView=(TextView)root_view.findViewById(R.id.message_inf);
	Button backButton=(Button)root_view.findViewById(R.id.club_top_bar).findViewById(R.id.left_button);
	 backButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClubCharacteristicInf.this.setVisible(false);
		}
	});
	 backButton.setVisibility(View.VISIBLE);
	 root_view.findViewById(R.id.club_top_bar).findViewById(R.id.right_button).setVisibility(View.INVISIBLE);
	 // Users with no level or with level "0" get only the join button. Everyone else gets only the
	 // details button.
	 if(root_activity.getUserLevel()==null||root_activity.getUserLevel().equals("0"))
	 {
		 Button bt=(Button)root_view.findViewById(R.id.jiaru);
		 bt.setVisibility(View.VISIBLE);
		 bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addUser();
			}
		});
		root_view.findViewById(R.id.xiangqing).setVisibility(View.GONE);
	 }
	 else
	 {
		 root_view.findViewById(R.id.jiaru).setVisibility(View.GONE);
		 Button bt=(Button)root_view.findViewById(R.id.xiangqing);
		 bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Ignored until run has delivered the club details.
					if(datas==null)
						return;
					ClubCharacteristicInfList tempClubCharacteristicInfList=new ClubCharacteristicInfList(activity_root);
					tempClubCharacteristicInfList.setVisible(true);
					// Passes the title saved by the handler for code 1, together with the loaded
					// club's id.
					tempClubCharacteristicInfList.run(head_title,datas.getId());
				}
			});
		 bt.setVisibility(View.VISIBLE);
	 }
	handler = new Handler() {
		/**
		 * 覆盖这个方法从管线中获取消息
		 */
		@Override
		public void handleMessage(Message msg) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			switch (msg.what) {
			case -1:
				Toast.makeText(root_activity, "网路或服务器繁忙请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// Kept in head_title so the details button can pass it on to the member list page.
				head_title=datas.getItemName();
				headTextView.setText(head_title);
				// The detail text is treated as HTML and rendered with Html.fromHtml.
				message_infTextView.setText(Html.fromHtml(datas.getItemDetail()));
				break;  
			case 2:
			Toast.makeText(root_activity, ""+Result.getMessage(),
						Toast.LENGTH_SHORT).show();
			break;
			default:
				break;
			}
		};
	};
}
/**
 * Sends the loaded club's item name, not its id, and shows no spinner while it runs.
 */
public void addUser()
{
	if(datas==null)
		return;
	// 启动线程来执行任务
		new Thread() {
			// 在run()中通过网络申请加入俱乐部
			public void run() {
            	   // Cleared first so a result from an earlier tap is never reported as this one.
            	   Result=null;
            	   // Up to three attempts. A JSONException is printed and the next attempt runs,
            	   // which differs from run, where an exception ends the loop.
            	   for(int count=0;count<3;count++)
       			{
       				try {
       					Result = ClubMgr.addClubUser(root_activity.getModeUrl(),root_activity.getCityCode(),datas.getItemName());
       				} catch (JSONException e) {
                            e.printStackTrace();
       				}
       				if(Result!=null)
       					break;
       			}
				if(Result!=null)
				handler.sendEmptyMessage(2);
				else
					handler.sendEmptyMessage(-1);
			}
		}.start();
}

public void run(String mid)
{
	id=mid;
	// Shows the spinner before the worker starts; the handler dismisses it for every message.
	if (pDialog != null) {
		pDialog.show();
	}
	// 启动线程来执行任务
		new Thread() {
			// 在run()中从网络读取俱乐部详情
			public void run() {
               try {
            	   // Stops at the first non-null detail. A JSONException skips the remaining
            	   // attempts and posts -1.
            	   for(int count=0;count<3;count++)
       			{
       				datas = ClubMgr.getClubServiceInf(root_activity.getModeUrl(),root_activity.getCityCode(),id);
       				if(datas!=null)
       					break;
       			}
				if(datas!=null)
					handler.sendEmptyMessage(1);
				else
					handler.sendEmptyMessage(0);
			} catch (JSONException  e) {
				handler.sendEmptyMessage(-1);
			}
			}
		}.start();
}
}
