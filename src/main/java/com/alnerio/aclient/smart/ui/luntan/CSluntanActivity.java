/*
 * Shows one of four fixed forum pages in a WebView, starting with the first, with back and forward
 * arrows, a load-progress readout and a checkbox that opens a popup picker. onCreate sets up the
 * WebView, its two clients and the button listeners. Unchecking the box calls initPopWindow; each
 * popup entry updates the shared url field and calls setPopClick, which highlights the choice and
 * loads it. Dismissing the popup checks the box again, so the next uncheck reopens it. onDestroy
 * clears the WebView cache, empties the cache directory and deletes two WebView databases.
 */
package com.alnerio.aclient.smart.ui.luntan;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CacheManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

import java.io.File;

public class CSluntanActivity extends MActivity {
	
	/**
	 * The four addresses the popup offers; url only ever holds one of these.
	 */
	private final String CS_LUNTAN_YC="http://wap.bbs.cs.js.cn";
	private final String CS_LUNTAN_LJL="http://bbs.wm090.com/wap/";
	private final String CS_LUNTAN_WYYG="http://bbs.cslg.cn/wap/";
	private final String CS_LUNTAN_YSF="http://www.0300000.com/wap/";
	
	/**
	 * The address last chosen, compared in each popup handler so that picking the page already
	 * chosen only dismisses the popup without reloading.
	 */
	private String url;
	private WebView wv;
	private ProgressBar pBar;
	private TextView pText;
	private CheckBox cBox;
	
	/**
	 * Created on the first uncheck and reused after that.
	 */
	private PopupWindow mPop;	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.csluntan);
		wv = (WebView) findViewById(R.id.wv1);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不加载缓存内容
		url = CS_LUNTAN_YC;
		pBar = (ProgressBar) findViewById(R.id.progressBar);
		ImageView goBack = (ImageView) findViewById(R.id.goBackButton);
		ImageView goForward = (ImageView) findViewById(R.id.goForwardButton);
		pText = (TextView) findViewById(R.id.progressText);
		ImageView goHome = (ImageView) findViewById(R.id.goHomeButton);
		cBox = (CheckBox) findViewById(R.id.cblink);
		// Both arrows start hidden; onPageFinished shows each one only when the WebView history
		// allows that direction.
		goBack.setVisibility(View.INVISIBLE);
		goForward.setVisibility(View.INVISIBLE);
		WebViewClient wvc = new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Runs after every load, including back and forward steps, so the arrows always match
			// the current history.
			public void onPageFinished(WebView view, String url) {
				goBack.setVisibility(wv.canGoBack() ? View.VISIBLE
						: View.INVISIBLE);
				goForward.setVisibility(wv.canGoForward() ? View.VISIBLE
						: View.INVISIBLE);
			}

		};

		wv.setWebViewClient(wvc);
		wv.loadUrl(url);
		wv.requestFocus();
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows the load message followed by the percentage, e.g. "…45%"; at 100 the bar
				// and text hide and stay hidden until setPopClick shows them again.
				pText.setText(getResources().getString(R.string.wap_load_msg)
						+ newProgress + "%");
				if (newProgress == 100) {
					pBar.setVisibility(View.GONE);
					pText.setVisibility(View.GONE);
				}
			}
		});
		goBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.canGoBack()) {
					wv.goBack();
				}
			}
		});
		goForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wv.canGoForward()) {
					wv.goForward();
				}
			}
		});
		goHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity leads to onDestroy, which wipes the cached browsing data.
				finish();
			}
		});
		cBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {				
				// Only unchecking opens the popup; the dismiss listener checks the box again,
				// which calls this with true and does nothing.
				if(!isChecked){
					initPopWindow();
				}
			}
		});

	}
	
	private void initPopWindow() {
		if(mPop==null){
			final View popView=LayoutInflater.from(this).inflate(R.layout.cspopview, null);
			popView.findViewById(R.id.tv1).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(!url.equals(CS_LUNTAN_YC)){
						url=CS_LUNTAN_YC;
						setPopClick(popView,(TextView)popView.findViewById(R.id.tv1),url);
					}
					mPop.dismiss();
				}
			});
			popView.findViewById(R.id.tv2).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					if(!url.equals(CS_LUNTAN_LJL)){
						url=CS_LUNTAN_LJL;
						setPopClick(popView,(TextView)popView.findViewById(R.id.tv2),url);
					}
					mPop.dismiss();
				}
			});
			popView.findViewById(R.id.tv3).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
                   if(!url.equals(CS_LUNTAN_WYYG)){
                	   url=CS_LUNTAN_WYYG;
                	   setPopClick(popView,(TextView)popView.findViewById(R.id.tv3),url);
					}
                   mPop.dismiss();
				}
			});
			popView.findViewById(R.id.tv4).setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
                   if(!url.equals(CS_LUNTAN_YSF)){
                	url=CS_LUNTAN_YSF;
                	setPopClick(popView,(TextView)popView.findViewById(R.id.tv4),url);
					}
                   mPop.dismiss();
				}
			});		
			 // -2 is WRAP_CONTENT for both sizes; focusable true lets the popup take touches, and
			 // the background drawable lets outside taps dismiss it.
			 mPop=new PopupWindow(popView,-2,-2,true);
			 mPop.setBackgroundDrawable(new BitmapDrawable());
			 mPop.setOnDismissListener(new OnDismissListener() {				
				@Override
				public void onDismiss() {
					cBox.setChecked(true);
				}
			});		
		}
		// 40 dp in pixels, truncated, e.g. density 1.5 gives 60; used as the offset from the
		// bottom so the popup sits above the bottom-right corner.
		int margin=(int) (40*getResources().getDisplayMetrics().density);
		mPop.showAtLocation(wv, Gravity.BOTTOM|Gravity.RIGHT,0,margin);		
	}
	
	/**
	 * Resets all four entries to the normal color, greys the chosen one, loads url2 and shows the
	 * progress views again for the new load.
	 */
	private void setPopClick(View popView,TextView tv,String url2) {
		((TextView)popView.findViewById(R.id.tv1)).setTextColor(0xff003e3e);
		((TextView)popView.findViewById(R.id.tv2)).setTextColor(0xff003e3e);
		((TextView)popView.findViewById(R.id.tv3)).setTextColor(0xff003e3e);
		((TextView)popView.findViewById(R.id.tv4)).setTextColor(0xff003e3e);
		tv.setTextColor(0xff888888);
		wv.loadUrl(url2);
	    pBar.setVisibility(View.VISIBLE);
	    pText.setVisibility(View.VISIBLE);	
	}

	/**
	 * Deletes everything under dir depth first: the recursive call empties a subdirectory before
	 * child.delete() removes it, since a non-empty directory cannot be deleted. Null or
	 * non-directory input is skipped, and any exception ends the loop and is only printed.
	 */
	private int clearCacheFolder(File dir, long numDays) {
	    int deletedFiles = 0;
	        if (dir!= null && dir.isDirectory()) {
	            try {
	               for (File child:dir.listFiles()) 
	               {

	                 if (child.isDirectory()) 
	                 {
	                   clearCacheFolder(child, numDays);
	                 }
	                 child.delete();
	               }
	             }
	             catch(Exception e) {
	               e.printStackTrace();
	             }
	        }
	        return deletedFiles;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing true also removes the cache files on disk, not only the in-memory cache.
		wv.clearCache(true);//清除缓存数据和文件
		File file = CacheManager.getCacheFileBaseDir();
		clearCacheFolder(file, 100L);
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}



}
