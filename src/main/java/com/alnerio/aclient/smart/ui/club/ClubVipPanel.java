/*
 * Shows a membership page with two tabs switched by a radio group: one shows text fetched from the
 * server, and the other shows fixed tier thresholds. Checking the first tab at the end of the
 * constructor fires the listener, which starts the first fetch. getData tries up to three times on
 * a worker thread and reports to handler with 1 or -1. The handler then dismisses the spinner and
 * either fills the text or shows a toast. The fetched result stays in clubService_inf, so going
 * back to the first tab after a successful load does not fetch again.
 */
package com.alnerio.aclient.smart.ui.club;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;

import org.json.JSONException;

/**
 * A page built by MainPanel when module "4" is tapped.
 */
public class ClubVipPanel extends BasePage {

	
	private RadioGroup radioGroup;
	private ScrollView message_panel;
	private ScrollView vip_layout;
	private TextView headTextView;
	private ProgressDialog pDialog;
	private ClubService clubService_inf;
	private ClubService clubService_pet;
	public ClubVipPanel(ClubMainActivity rootactivity){
		super(rootactivity);	
		root_view = mInflater.inflate(R.layout.clubvip_inf_layout, null);
		headTextView= (TextView)root_view.findViewById(R.id.top_head).findViewById(R.id.head_text);
		// One spinner serves every fetch and is shown only when a fetch starts from the first tab.
		pDialog = new ProgressDialog(root_activity);
	      pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setMessage(root_activity.getResources().getString(R.string.data_get));
		Button backButton = (Button)root_view.findViewById(R.id.top_head).findViewById(R.id.left_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisible(false);
				
			}
		});
		backButton.setVisibility(View.VISIBLE);
		root_view.findViewById(R.id.top_head).findViewById(R.id.right_button).setVisibility(View.INVISIBLE);
		message_panel = (ScrollView) root_view.findViewById(R.id.message_panel);
		vip_layout = (ScrollView) root_view.findViewById(R.id.vip_layout);
		radioGroup = (RadioGroup)root_view.findViewById(R.id.bottom_bar);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Switches to the fetched-text tab and sets its titles.
				case  R.id.button_1 :
					message_panel.setVisibility(View.VISIBLE);
					vip_layout.setVisibility(View.GONE);
					headTextView.setText("会员章程");
					((TextView)root_view.findViewById(R.id.sub_title)).setText("天翼俱乐部简介");
					// A fetch starts only while nothing is loaded; a failed fetch leaves the field
					// null, so choosing this tab again retries.
					if(clubService_inf == null){
						if(pDialog != null){
							pDialog.show();
						}
						getData("9");
					}
					break;
				case  R.id.button_2 :
					// This tab needs no network; its threshold texts are fixed strings set again
					// each time it is chosen.
					message_panel.setVisibility(View.GONE);
					vip_layout.setVisibility(View.VISIBLE);
					((TextView)vip_layout.findViewById(R.id.zuanshi_card_inf)).setText(Html.fromHtml("E（年度消费积分）≥ 9600分"));
					((TextView)vip_layout.findViewById(R.id.jin_card_inf)).setText(Html.fromHtml("6000≤E＜9600分"));
					((TextView)vip_layout.findViewById(R.id.yin_card_inf)).setText(Html.fromHtml("标准一：3600≤E＜6000分<br>标准二：积分达不到上述标准的尊享e9系列套餐客户；商务领航定制终端套餐客户"));
					headTextView.setText("会员章程");
					((TextView)root_view.findViewById(R.id.sub_title)).setText("天翼俱乐部会员");
					break;
				default:
					break;
				}
			
			}
		});
		// The handler is assigned before the first tab is checked on the next line, because that
		// check starts a fetch whose thread posts to it.
		handler =new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The spinner is dismissed for every message code, success or failure.
				if(pDialog != null){
					pDialog.dismiss();
				}
				switch (msg.what) {
				case  1 :
					((TextView)message_panel.findViewById(R.id.message_inf)).setText(Html.fromHtml(""+clubService_inf.getItemDetail()));
					break;
				case -1 :
					Toast.makeText(root_activity, "网路或服务器繁忙请稍后重试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		((RadioButton)radioGroup.findViewById(R.id.button_1)).setChecked(true);
	}
	
	/**
	 * The worker writes clubService_inf, and the main thread reads it only after message 1
	 * arrives.
	 */
	private void getData(final String type) {
		Thread thread = new Thread() {
			public void run() {
				int count = 0;
				// A JSONException is swallowed and counts as a failed try. For example, null,
				// null, then a result breaks out on the third try and sends 1; three nulls send
				// -1.
				for (; count < 3; count++) {
					try {
						clubService_inf = ClubMgr.getClubVIPInf(root_activity.getModeUrl(),type);
						if (clubService_inf != null) {
							break;
						}
					} catch (JSONException e) {
					}
				}
				if (clubService_inf != null) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(-1);
				}
			}
		};
		thread.start();
	}
    
}
