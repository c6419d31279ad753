/*
 * Hosts the medicine screens: it takes two server URLs from the launching intent, stores them in
 * Seting_Url for the page classes, and builds a MedicineHomePage over the home_page view. It then
 * posts one request on its own Handler that downloads the type list from TYPE_URL, parses it with
 * ModeItemJson and passes the items to the home page. The same Handler is handed out through
 * getHandler so MedicineSortPage posts its downloads on it too. The Back key is always routed to
 * the home page instead of closing the activity.
 */
package com.alnerio.aclient.smart.ui.medicine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.medicine.ModeItem;
import com.alnerio.aclient.smart.medicine.ModeItemJson;
import com.alnerio.aclient.smart.util.Network;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONException;

public class MedicineMainActivity extends MActivity{
	private MedicineHomePage medicineHomePage;
    private Handler handler;
    private LayoutInflater mInflater;
    private View home_lauout;
    private Vector<ModeItem> datas;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(this);
        setContentView(R.layout.medicine_main1_layout);
        String typeUrl = getIntent().getStringExtra("param_b");
        String infUrl = getIntent().getStringExtra("param_c");
        // Both URLs must be stored here before any page builds a request URL from Seting_Url.
        Seting_Url.TYPE_URL= typeUrl;
        Seting_Url.INF_URL = infUrl;
        if(typeUrl==null || infUrl == null || "".equals(typeUrl.trim())
                || "".equals(infUrl.trim())){
            // 参数配置错误
            finish();
            Toast.makeText(this, "服务器配置错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        init();
        // Created on the UI thread during onCreate, so runnables posted to it run there;
        // handleMessage ignores messages and the handler is only used for post. It must exist
        // before getTypeData, which posts to it.
        handler = new Handler(){
        	public void handleMessage(Message msg){
        		int what = msg.what;
        	}
        };
        try {
        	getTypeData();
        	
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
    }
    
    public Handler getHandler(){
    	return handler;
    }
    
    
 
    private void init() {
    	home_lauout =  findViewById(R.id.home_page);
    	medicineHomePage = new MedicineHomePage(this, mInflater , home_lauout);
    }
    
	private void getTypeData() throws JSONException {
    	handler.post(new Runnable(){
			public void run(){
				 Network netWork =
	                Network.getNetwork(MedicineMainActivity.this);
				 InputStream tempInputStream = null;
		        try {
		            tempInputStream =
		                netWork.httpGetData(Seting_Url.TYPE_URL);
		            String content = netWork.getContentStr(tempInputStream);
		            // A body of ten characters or fewer counts as a failed fetch and finishes the
		            // activity, whereas a body that parses to no items only shows a toast and
		            // keeps the activity open.
		            if (content != null&&content.length()>10) {
						ModeItemJson tempModeItemJson = new ModeItemJson();
						try {
							datas = tempModeItemJson.readJsonContent(content);
							if(medicineHomePage != null && datas !=null && datas.size()>0){
								medicineHomePage.onPostExecute(datas);
							}else {
								Toast.makeText(MedicineMainActivity.this, "服务器繁忙/网络异常，稍后重试！", Toast.LENGTH_SHORT).show();

							}
						} catch (JSONException e) {
							Toast.makeText(MedicineMainActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();

						}
					}else {
						Toast.makeText(MedicineMainActivity.this, "服务器繁忙/网络异常，稍后重试！", Toast.LENGTH_SHORT).show();
						finish();
					}
		            
		        } catch (IOException e) {
		        	Toast.makeText(MedicineMainActivity.this, "服务器繁忙/网络异常，稍后重试！", Toast.LENGTH_SHORT).show();
		        	finish();
		        }catch (Exception e) {
		        	Toast.makeText(MedicineMainActivity.this, "服务器繁忙/网络异常，稍后重试！", Toast.LENGTH_SHORT).show();
		        	finish();
				}
    		}
    	});
	}

	
	
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Back is always consumed and passed to the home page's blackAction; any other key returns
	 * false, reporting it as not handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandold = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			medicineHomePage.blackAction();
			isHandold = true;
			break;
		}
		return isHandold;
	}

}
