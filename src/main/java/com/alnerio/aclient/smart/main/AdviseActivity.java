/*
 * Feedback screen that pre-fills the contact field with the app's stored mobile number, checks the
 * user's input on submit, and posts the advice in the background. Input equal to a key derived
 * from the app version toggles Constants.DEBUG_MODE instead of sending anything. The AsyncTask
 * shows a spinner dialog, calls sendResponse off the UI thread, then reports the server's reply in
 * a toast. On success it clears the field and closes the screen.
 */
package com.alnerio.aclient.smart.main;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class AdviseActivity extends MActivity {
    
    private EditText etAdvises;
    private EditText etlx;
    
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.advise);
        
        etAdvises = (EditText) findViewById(R.id.etadvises);
        etlx = (EditText) findViewById(R.id.etadvises_lx);
        // getMobileNumber can return an empty string, in which case the contact field is left for
        // the user to fill.
        String phone_Number = WirelessApp.getInstance().getMobileNumber();
        if(!TextUtils.isEmpty(phone_Number)){
        	etlx.setText(phone_Number);
        }
        findViewById(R.id.btnsubmit).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The length checks below run on the untrimmed text, so leading and trailing
                // spaces count toward the 150-character limit; trimming happens only when
                // submitting.
                String advises = etAdvises.getText().toString();
                String contact = etlx.getText().toString();
                // Checks run in order: empty advice, empty contact, advice over 150 characters,
                // contact over 30 characters, then the debug key. Only the first failing check
                // shows its message.
                if(TextUtils.isEmpty(advises)){
                	showToast(getString(R.string.advise_tips));
                }else if(TextUtils.isEmpty(contact)){
                	showToast("为了方便与您联系，请填写联系方式，谢谢！");
                }else if(advises.length() > 150){
                    showToast("建议长度有点长，请酌情删减，谢谢！");
                }else if(contact.length() > 30){
                    showToast("为了方便联系，请合理填写联系方式，谢谢！");
                }else if(advises.equalsIgnoreCase(getDebugOpenKey())){
                	//触发了开启调试状态信息
                	Constants.DEBUG_MODE  = !Constants.DEBUG_MODE;
                	// The flag flips on each match, so entering the key again turns debug mode
                	// back off. The screen closes without sending anything.
                	showToast(Constants.DEBUG_MODE ?  " Open Debug Mode!":"Close Debug Mode");
                	finish();
                }else{
                	 submitAdvises(advises.trim(),contact);
                }
            }
        });
        
        findViewById(R.id.btnadviseback).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    /**
     * Takes the first 8 characters of the upper-cased MD5 of WirelessApp.versionName, so the key
     * changes with the version. The comparison above ignores case.
     */
    private  String getDebugOpenKey(){
    	String versionName = WirelessApp.versionName;
		String key= FunctionUtil.EncoderByMd5(versionName).toUpperCase().substring(0,8);
		return key;
    }
    
    /**
     * Always returns null; the outcome reaches the user only through onPostExecute on the UI
     * thread.
     */
    private String submitAdvises(String postdata,String contact)  {
		final ProgressDialog pDialog = new ProgressDialog(AdviseActivity.this);
		pDialog.setMessage(getString(R.string.submit));
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        new AsyncTask<String, Void, ResponseMsg>(){
			
			@Override
			protected void onPostExecute(ResponseMsg result) {
				// If the dialog was already dismissed before the reply arrives, nothing is shown
				// and the screen stays open.
				if(pDialog.isShowing()){
					pDialog.dismiss();
					String msg = "Sorry,服务器无响应，请稍候再试";
					// A null result, from a network or parse failure inside sendResponse, keeps
					// the default failure text. Code 0 means success and any other code shows the
					// server's own message.
					if(result != null){
						if(result.getCode() == 0){
							msg = "信息已发送，感谢您的支持！";
							((EditText)AdviseActivity.this.findViewById(R.id.etadvises)).setText("");
							//返回并退出Activity
							AdviseActivity.this.finish();
						}else {
							msg = result.getMessage();
						}
					}
					
					AdviseActivity.this.showToast(msg);
				}
			}
			
			@Override
			protected void onPreExecute() {
				pDialog.show();
			}
			
			@Override
			protected ResponseMsg doInBackground(String... params) {
					// Argument order follows the execute array: advice text first, then contact.
					return sendResponse(params[0], params[1]);
			}
    		
    	}.execute(new String[]{postdata,contact});
    	
    	return null;
    }
    
    private void showToast(String msg){
    	Toast.makeText(AdviseActivity.this, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Posts mobile number, device id, advice and contact to the "collect.customer.response"
     * command. Exceptions in the request or parsing are printed and turned into a null return.
     * When getDeviceID is empty, the id becomes "DEVICE:" plus the mobile number.
     */
    private ResponseMsg sendResponse(String postdata,String contact){
    	try {
			ResponseMsg msg = null;
			try {
				String deviceId = WirelessApp.getInstance().getDeviceID();
				String mobileNumber = WirelessApp.getInstance().getMobileNumber();
				if(TextUtils.isEmpty(deviceId)){
					deviceId = "DEVICE:"+mobileNumber;
				}
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("mobilenum",mobileNumber));
				params.add(new BasicNameValuePair("deviceid",deviceId));
				params.add(new BasicNameValuePair("customresponse",postdata));
				params.add(new BasicNameValuePair("customcontacts",contact));
				HttpPost httpPost = Command.getHttpPost("collect.customer.response", params);
				String ret = NetworkUtilities.doHttpPost(httpPost);
				LogUtil.d("advise", "--sendResponse-"+ret);
				msg = ResponseMsg.parse(ret);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return msg;
		} catch (Throwable e) {
			throw e;
		}
    }
}
