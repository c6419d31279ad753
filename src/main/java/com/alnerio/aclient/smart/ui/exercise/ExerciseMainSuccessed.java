/*
 * Shows a simple screen under the hot-activity title: the back button closes it, and the share
 * button opens the device's SMS composer with a preset body.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

public class ExerciseMainSuccessed extends MActivity {
	private LayoutInflater mInflater;
	public Handler handler;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_successes_layout);
        setHead(findViewById(R.id.head_id));
    }
    
    private void setHead(View top_head) {
		Button btnQuit = (Button) top_head.findViewById(R.id.btnQuit);
		btnQuit.setText("返回");
		btnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();						
			}
		});	
		
		TextView pub_in_title_title = (TextView) top_head.findViewById(R.id.title_name);
		pub_in_title_title.setText("热门活动");

		
		Button share_bt= (Button) top_head.findViewById(R.id.share);
		share_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// An empty smsto: URI leaves the recipient blank; if no app can handle
					// ACTION_SENDTO, the exception is swallowed and nothing happens.
					Uri smsUri = Uri.parse("smsto:");
					// 跳转到发送短息程序
					Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
					// 转的同时带过去值
					it.putExtra("sms_body", "111");
					// 开始打开程序
					startActivity(it);
				}catch (Exception e){
					
				}
			}
		});
	}
    

}
