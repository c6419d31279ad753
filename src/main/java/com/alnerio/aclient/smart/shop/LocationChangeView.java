/*
 * Builds a map screen from the mapview layout: a WebView shows the local map.html asset, with
 * buttons to recentre, zoom, submit and go back. setData must be called first. It records the
 * shop, its coordinates, the city name and the ViewFlipper child to show after submitting, then
 * loads the page, and the page-finished handler places a marker at those coordinates. Page script
 * can reach this object as Jsi, and setNewLocation stores new coordinates in mlng and mlat. Submit
 * sends the current coordinates for the shop through ShopMgr.getFeedback on a worker thread and
 * reports the result on the main thread through mHandler.
 */
package com.alnerio.aclient.smart.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.WirelessApp;

import java.util.Locale;

public class LocationChangeView {
    private WebView wv;  
    String cityname = "苏州";
    private Button btnsubmit;
    private ImageButton btnreset;
    private Button btnback;
    private Button btnbig;
    private Button btnsmall;
    
    View mView;
    /**
     * Bound to the looper of the thread that constructs the view, and used to move every UI update
     * from worker threads onto that thread.
     */
    private Handler mHandler = new Handler();
    private TextView tvAddr; 
    
    /**
     * Coordinates are kept as text, with "0" until setData or setNewLocation supplies real values.
     * Both are parsed as doubles when the page finishes loading.
     */
    String mlng = "0";
    String mlat = "0";
    
    int index;  //提交成功后要显示的子视图序号
    ViewFlipper vfl ;  //父容器
    BusinessShopInfo inf_BusinessShopInfo;  //当前的商户信息
    
    @SuppressLint("SetJavaScriptEnabled")
	public LocationChangeView(Context ctx)
    {
    	mView = (LinearLayout)View.inflate(ctx, R.layout.mapview, null);
    	
        wv = (WebView)mView.findViewById(R.id.bmapView);
        tvAddr = (TextView)mView.findViewById(R.id.tvaddr);
        btnsubmit = (Button)mView.findViewById(R.id.btnsubmit);
        btnreset = (ImageButton)mView.findViewById(R.id.btnreset);
        btnback = (Button)mView.findViewById(R.id.left_buttonback);
        btnbig = (Button)mView.findViewById(R.id.btnbig);
        btnsmall = (Button)mView.findViewById(R.id.btnsmall);
        
        
        wv.getSettings().setJavaScriptEnabled(true); 
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebChromeClient(new WebChromeClient());
        
        // Page script reaches this object under the name Jsi.
        wv.addJavascriptInterface(this, "Jsi");
        
        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Every navigation is loaded inside this WebView and returns true, so no other app
            	// takes over.
            	view.loadUrl(url);
            	return true;

            }
			
			public void onPageFinished(WebView view, String url) { 

				// Runs after each page load. escapeJsString keeps the city name inside the
				// single-quoted literal, so with the default values the call is
				// addNewMarker(0.0,0.0,'苏州').
				view.loadUrl("javascript:addNewMarker("+Double.parseDouble(mlng)+","+Double.parseDouble(mlat)+",'"+escapeJsString(cityname)+"')");
				super.onPageFinished(view, url);
			}
        });
        btnsubmit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Submitting does nothing until setData has supplied a shop.
				if (inf_BusinessShopInfo!=null)
				{
					new Thread(){
						public void run() {
	            			try{
	            				// Only the shop id, latitude and longitude are sent; every other
	            				// field is passed as empty text.
	            				final ShopInfoResult sret = ShopMgr.getFeedback(inf_BusinessShopInfo.getId(),"", "", "", "", "", mlat, mlng, "", "", "", "", "");
			            		// A result code of "0" counts as success: the flipper switches to
			            		// the child given in setData, and a toast shows the coordinates
			            		// that were sent.
			            		if (sret.getCode().equals("0"))
			            		{
			            			mHandler.post(new Runnable(){
										@Override
										public void run() {
											vfl.setDisplayedChild(index);
											WirelessApp.getInstance().showToast("提交成功，经度:"+mlng+" 纬度:"+mlat);
										}
									});
			            		}
			            		else
			            		{
			            			mHandler.post(new Runnable(){
										@Override
										public void run() {
											WirelessApp.getInstance().showToast(sret.getMessage());
										}
									});
			            		}
	            			}catch(Exception ex){
	            				mHandler.post(new Runnable(){
									@Override
									public void run() {
										WirelessApp.getInstance().showToast("提交失败");
									}
								});
	            				
	            			}
						};
					}.start();
				}
			}
		});
        btnreset.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// These buttons only call functions defined by the page script.
				wv.loadUrl("javascript:moveCenterMarker()"); 
			}
		});
        btnbig.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				wv.loadUrl("javascript:zoombig()"); 
			}
		});
		btnsmall.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				wv.loadUrl("javascript:zoomsmall()"); 
			}
		});
    }
    
    public void setData(ViewFlipper vf,int childIndex,BusinessShopInfo bInfo,String cname)
    {
    	cityname = cname;
    	vfl = vf;
    	index = childIndex;
    	mlng = bInfo.getLongitude();
    	mlat = bInfo.getLatitude();
    	inf_BusinessShopInfo = bInfo;
    	// Missing coordinates fall back to "0", so the later parse in onPageFinished does not fail
    	// on empty text.
    	if (TextUtils.isEmpty(mlng) || TextUtils.isEmpty(mlat))
    	{
    		mlng = "0";
    		mlat = "0";
    	}
    	wv.loadUrl("file:///android_asset/map.html"); 
    }
    
    private static String escapeJsString(String value)
    {
    	// A null city name becomes the text null. Each letter or digit, Chinese characters
    	// included, is kept, and every other character becomes a backslash, the letter u and four
    	// hex digits of its char code, so an apostrophe ends up as backslash u0027.
    	String s = String.valueOf(value);
    	StringBuilder sb = new StringBuilder(s.length());
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		if (Character.isLetterOrDigit(c))
    			sb.append(c);
    		else
    			sb.append(String.format(Locale.US, "\\u%04x", (int) c));
    	}
    	return sb.toString();
    }
    
    public void setOnBtnBack(OnClickListener l)
    {
    	btnback.setOnClickListener(l);
    }
    public View getView()
    {
    	return mView;
    }

    public void setNewLocation(final double lng,final double lat)
    {
    	// The fields change at once on the calling thread; only the label update is posted to the
    	// main thread.
    	mlng = String.valueOf(lng);
    	mlat = String.valueOf(lat);
    	mHandler.post(new Runnable(){
			@Override
			public void run() {
				tvAddr.setText("经度："+lng+" , 纬度："+lat);
			}
		});
    }
}
