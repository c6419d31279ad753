/*
 * Screen that sends the first text field as a referrer, together with a phone number, to the
 * server, and also opens a market screen and a promotion dialog. The submit button validates both
 * fields, then submitAdvises runs sendTJRResponse on an AsyncTask while a spinner shows, and
 * reports the outcome in a toast. The promotion button goes through getStream, which builds the
 * dialog text and requires a number before showFlowelyDialog asks for confirmation.
 */
package com.alnerio.aclient.smart.ui.exercise;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.exercise.bin.ActivityInfo;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.ui.market.MarketActivity;
import com.alnerio.aclient.smart.ui.util.SendMessage;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class SaleHandleActivity extends MActivity {
	private EditText etAdvises;
	private EditText etlx;
	private Button   btnMarket;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.salehandle);
		etAdvises = (EditText)findViewById(R.id.etadvises);
		etlx = (EditText)findViewById(R.id.etadvises_lx);
		btnMarket = (Button)findViewById(R.id.btngetbb);
		
		// When the app already knows the device number, it is filled in and the field is locked,
		// so a different number cannot be submitted.
		final String phone_Number = WirelessApp.getInstance().getMobileNumber();
		if (!TextUtils.isEmpty(phone_Number)) {
			etlx.setText(phone_Number);
			etlx.setEnabled(false);
		}

		findViewById(R.id.btnsubmit).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String advises = etAdvises.getText().toString();
						String clx = etlx.getText().toString();

						// Emptiness is checked on the raw text; only the submitted values are
						// trimmed.
						if (TextUtils.isEmpty(advises)) {
							showToast("请输入您的工号");
						} else if (TextUtils.isEmpty(clx)) {
							showToast("请输入本机号码");
						} else {
							submitAdvises(advises.trim(), clx.trim());
						}
					}
				});
		findViewById(R.id.btnadviseback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		btnMarket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SaleHandleActivity.this,
						MarketActivity.class);
				// Flag that tells MarketActivity it was opened from this screen.
				it.putExtra("FROM_SALEHANDLE", true);
				startActivity(it);
				
			}
		});
		
		findViewById(R.id.btngetll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getStream();
			}
		});
		
	}
	
	private void getStream() {
		// Uses the description of activity "1000" when ExerciseMain returns it, otherwise the
		// fixed fallback text.
		ActivityInfo amsg = ExerciseMain.getActivity("1000");
		String msg = "苏州电信天翼3G用户免费领100M流量活动";
		if (amsg != null) {
			msg = amsg.getDesc();
		}

		String phnum = etlx.getText().toString();
		if (TextUtils.isEmpty(phnum)) {
			showToast("请输入要申请的号码");
		} else {
			showFlowelyDialog(msg, phnum);
		}
	}
	
	private void showFlowelyDialog(String message, final String mobileNumber) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				message + "\n\n" + "您申请的手机号码：\n" + "   " + mobileNumber)
				.setTitle("温馨提醒！").setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// getStream only opens this dialog with a non-empty number; the
								// SendMessage call passes two fixed strings, not that number.
								if (mobileNumber != null
										&& !"".equals(mobileNumber)) {
									new SendMessage(SaleHandleActivity.this)
											.sendMessage("llzssz", "10001");
									Toast
											.makeText(
													SaleHandleActivity.this,
													"申请已受理，详见短信通知！",
													Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(SaleHandleActivity.this,
											"没有获取你的手机号码，暂时不能参加此活动！",
											Toast.LENGTH_LONG).show();
								}
								dialog.dismiss();
							}
						}).setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	private String  submitAdvises(String postdata,String clx) {
		final ProgressDialog pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.submit));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		new AsyncTask<String, Void, ResponseMsg>() {
			protected void onPostExecute(ResponseMsg result) {
				// If the spinner was dismissed before the response arrived, the result is dropped
				// and no toast appears.
				if (pDialog.isShowing()) {
					pDialog.dismiss();
					String msg = "信息已发送，感谢您的支持！" ;
					// Null means the request threw; a non-zero code shows the server's own
					// message, and code 0 keeps the success text.
					if(result == null)
					{
						msg = "信息发送失败，请稍后重试！";
					}
					else if(result.getCode()!=0 )
					{
						msg =  result.getMessage();
					}
				
					showToast(msg);
				}
			}

			protected void onPreExecute() {
				pDialog.show();
			}

			@Override
			protected ResponseMsg doInBackground(String... arg0) {
				return sendTJRResponse(arg0[0], arg0[1]);
			}
		}.execute(postdata,clx);
		// Always null; the outcome is reported only through the toast in onPostExecute.
		return null;
	}
	
	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Runs on the AsyncTask worker thread, posts the values as referrer and mobilenum under the
	 * "collect.referrer" command, and after logging any exception returns null.
	 */
	private ResponseMsg sendTJRResponse(String salenum, String phnum) {

		ResponseMsg msg = null;

		String ret;

		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("referrer",
					salenum));
			params.add(new BasicNameValuePair("mobilenum",
					phnum));

			HttpPost httpPost = Command.getHttpPost(
					"collect.referrer", params);

			ret = NetworkUtilities.doHttpPost(httpPost);

			msg = ResponseMsg.parse(ret);
		} catch (Exception e) {
			LogUtil.e("WirelessCity", "sendTJRResponse", e);
		}

		return msg;

	}
	
}
