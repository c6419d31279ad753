/*
 * Shows a form for two people, the user and a friend, each with a name, phone number and sex
 * choice, where the friend's sex is always kept opposite to the user's. On creation a background
 * thread stores the account name in Exercise_Url.PHONE_NUMBER, reads earlier entries from a
 * preferences file named after that number, and, if they exist, posts back to fill the form and
 * lock it. subAction checks the fields, joins them into one semicolon string and posts it on a
 * worker thread; on result code "0" it saves the entries and locks the form. Every view change
 * from a worker thread goes through handle.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfoResult;
import com.alnerio.aclient.smart.exercise.json.ActivityInfoResultJson;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.ui.util.AlwaysMarqueeTextView;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

/**
 * 活动-界面
 * 
 */
public class ExerciseActivity extends MActivity {
	/**
	 * Taken from the "mes" extra with each '#' replaced by a space; shown in the scrolling title
	 * and used as the SMS body by the share button.
	 */
	private  String message;
	private SharedPreferences preference;
	private Button submit_Button;
	private EditText user_1_name, user_1_phonenumber, user_2_name,
			user_2_phonenumber;
	private RadioGroup user_1_radioGroup, user_2_radioGroup;

	/**
	 * 0 when the "nan" button of the first group is checked and 1 otherwise; the first group's
	 * listener keeps sex_2 opposite to sex_1, and these are the values subAction sends and saves.
	 */
	private int sex_1 = 0;
	private int sex_2 = 1;
	/**
	 * Created in onCreate on the main thread, so runnables posted from worker threads run there.
	 */
	private Handler handle;
	/**
	 * Filled by getStoreData on the background thread; each is null when its key was never saved.
	 */
	private String user_1_name_str, user_1_phone_number_str, user_2_name_str,
			user_2_phone_number_str;
	private String user_1_sex_str, user_2_sex_str;
	private String title_name;
	private String module_url;
	private ActivityInfoResult tempActivityInfoResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// The launching Intent must carry "mes" and "title" extras; if either is missing, a
		// NullPointerException is thrown here.
		message = bundle.getString("mes").replaceAll("#", " ");
		title_name = bundle.getString("title").trim();

		setContentView(R.layout.promotions_qixi);
		setHead(findViewById(R.id.head_id));

		// No handleMessage override; it is used only for post().
		handle = new Handler() {

		};

		AlwaysMarqueeTextView tv = (AlwaysMarqueeTextView) findViewById(R.id.scroll_title);
		tv.setText("" + message.trim());

		// Pre-fills the first phone field with whatever the static holds now; the thread started
		// below replaces the static with the account name afterwards.
		String phone_Number = Exercise_Url.PHONE_NUMBER;
		// Both people use the same inner layout ids, so the outer container (self_define_part or
		// friend_define_part) decides whose field is found.
		user_1_name = (EditText) findViewById(R.id.self_define_part)
				.findViewById(R.id.yaoqing_2_part).findViewById(R.id.input);

		user_1_phonenumber = (EditText) findViewById(R.id.self_define_part)
				.findViewById(R.id.yaoqing_1_part).findViewById(R.id.input);
		user_1_phonenumber.setText(phone_Number);
		user_1_radioGroup = (RadioGroup) findViewById(R.id.self_define_part)
				.findViewById(R.id.group_part).findViewById(R.id.group);

		user_1_radioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 第二个用户的性别总是与第一个相反
						switch (checkedId) {
						// sex_2 is set before the second group is changed, so the second group's
						// listener, fired by setChecked, already sees the new value and keeps the
						// same button.
						case R.id.nan:
							sex_1 = 0;
							sex_2 = 1;
							((RadioButton) user_2_radioGroup
									.findViewById(R.id.nv)).setChecked(true);
							break;

						// Covers "nv" and any other id, giving sex_1 = 1 and sex_2 = 0.
						default:
							sex_1 = 1;
							sex_2 = 0;
							((RadioButton) user_2_radioGroup
									.findViewById(R.id.nan)).setChecked(true);
							break;
						}

					}
				});

		/**
		 * 第二个填写用户信息
		 */
		user_2_name = (EditText) findViewById(R.id.friend_define_part)
				.findViewById(R.id.yaoqing_2_part).findViewById(R.id.input);

		user_2_phonenumber = (EditText) findViewById(R.id.friend_define_part)
				.findViewById(R.id.yaoqing_1_part).findViewById(R.id.input);

		user_2_radioGroup = (RadioGroup) findViewById(R.id.friend_define_part)
				.findViewById(R.id.group_part).findViewById(R.id.group);

		// Any tap on the second group is undone by re-checking the button that matches sex_2;
		// checking a button that is already checked fires no further callback, so this does not
		// loop.
		user_2_radioGroup
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 第二个用户的性别由第一个用户决定，不能单独更改
						if (sex_2 == 0) {
							((RadioButton) user_2_radioGroup
									.findViewById(R.id.nan)).setChecked(true);
						} else if (sex_2 == 1) {
							((RadioButton) user_2_radioGroup
									.findViewById(R.id.nv)).setChecked(true);
						}
					}
				});

		submit_Button = (Button) findViewById(R.id.submit);
		submit_Button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				subAction();
			}
		});
		// The account name must be stored before getStoreData, because the preferences file name
		// is built from it on the first getValue call and then cached.
		new Thread() {
			public void run() {

				if (Exercise_Url.PHONE_NUMBER != null
						&& Exercise_Url.PHONE_NUMBER.length() < 11) {
				}
				CityAccount account = AuthenticationUtil
						.getAccountData(ExerciseActivity.this);
				Exercise_Url.PHONE_NUMBER = account.getAccountName();
				getStoreData();
				// The saved values are applied to views only inside this posted runnable, on the
				// main thread.
				handle.post(new Runnable() {

					@Override
					public void run() {
						// Saved data counts as present only when all three of the user's own keys
						// exist; saveMessage writes all six keys together.
						if (user_1_phone_number_str != null
								&& user_1_name_str != null
								&& user_1_sex_str != null) {
							user_1_name.setText(user_1_name_str);
							user_1_phonenumber.setText(user_1_phone_number_str);
							user_2_phonenumber.setText(user_2_phone_number_str);
							if (user_2_name_str != null) {
								user_2_name.setText(user_2_name_str);
							}
							if (user_2_phone_number_str != null) {
								user_2_phonenumber
										.setText(user_2_phone_number_str);
							}
							// Leaves the form in the same locked state as a successful submission.
							submit_Button.setText("查询申请状态");
							setEnable(false);

							((RadioButton) user_1_radioGroup
									.findViewById(R.id.nan)).setEnabled(false);
							((RadioButton) user_1_radioGroup
									.findViewById(R.id.nv)).setEnabled(false);
							// "0" is the value saved for "nan", matching sex_1.
							if (user_1_sex_str.equals("0")) {

								((RadioButton) user_1_radioGroup
										.findViewById(R.id.nan)).setChecked(true);
								((RadioButton) user_2_radioGroup
										.findViewById(R.id.nv)).setChecked(true);
							} else {
								((RadioButton) user_1_radioGroup
										.findViewById(R.id.nv)).setChecked(true);
								((RadioButton) user_2_radioGroup
										.findViewById(R.id.nan)).setChecked(true);
							}

						}

					}
				});

			}

			;
		}.start();

	}

	/**
	 * Checks the fields in order and stops at the first failure with a toast; on success it builds
	 * "phone1;name1;sex1;phone2;name2;sex2", e.g. names A and B with sex_1 = 0 give
	 * "<phone1>;A;0;<phone2>;B;1".
	 */
	private void subAction() {

		StringBuffer buf = new StringBuffer();
		String tempStr = user_1_phonenumber.getEditableText().toString();
		// The user's number is checked only for a length of exactly 11 characters, not for its
		// content.
		if (tempStr != null && !"".equals(tempStr) && tempStr.length() == 11) {
			buf.append(tempStr);
		} else {
			showErrorMessage("您的手机号码无效！");
			return;
		}

		tempStr = user_1_name.getEditableText().toString();
		if (tempStr != null && !"".equals(tempStr)) {
			buf.append(";" + tempStr);
		} else {
			showErrorMessage("请输入用户名！");
			return;
		}
		buf.append(";" + sex_1);
		tempStr = user_2_phonenumber.getEditableText().toString();
		// The friend's number goes through FunctionUtil.isMobileNumber; when that fails, a
		// non-empty entry and an empty entry get different messages.
		if (FunctionUtil.isMobileNumber(tempStr)) {
			buf.append(";" + tempStr);
		} else if (tempStr != null && !"".equals(tempStr)) {
			showErrorMessage("您输入的手机号码不正确！");
			return;
		} else {
			showErrorMessage("手机号不能为空！");
			return;
		}
		tempStr = user_2_name.getEditableText().toString();
		if (tempStr != null && !"".equals(tempStr)) {
			buf.append(";" + tempStr);
		} else {
			showErrorMessage("用户名不能为空！");
			return;
		}
		buf.append(";" + sex_2);
		// A final copy is needed so the anonymous thread can capture it.
		final String str_mes = buf.toString();
		buf.delete(0, buf.length());

		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();

				// Sends the stored account name, not the typed first number; string concatenation
				// turns a null static into "null".
				params.add(new BasicNameValuePair("mobilenum",
						"" + Exercise_Url.PHONE_NUMBER));

				params.add(new BasicNameValuePair("valentines", str_mes));

				// Builds the request for the "activity.movie.ticket.apply" command at
				// Exercise_Url.url.
				HttpPost httpPost = Command.getHttpPost(Exercise_Url.url,
						"activity.movie.ticket.apply", params);
				String result = NetworkUtilities.doHttpPost(httpPost);
				Log.e("inf:", "" + result);
				// An empty or blank response gets the same busy message as a parse error.
				if (result != null && !"".equals(result.trim())) {
					ActivityInfoResultJson activityInfoResultJson = new ActivityInfoResultJson();
					try {
						// This local final is what the success runnable captures.
						final ActivityInfoResult tempActivityInfoResult = activityInfoResultJson
								.getJsonObject(result);
						if (tempActivityInfoResult != null) {
							// Code "0" means success; any other code shows the server's message,
							// and a null parse result shows nothing.
							if (tempActivityInfoResult.getCode().equals("0")) {

								// The values saved here are read from the fields when the runnable
								// runs, not taken from str_mes.
								handle.post(new Runnable() {
									public void run() {
										setEnable(false);
										submit_Button.setText("查询申请状态");
										new AlertDialog.Builder(
												ExerciseActivity.this)
												.setTitle("提示")
												.setIcon(
														android.R.drawable.btn_star)
												.setMessage(
														"" + tempActivityInfoResult.getMessage())
												.setPositiveButton("确定", null)
												.show();

										// 保存数据信息
										saveMessage(
												user_1_name.getEditableText()
														.toString(),
												user_1_phonenumber
														.getEditableText()
														.toString(),
												"" + sex_1,
												user_2_name.getEditableText()
														.toString(),
												user_2_phonenumber
														.getEditableText()
														.toString(), "" + sex_2);
									}
								});

							} else {
								showErrorMessage(""
										+ tempActivityInfoResult.getMessage());
							}
						}
					} catch (JSONException e) {
						showErrorMessage("网络或服务器繁忙，请您稍后再试。");
					}

				} else {
					showErrorMessage("网络或服务器繁忙，请您稍后再试。");
				}
			}
		}.start();

	}

	/**
	 * Turns the input fields on or off; the first group's radio buttons are disabled one by one in
	 * onCreate instead.
	 */
	private void setEnable(boolean isEnable) {
		user_1_name.setEnabled(isEnable);
		user_1_name.setFocusable(isEnable);
		user_1_radioGroup.setEnabled(isEnable);
		user_2_name.setEnabled(isEnable);
		user_2_name.setFocusable(isEnable);
		user_2_radioGroup.setEnabled(isEnable);
		user_2_phonenumber.setFocusable(isEnable);
		user_2_phonenumber.setEnabled(isEnable);
	}

	/**
	 * Each value is null when no earlier submission was saved for the current account number.
	 */
	private void getStoreData() {
		user_1_name_str = getValue("user_1_name");
		user_1_phone_number_str = getValue("user_1_phone_number");
		user_1_sex_str = getValue("user_1_sex");
		user_2_name_str = getValue("user_2_name");
		user_2_phone_number_str = getValue("user_2_phone_number");
		user_2_sex_str = getValue("user_2_sex");

	}

	/**
	 * Writes the six keys one by one, each with its own commit.
	 */
	private void saveMessage(String user_1_name, String user_1_phone_number,
			String user_1_sex, String user_2_name, String user_2_phone_number,
			String user_2_sex) {
		saveMessage("user_1_name", user_1_name);
		saveMessage("user_1_phone_number", user_1_phone_number);
		saveMessage("user_1_sex", user_1_sex);
		saveMessage("user_2_name", user_2_name);
		saveMessage("user_2_phone_number", user_2_phone_number);
		saveMessage("user_2_sex", user_2_sex);
	}

	/**
	 * The preferences file name is fixed from PHONE_NUMBER at the first call of this method or
	 * getValue; later changes to the static do not switch files. commit writes synchronously.
	 */
	public void saveMessage(String key, String message) {
		if (preference == null) {
			preference = getSharedPreferences("activity_qixi_" + Exercise_Url.PHONE_NUMBER,
					Activity.MODE_PRIVATE);
		}
		Editor edit = preference.edit();
		edit.putString(key, message);
		edit.commit();
	}

	/**
	 * Returns null for a key never saved.
	 */
	public String getValue(String key) {
		if (preference == null) {
			preference = getSharedPreferences("activity_qixi_" + Exercise_Url.PHONE_NUMBER,
					Activity.MODE_PRIVATE);
		}
		return preference.getString(key, null);
	}

	/**
	 * Safe to call from any thread because the toast is posted to handle.
	 */
	private void showErrorMessage(final String message) {
		handle.post(new Runnable() {
			public void run() {
				Toast.makeText(ExerciseActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * 头标题样式
	 * 
	 * @param top_head
	 */
	private void setHead(View top_head) {
		// The back button simply finishes this screen.
		final Button btnQuit = (Button) top_head.findViewById(R.id.btnQuit);
		btnQuit.setText("返回");
		btnQuit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		AlwaysMarqueeTextView tv = (AlwaysMarqueeTextView) top_head
				.findViewById(R.id.title_name);
		tv.setText("填写信息");

		// Opens an SMS composer with message as its body; any exception, such as no app handling
		// "smsto:", is ignored.
		Button share_bt = (Button) top_head.findViewById(R.id.share);
		share_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Uri smsUri = Uri.parse("smsto:");
					Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
					it.putExtra("sms_body", "" + message);
					startActivity(it);
				} catch (Exception e) {

				}
			}
		});

	}

}
