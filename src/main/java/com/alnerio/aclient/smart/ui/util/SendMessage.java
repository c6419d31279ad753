/*
 * Sends SMS text, either directly through SmsManager or by opening the system messaging app with
 * the number and text filled in.
 */
package com.alnerio.aclient.smart.ui.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.List;

/*
 * 短信发送
 * */
public class SendMessage {
	private Context context;

	public SendMessage(Context context) {
		this.context = context;
	}

	public void sendMessage(String content, String phone_number) {
		SmsManager sm = SmsManager.getDefault();
		// Long text is split into parts, each sent as its own message with no sent or delivery
		// notification.
		List<String> contents = sm.divideMessage(content);
		for (String text : contents) {
			sm.sendTextMessage(phone_number.trim(), null, text, null, null);
		}
	}
	

	public void sendSystemMessage(String content, String phone_number) {
		Uri smsToUri = Uri.parse("smsto:" + phone_number.trim());
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body", content + "");
		context.startActivity(mIntent);
	}
}
