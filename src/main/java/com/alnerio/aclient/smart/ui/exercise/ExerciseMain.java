/*
 * Lists hot activities fetched from the server and routes a tap to the matching flow. onCreate
 * reads the "hotactivity" module settings into Exercise_Url. onStart then loads the list on a
 * background thread through getData and posts it back to the adapter on the main thread, closing
 * the screen with a toast if loading fails. A tap logs the item key to the server on a separate
 * thread, then acts by the thousands range of the item id: it shows the flow-apply dialog, opens a
 * login-gated page, a web page or a multi-type screen, or offers an app upgrade. Item text, title
 * and id are kept in fields so dialogs shown after login returns can reuse them, and the
 * flow-apply phone number is shared through the static Exercise_Url.PHONE_NUMBER.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.common.SuperConfig;
import com.alnerio.aclient.smart.common.SuperConfigOptions;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfo;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfoResult;
import com.alnerio.aclient.smart.exercise.json.ActivityInfoResultJson;
import com.alnerio.aclient.smart.exercise.json.ActivityInfo_Json;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WapPageActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticatorActivity;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.ui.util.AlwaysMarqueeTextView;
import com.alnerio.aclient.smart.ui.util.SendMessage;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class ExerciseMain extends MActivity {

	/**
	 * Request codes used when starting the login screen; onActivityResult compares the result code
	 * against these same values.
	 */
	public final static int FLOW_APPLY = 101;
	public final static int ACTIVITY_QIXI = 102;
	/**
	 * Id that getActivity matches list entries against.
	 */
	public static final String liuliang_key = "1000";
	/**
	 * List shown on screen; it stays null until the first successful load, and onStart only starts
	 * a load while it is null.
	 */
	private Vector<ActivityInfo> datas;
	private TypeAdapter typeAdapter;
	public Handler handler;

	/**
	 * Numeric id of the last tapped item; its thousands range selects the branch in doItemClick,
	 * and actionMobielFloat sends it as activityid.
	 */
	private int exercisetype = 0;

	public String inputMobielnumber = null;
	private ActivityInfo_Json activityInfo_Json;

	private Button share_bt = null;
	/**
	 * Description and name of the last tapped item, reused by the dialogs and by onActivityResult
	 * after login returns.
	 */
	private String message;
	private String title;

	private ListView simple_list;
	/**
	 * Last parsed server list, also published to DataFactory so the static getActivity can read
	 * it.
	 */
	private Vector<ActivityInfo> datas_1 = null;
	private String module_url;

	public static ActivityInfo liuLiangActivityInfo;
	private String ftp_parmare, ftp_phase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_list_activition);
		// If the module entry is absent or maps to null, Exercise_Url keeps its existing values
		// and module_url stays null.
		if (MaintainMgr.getInstance().moduleItems.containsKey("hotactivity")){
			ModuleItem tempModuleItem = MaintainMgr.getInstance().moduleItems.get("hotactivity");
			if (tempModuleItem != null) {
				module_url = tempModuleItem.getModuleUrl();
				Exercise_Url.url = module_url;
				ftp_parmare = tempModuleItem.getParameter_a();
				ftp_phase = tempModuleItem.getParameter_b();
				// Phase is copied only when parameter b is present, and it must be a decimal
				// integer string for Integer.parseInt.
				if (ftp_phase != null) {
					Exercise_Url.phase = Integer.parseInt(ftp_phase);
				}
				Exercise_Util.getFtpMessage(ftp_parmare);
			}
		}
		simple_list = (ListView) findViewById(R.id.simple_list);
		// An empty adapter is attached at once so the list exists before the load in onStart
		// finishes; setData fills it later.
		typeAdapter = new TypeAdapter(this);
		simple_list.setAdapter(typeAdapter);
		setHead(findViewById(R.id.head_id));
		// The handler is created on the main thread, so Runnables posted to it by the loader
		// thread in onStart run there and may touch the views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
			}
		};
		simple_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				// The tapped row is read through the list view's own adapter and handed to
				// doItemClick.
				TypeAdapter typeAdapter = (TypeAdapter) adapter.getAdapter();
				if (typeAdapter != null) {
					ActivityInfo tempActivityInfo = typeAdapter
							.getItem(position);
					doItemClick(tempActivityInfo);
				}

			}
		});
	}

	@Override
	protected void onStart() {

		// A load starts only while no list is held, so later onStart calls reuse a list that
		// already loaded.
		if (datas == null && handler != null) {
			new Thread() {
				public void run() {
					try {

						// The network call runs off the main thread, and the result is assigned to
						// the field before posting so the Runnable can read it.
						datas = getData();
						handler.post(new Runnable() {
							// 将获取的数据设置给typeAdapter并通知它更新页面
							public void run() {
								// On the first load, a short or missing reply makes getData return
								// null, which shows a network-error toast and closes the screen.
								if (datas != null) {
									if (typeAdapter == null) {
										typeAdapter = new TypeAdapter(
												ExerciseMain.this);
										simple_list.setAdapter(typeAdapter);
									}
									typeAdapter.setData(datas);

								} else {
									Toast.makeText(ExerciseMain.this,
											R.string.network_exception, 1)
											.show();
									finish();

								}
							}
						});
					} catch (Exception e) {
						// Any exception, including JSON parse failures, gets the same toast and
						// finish, posted back to the main thread.
						LogUtil.e("WirelessCity", "onStart", e);
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(ExerciseMain.this,
										R.string.network_exception, Toast.LENGTH_LONG)
										.show();
								finish();
							}
						});

					}
				}
			}.start();
		}

		super.onStart();
	}

	/**
	 * Dispatches on the thousands range of the item id. For example, id " 3500 " trims to 3500 and
	 * falls in 3000–3999, the login-gated dialog branch. A non-numeric id makes parseInt throw,
	 * which the catch below only logs, so the tap shows nothing even though the access-log request
	 * has already started.
	 */
	private void doItemClick(final ActivityInfo tempActivityInfo) {
		try {
			// Records the tap as an access-log entry keyed by the item's aiKey on its own thread;
			// the reply is ignored and the dispatch below does not wait for it.
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("modulekey",
							tempActivityInfo.getAiKey()));
					HttpPost httpPost = Command.getHttpPost(
							"control.accesslog.save",
							params);
					NetworkUtilities.doHttpPost(httpPost);
				}
			}.start();
			exercisetype = Integer.parseInt(tempActivityInfo.getId().trim());
			if (tempActivityInfo.getDesc() != null) {
				// '#' in the description marks a line break, so "Rules#Ends soon" becomes two
				// lines; when the description or name is null, the previous item's text stays in
				// the field.
				message = tempActivityInfo.getDesc().replaceAll("#", "\n");
			}
			if (tempActivityInfo.getName() != null) {
				title = tempActivityInfo.getName().trim();
			}
			// Flow-apply items use the phone number already stored in WirelessApp, which may be
			// null; the dialog then declines to submit.
			if (exercisetype >= 1000 && exercisetype < 2000) {
				showFlowelyDialog(message,
						WirelessApp.getInstance().getMobileNumber());

			} else if (exercisetype >= 2000 && exercisetype < 3000) {
				// Logged-in users go straight to the Android activity page; others go to login
				// with activity_from 1 and the same message, and no result is awaited.
				if (PersonCenterMgr.getInstance().isLogin()) {
					// 跳到Android活动页面
					Intent intent = new Intent(this,
							Android_activityActivity.class);
					intent.putExtra("message", message + "");
					startActivity(intent);
				} else {
					Intent intent = new Intent(this,
							AuthenticatorActivity.class);
					intent.putExtra("activity_from", 1);
					intent.putExtra("message", message + "");
					startActivity(intent);
				}
			} else if (exercisetype >= 3000 && exercisetype < 4000) {
				// When the user is not logged in, login starts for a result with request code
				// ACTIVITY_QIXI, and onActivityResult reopens this dialog.
				if (PersonCenterMgr.getInstance().isLogin()) {
					showQiXiDialog(message, title);
				} else {
					Intent intent = new Intent(this,
							AuthenticatorActivity.class);
					intent.putExtra("activity_from", 3);
					startActivityForResult(intent, ACTIVITY_QIXI);// 跳转到用户注册
				}

			} else if (exercisetype >= 4000 && exercisetype < 5000) {
				// 网页
				String wapurl = tempActivityInfo.getWapUrl();
				// Type "0" opens the URL in an external viewer through ACTION_VIEW; any other or
				// empty type loads it inside WapPageActivity with a blank title.
				if(!TextUtils.isEmpty(tempActivityInfo.getType()) && tempActivityInfo.getType().equals("0")){
					Intent i=new Intent(Intent.ACTION_VIEW,Uri.parse(wapurl));
					startActivity(i);
				}else{
					Intent it = new Intent();
					it.putExtra("param_wap_url", wapurl);
					it.putExtra("param_wap_title", "");
					it.setClass(this, WapPageActivity.class);
					startActivity(it);
				}
			} else if (exercisetype >= 5000 && exercisetype < 6000) {
				// 多类型
				Intent it = new Intent();
				it.putExtra("ACNAME", tempActivityInfo.getName());
				it.putExtra("ACID", tempActivityInfo.getId());
				it.putExtra("ACDESC", tempActivityInfo.getDesc());
				// The picture extra is added only when a URL is present, so the receiver sees it
				// as missing rather than empty.
				if(!TextUtils.isEmpty(tempActivityInfo.getPicUrl())){
					it.putExtra("ACPIC", tempActivityInfo.getPicUrl());
				}
				it.setClass(this, ExerciseTypesActivity.class); 
				startActivity(it);
			} else {
				// Ids outside 1000–5999 fall here, and the user is offered an upgrade using the
				// download URL and version from SuperConfig.
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.friend_notify)
						.setMessage(R.string.function_notify)
						.setPositiveButton(R.string.update_now,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface Dialog,
											int whichButton) {
										Dialog.dismiss();
										ApplicationBean appBean = new ApplicationBean();
										// 应用程序名称
										appBean.setName(getString(R.string.app_name));
										// 应用程序下载url
										appBean.setDownloadUrl1(MaintainMgr
												.getSuperConfig().getUpgradeUrl());
										// 应用程序版本
										appBean.setVersion(MaintainMgr
												.getSuperConfig().getVersion());
										WirelessApp.getInstance()
												.downloadAndInstallApps(
														Collections
																.singletonList(appBean));
									}
								})
						.setNegativeButton(R.string.update_leter,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
			}

		} catch (Exception e) {
			LogUtil.e("WirelessCity", "doItemClick", e);
		}

	}

	/**
	 * Asks for a phone number; when FunctionUtil accepts it, checks flow status for it and then
	 * stores it in WirelessApp, but only if actionMobielFloat does not throw JSONException.
	 * Invalid input only shows a toast.
	 */
	private void inputMobielNumberFloat() {

		final EditText inputEditText = (EditText) View.inflate(this,
				R.layout.inputextry, null);
		new AlertDialog.Builder(this).setTitle("请输入手机号")
				.setIcon(android.R.drawable.ic_dialog_info).setView(inputEditText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String mobileNumber = inputEditText.getEditableText()
								.toString();
						if (FunctionUtil.isMobileNumber(mobileNumber)) {
							try {
								actionMobielFloat(mobileNumber);
								WirelessApp.getInstance().setMobileNumber(mobileNumber);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(ExerciseMain.this, "手机号码不正确！",
									Toast.LENGTH_SHORT).show();
						}
					}
				}).setNegativeButton("取消", null).show();

	}

	/**
	 * Queries flow status for the current exercisetype and the number on the calling thread. Code
	 * "0" shows the apply dialog for that number, and "1" uses the logged-in account's name as the
	 * number or else starts login with FLOW_APPLY. Any other code shows the server message, and a
	 * null result or code does nothing.
	 */
	private void actionMobielFloat(final String mobelnumber)
			throws JSONException {
		ActivityInfoResult activityInfoResult = getActivityInfoResult(mobelnumber, exercisetype + "");
		// 网络失败时结果为null
		if (activityInfoResult != null && activityInfoResult.getCode() != null) {
			if ("0".equals(activityInfoResult.getCode())) {
				showFlowelyDialog(message, mobelnumber);

			} else if ("1".equals(activityInfoResult.getCode())) {
				if(PersonCenterMgr.getInstance().isLogin()){
					if(Exercise_Url.PHONE_NUMBER == null){
						reSetPhoneNumber();
					}
					showFlowelyDialog(message, Exercise_Url.PHONE_NUMBER);
				}else{
					Intent intent = new Intent(this,AuthenticatorActivity.class);
					intent.putExtra("activity_from", 2);
					startActivityForResult(intent, FLOW_APPLY);
				}
			} else {
				Toast.makeText(this, activityInfoResult.getMessage() + "",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	private Vector<ActivityInfo> getData() throws JSONException {
		// Posts activity.hot.list to the module URL; a reply of 10 characters or fewer counts as
		// failure.
		HttpPost httpPost = Command.getHttpPost(module_url,
				"activity.hot.list", null);

		String result = NetworkUtilities.doHttpPost(httpPost);
		// A parsed list replaces datas_1 and is shared through DataFactory. On failure the old
		// list is emptied in place and that same object is returned, or null if none was loaded
		// yet.
		if (result != null && result.length() > 10) {
			activityInfo_Json = new ActivityInfo_Json();
			datas_1 = activityInfo_Json.getActivityInfo(result);
			DataFactory.getInstance().setDatas_1(datas_1);
		} else {
			if (datas_1 != null) {
				datas_1.clear();
			}
		}
		return datas_1;
	}
	// 返回id为1000的activity
	public static ActivityInfo getActivity(String key) {
		// Reads the list shared through DataFactory and returns the first non-null entry whose id
		// equals liuliang_key, or null when no list is stored or nothing matches.
		if (DataFactory.getInstance().getDatas_1() != null) {
			int size = DataFactory.getInstance().getDatas_1().size();
			for (int i = 0; i < size; i++) {
				ActivityInfo info = DataFactory.getInstance().getDatas_1().get(i);
				if (info != null) {
					String kstr = info.getId();
					if (kstr.equals(liuliang_key)) {
						return info;
					}

				}
			}
		}
		return null;
	}

	/**
	 * Returns null when the reply is missing or 10 characters or fewer; otherwise returns the
	 * result parsed by ActivityInfoResultJson.
	 */
	private ActivityInfoResult getActivityInfoResult(String mobileNumber,
			String activityid) throws JSONException {
		ActivityInfoResult jsonObject = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobilenum", ""
				+ mobileNumber));
		params.add(new BasicNameValuePair("activityid", ""
				+ activityid));
		HttpPost httpPost = Command.getHttpPost(module_url,
				"activity.flow.status", params);
		String result = NetworkUtilities.doHttpPost(httpPost);
		if (result != null && result.length() > 10) {
			ActivityInfoResultJson activityInfo_Json = new ActivityInfoResultJson();
			jsonObject = activityInfo_Json.getJsonObject(result);
		}
		return jsonObject;
	}

	/**
	 * The number appears in the dialog text even when null, since string concatenation prints it
	 * as "null".
	 */
	public void showFlowelyDialog(String message, final String mobileNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 提示语
		builder.setMessage(message + "\n\n您申请的手机号码：\n   "+mobileNumber).setTitle("温馨提醒！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirm sends a fixed request through SendMessage only when the number
						// is non-empty; otherwise it explains that no number is available.
						if (mobileNumber != null && !"".equals(mobileNumber)) {
							new SendMessage(ExerciseMain.this).sendMessage("llzssz", "10001");							
							Toast.makeText(ExerciseMain.this,
									"申请已受理，详见短信通知！", 1).show();
						} else {
							Toast.makeText(ExerciseMain.this,
									"没有获取你的手机号码，暂时不能参加此活动！", 1).show();
						}
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}

	/**
	 * Holds the builder of the most recent QiXi dialog and is replaced on each showQiXiDialog
	 * call.
	 */
	private AlertDialog.Builder builder;

	private void showQiXiDialog(final String message, final String title) {
		builder = new AlertDialog.Builder(this);
		// 提示语
		builder.setMessage(message).setTitle("温馨提醒！")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirm opens ExerciseActivity with the message and title, then closes
						// the dialog.
						transToQiXi(message, title);
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}
	
	private void transToQiXi(String message, String title) {
		Intent intent = new Intent(this, ExerciseActivity.class);
		// Appending "" turns a null message or title into the text "null" rather than leaving the
		// extra missing.
		intent.putExtra("mes", message + "");
		intent.putExtra("title", title + "");
		startActivity(intent);
	}

	private void setHead(View top_head) {

		 Button btnQuit = (Button)top_head.findViewById(R.id.btnQuit);
		 btnQuit.setText("返回");
		 // Leaving by this button also resets the shared static state in Exercise_Url and
		 // DataFactory, so getActivity returns null afterwards.
		 btnQuit.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View v) {
		 finish();
		 Exercise_Url.num_server = 0;
		 DataFactory.getInstance().clear();
		 Exercise_Url.clear();
		 }
		 });

		((AlwaysMarqueeTextView) top_head.findViewById(R.id.title_name))
				.setText("热门活动");

		// The share button starts hidden and is shown only when SuperConfig options allow setting
		// a referrer; its height is set to wrap content.
		share_bt = (Button) top_head.findViewById(R.id.share);

		share_bt.setText("");
		share_bt.setBackgroundResource(R.drawable.dianxin_bt);
		share_bt.setVisibility(View.INVISIBLE);

		RelativeLayout.LayoutParams mainlay = (RelativeLayout.LayoutParams) share_bt
				.getLayoutParams();
		mainlay.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		share_bt.setLayoutParams(mainlay);
		share_bt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ExerciseMain.this,
						SaleHandleActivity.class);
				startActivity(intent);
			}
		});
		SuperConfig superConfig = MaintainMgr.getSuperConfig();
		if(superConfig != null){
			SuperConfigOptions tempSuperConfigOptions = superConfig.getOptions();
			if(tempSuperConfigOptions != null && tempSuperConfigOptions.isSupportSetReferrer()){
				share_bt.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * When the result is not RESULT_OK and the result code equals FLOW_APPLY or ACTIVITY_QIXI, the
	 * account name is loaded as the phone number and the matching dialog is reopened with the
	 * stored message and title.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK != resultCode){
			if(ExerciseMain.FLOW_APPLY == resultCode) {
				reSetPhoneNumber();
				showFlowelyDialog(message, Exercise_Url.PHONE_NUMBER);
			}else if(ExerciseMain.ACTIVITY_QIXI == resultCode){
				reSetPhoneNumber();
				showQiXiDialog(message, title);
			}
		}
		
	}

	/**
	 * Uses the logged-in account's name as the phone number and shares it statically for later
	 * dialogs.
	 */
	private void reSetPhoneNumber() {
		CityAccount cityAccount = AuthenticationUtil.getAccountData(this);
		Exercise_Url.PHONE_NUMBER = cityAccount.getAccountName();
	}
}
