/*
 * Builds the push-settings page: four category checkboxes and a start/end hour window, loaded from
 * the app's shared settings and from whether a named account exists. The three categories other
 * than weather can only be checked when that account exists. A snapshot string of the checkbox
 * states and hours, taken at the end of initView, is compared on every change to decide whether
 * the save button is enabled. doSave stores the choices locally, sends them through
 * PersonCenterMgr on a worker thread, then returns to the main thread through the Handler to toast
 * and close the host. The context must be a SettingActivity, because the back and save paths cast
 * it.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.SuperConfig;
import com.alnerio.aclient.smart.common.UserConfigOptions;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;

public class SendView {

	Context mContext;

	Dialog dialog;

	CheckBox cbw;
	CheckBox cbmsg;
	CheckBox cbmovie;
	CheckBox cbnews;
	TextView tvtime;

	TextView tvwsy;
	TextView tvmsgsy;
	TextView tvmovie;
	TextView tvnews;

	Button btnSave;

	/**
	 * Snapshot from getViewdata, taken once at the end of initView; isChange compares the current
	 * state against it.
	 */
	String lasttime;

	LinearLayout layout;

	/**
	 * Start hour of the push window, read from settings with default 9; changed only by a valid
	 * entry in the time dialog.
	 */
	int ss;

	/**
	 * End hour of the push window, read from settings with default 10.
	 */
	int ee;

	/**
	 * True only when AuthenticationUtil returns an account with a non-empty name; it gates the
	 * message, movie and news checkboxes.
	 */
	private boolean hasNum = false;

	/**
	 * Created on the constructing thread, which must have a Looper; doSave's worker thread posts
	 * its result back through it.
	 */
	private Handler mHandler = new Handler();

	private View mView;

	UserConfigOptions uoptions;

	public SendView(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.person_set, null);
		cbw = (CheckBox) mView.findViewById(R.id.cbwsy);
		cbmsg = (CheckBox) mView.findViewById(R.id.cbmsgset);
		cbmovie = (CheckBox) mView.findViewById(R.id.cbmovieset);
		cbnews = (CheckBox) mView.findViewById(R.id.cbmsnew);
		tvtime = (TextView) mView.findViewById(R.id.tvwtset);
		tvwsy = (TextView) mView.findViewById(R.id.tvwsy);
		tvmsgsy = (TextView) mView.findViewById(R.id.tvmsgsy);
		tvmovie = (TextView) mView.findViewById(R.id.tvmoviesy);
		tvnews = (TextView) mView.findViewById(R.id.tvmsnew);
		layout = (LinearLayout) mView.findViewById(R.id.llsettime);
		long op = WirelessApp.getInstance().getSettings().getLong("account_options", 0);
		ss = WirelessApp.getInstance().getSettings().getInt("pullStartHour", 9);
		ee = WirelessApp.getInstance().getSettings().getInt("pullEndHour", 10);
		uoptions = new UserConfigOptions(op);
		CityAccount ca = AuthenticationUtil.getAccountData(mContext);
		if (ca != null && !TextUtils.isEmpty(ca.getAccountName())) {
			hasNum = true;
		}else{
			hasNum = false;
		}
		// Opens the hour dialog seeded with the current window.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendtimeSetDlg(ss, ee);
			}
		});
		// All four checkbox listeners do the same thing: enable the time row only if any box is
		// checked, show the window or a placeholder, and re-evaluate the save button.
		cbw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				layout.setEnabled(isCbEnable());
				tvtime.setText(isCbEnable() ? ss + ":00-" + ee + ":00" : "未勾选推送");
				btnSave.setEnabled(isChange());
			}
		});
		cbmsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				layout.setEnabled(isCbEnable());
				tvtime.setText(isCbEnable() ? ss + ":00-" + ee + ":00" : "未勾选推送");
				btnSave.setEnabled(isChange());
			}
		});
		cbmovie.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				layout.setEnabled(isCbEnable());
				tvtime.setText(isCbEnable() ? ss + ":00-" + ee + ":00" : "未勾选推送");
				btnSave.setEnabled(isChange());
			}
		});
		cbnews.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				layout.setEnabled(isCbEnable());
				tvtime.setText(isCbEnable() ? ss + ":00-" + ee + ":00" : "未勾选推送");
				btnSave.setEnabled(isChange());
			}
		});
		// Assigned before initView, whose setChecked calls fire the listeners above that
		// dereference btnSave.
		btnSave = (Button) mView.findViewById(R.id.btnSsave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSave();

			}
		});
		mView.findViewById(R.id.btnSback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((SettingActivity) mContext).finish();
			}
		});
		initView();
	}

	private void initView() {

		layout.setEnabled(cbw.isChecked());
		tvwsy.setText("及时的天气变化信息");
		tvmsgsy.setText("最新优惠，公告等信息");
		tvmovie.setText("最新的上映，排片，预告片等");
		tvnews.setText("最新热点，民生新闻资讯");
		
		// Rows get a non-white background when there is no account.
		mView.findViewById(R.id.layout2).setBackgroundColor(hasNum?Color.WHITE:0xffd0d0d0);
		mView.findViewById(R.id.layout3).setBackgroundColor(hasNum?Color.WHITE:0xffd0d0d0);
		mView.findViewById(R.id.layout4).setBackgroundColor(hasNum?Color.WHITE:0xffd0d0d0);
		
		// These row clicks only act without an account, showing a registration toast; with an
		// account they do nothing here.
		mView.findViewById(R.id.layout2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!hasNum){
					WirelessApp.getInstance().showToast("您还没有注册，注册后可以享受更多服务");
				}
			}
		});
		mView.findViewById(R.id.layout3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!hasNum){
					WirelessApp.getInstance().showToast("您还没有注册，注册后可以享受更多服务");
				}
			}
		});
		mView.findViewById(R.id.layout4).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!hasNum){
					WirelessApp.getInstance().showToast("您还没有注册，注册后可以享受更多服务");
				}
			}
		});

		boolean isw = true;
		boolean ismsg = true;
		boolean ismovie = true;
		boolean isnews = true;
		if (uoptions != null) {
			isw = uoptions.isSupportPullWeatherInfo();
			ismsg = uoptions.isSupportPullNoticeMsg();
			ismovie = uoptions.isSupportPullMovieInfo();
			isnews = uoptions.isSupportPullNewsInfo();
		} 
		cbw.setChecked(isw);
		// Without an account these categories are forced unchecked and disabled, whatever the
		// stored options say.
		cbmsg.setChecked(ismsg && hasNum);
		cbmovie.setChecked(ismovie && hasNum);
		cbnews.setChecked(isnews && hasNum);
		cbmsg.setEnabled(hasNum);
		cbmovie.setEnabled(hasNum);
		cbnews.setEnabled(hasNum);
		tvtime.setText((isw || ismsg || ismovie || isnews) ? ss + ":00-" + ee + ":00" : "未勾选接受天气推送");
		// During the setChecked callbacks above, lasttime is still null, so isChange returned true
		// and may have enabled save; this resets it.
		btnSave.setEnabled(false);
		// Taking the snapshot last makes the loaded state count as unchanged.
		lasttime = getViewdata();

	}

	public View getView() {
		return mView;
	}

	private String getViewdata() {
		// For example, weather on, others off, 9 to 10 gives "truefalsefalsefalse910".
		return "" + cbw.isChecked() + cbmovie.isChecked() + cbmsg.isChecked() + cbnews.isChecked() + ss + ee;
	}

	private boolean isChange() {
		return !getViewdata().equals(lasttime);
	}

	private boolean isCbEnable() {
		return cbmovie.isChecked() || cbmsg.isChecked() || cbnews.isChecked() || cbw.isChecked();
	}

	private void doSave() {
		final StringBuilder sb;
		SuperConfig con = MaintainMgr.getSuperConfig();
		uoptions.setSupportPullMovieInfo(cbmovie.isChecked());
		uoptions.setSupportPullNoticeMsg(cbmsg.isChecked());
		uoptions.setSupportPullWeatherInfo(cbw.isChecked());
		uoptions.setSupportPullNewsInfo(cbnews.isChecked());
		con.setPullStartHour(ss);
		con.setPullEndHour(ee);
		// With ss 9, ee 10 and option value V this builds
		// "pullStartHour|9$pullEndHour|10$userConfigOptions|V".
		sb = new StringBuilder("pullStartHour");
		sb.append("|").append(ss).append("$").append("pullEndHour").append("|")
		.append(ee).append("$").append("userConfigOptions").append("|").append(uoptions.getLongValue()); 
		// Committed before the network call, so the local settings keep the new values even if the
		// submission fails.
		WirelessApp.getInstance().getSettings().edit().putLong("account_options", uoptions.getLongValue()).putInt("pullStartHour", ss).putInt("pullEndHour", ee).commit();
		// The network call runs off the main thread; the toast and finish must run on it, hence
		// the Handler post.
		new Thread() {

			@Override
			public void run() {
				final boolean ret =  PersonCenterMgr.getInstance().personSendSet(sb.toString());
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// Only success closes the page; on failure the user stays and can retry.
						if(ret){
							WirelessApp.getInstance().showToast("设置成功");
							((SettingActivity) mContext).finish();
						}else{
							WirelessApp.getInstance().showToast("提交失败");
						}
						
					}
				});
				
			}

		}.start();
	}

	/**
	 * The dialog is built once and reused, so s and e fill the fields only on first creation;
	 * later openings show whatever was last typed.
	 */
	private void SendtimeSetDlg(int s, int e) {
		if (dialog == null) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.sendset, null);
			Button btnset = (Button) view.findViewById(R.id.btnset);
			Button btncancle = (Button) view.findViewById(R.id.btncancle);
			final EditText ets = (EditText) view.findViewById(R.id.etstart);
			final EditText ete = (EditText) view.findViewById(R.id.etend);
			ets.setText(s + "");
			ete.setText(e + "");
			btnset.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String starts = ets.getText().toString();
					String ends = ete.getText().toString();
					if (!TextUtils.isEmpty(starts) && !TextUtils.isEmpty(ends)) {
						// Both hours must be 0 to 24 and the end strictly later than the start; 22
						// to 6 fails (6-22 < 0) and 9 to 9 fails (difference 0).
						if (Integer.parseInt(starts) >= 0 && Integer.parseInt(starts) <= 24 && Integer.parseInt(ends) >= 0 && Integer.parseInt(ends) <= 24 && (Integer.parseInt(ends) - Integer.parseInt(starts) > 0)) {
							String time = starts + ":00-" + ends + ":00";
							tvtime.setText(time);
							// ss and ee change only on valid input, and then isChange sees the new
							// hours.
							ss = Integer.parseInt(starts);
							ee = Integer.parseInt(ends);
							btnSave.setEnabled(isChange());
							if (dialog != null) {
								dialog.dismiss();
							}
						} else {
							WirelessApp.getInstance().showToast("时间设置应在0-24之间！");
						}
					} else {
						WirelessApp.getInstance().showToast("时间设置不能为空！");
					}
				}
			});
			btncancle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			dialog = new AlertDialog.Builder(mContext).setTitle("接受推送时间").setView(view).create();
		}
		if (dialog != null) {
			dialog.show();
		}
	}

}
