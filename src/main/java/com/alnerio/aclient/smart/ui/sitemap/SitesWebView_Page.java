/*
 * Hosts the in-app browser page: a web panel, a progress bar with a percentage label, and back,
 * forward and home buttons. Each openUrl call replaces the WebView with a new one, stores isReLoad
 * and clears currentBitmap. For loads with isReLoad 0, the first finished page is captured into
 * currentBitmap. The home button clears the WebView's cache, history, form data and cache files.
 * It then hands the snapshot to the SitesHome_Page given through setSitesHome_Page and asks
 * rootContext for screen 0.
 */
package com.alnerio.aclient.smart.ui.sitemap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;

import java.io.File;

public class SitesWebView_Page {

	/**
	 * 用来加载网页的view
	 */
	private WebView webView;

	/**
	 * 加载是等待的view
	 */
	private ProgressBar pBar;

	/**
	 * 加载的百分比文本
	 */
	private TextView pText;

	/**
	 * 后退按钮
	 */
	private View goBack;

	/**
	 * 前进按钮
	 */
	private View goForward;
	/**
	 * 首页按钮
	 */
	private View goHome;

	/**
	 * 根面板
	 */
	private LinearLayout currentView;

	private LinearLayout webPanel;

	/**
	 * 根布局的引用
	 */
	private Url_Tool_bar rootContext;

	/**
	 * 生产者
	 */
	private LayoutInflater mInflater;

	private SitesHome_Page sitesHome_Page;

	private Bitmap currentBitmap;

	/**
	 * Stays true during a load until the first capture. Pages visited later in the same WebView
	 * therefore do not replace the snapshot.
	 */
	private boolean isFirst = true;

	/**
	 * A value of 0 means the page is captured and handed to the home page. Any other value skips
	 * both steps.
	 */
	int isReLoad = 0;

	public SitesWebView_Page(Url_Tool_bar rootContext,
			LayoutInflater mInflater, LinearLayout currentView) {
		this.mInflater = mInflater;
		this.rootContext = rootContext;
		this.currentView = currentView;
		addView(this.currentView);
	}

	public void setSitesHome_Page(SitesHome_Page sitesHome_Page) {
		this.sitesHome_Page = sitesHome_Page;
	}

	private void addView(LinearLayout view) {
		View home_layout_view = mInflater
				.inflate(R.layout.sites_webview, null);
		view.addView(home_layout_view);

		webPanel = (LinearLayout) home_layout_view
				.findViewById(R.id.web_panel);

		pBar = (ProgressBar) home_layout_view.findViewById(R.id.progressBar);

		pText = (TextView) home_layout_view.findViewById(R.id.progressText);
		goBack = (ImageView) home_layout_view.findViewById(R.id.goBackButton);
		goForward = (ImageView) home_layout_view
				.findViewById(R.id.goForwardButton);
		// These buttons stay hidden until a finished page has history in that direction.
		goBack.setVisibility(View.INVISIBLE);
		goForward.setVisibility(View.INVISIBLE);

		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		goForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});

		goHome = (ImageView) home_layout_view.findViewById(R.id.goHomeButton);
		goHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if(webView != null){
			    	webView.clearCache(true);
			    	webView.clearHistory();
			    	webView.clearFormData();
			    	// Deletes everything under the WebView cache base directory, including
			    	// subdirectories. The day count is passed along but not compared with
			    	// anything.
			    	File file = CacheManager.getCacheFileBaseDir();
			    	clearCacheFolder(file, 100);
			    	onDestroy();
				    // If no page has finished yet, the page is captured now. getPic may still
				    // return null, and showCurrentNetImage then shows the default image.
				    if (sitesHome_Page != null && isReLoad == 0) {
					     if(currentBitmap == null ){
						    sitesHome_Page.showCurrentNetImage(getPic());
					     }else{
					    	sitesHome_Page.showCurrentNetImage(currentBitmap);
					     }
				    }
			    }
				// The screen switch happens even when no WebView has been created yet.
				rootContext.screenTo(0);
			}
		});

	}

	public void openUrl(String url, int isReLoad) {
		// A new WebView carries no back or forward history from the previous site.
		getNewWebView();
		isFirst = true;
		this.isReLoad = isReLoad;
		currentBitmap = null;
		webView.loadUrl(url);
	}

	private void getNewWebView() {
		webPanel.removeAllViews();
		webView = new WebView(rootContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(layoutParams);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);// 内置缩放控件
		// With LOAD_NO_CACHE, pages are always fetched from the network rather than from the
		// cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebViewClient webViewc = new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Captures only the first finished page of a load with isReLoad 0, and only if
				// nothing has been captured yet.
				if (isReLoad == 0 && isFirst && currentBitmap == null) {
					isFirst = false;
					currentBitmap = getPic();
				}
				showWaitPanel(false);
				goBack
						.setVisibility(webView.canGoBack() ? View.VISIBLE
								: View.INVISIBLE);
				goForward.setVisibility(webView.canGoForward() ? View.VISIBLE
						: View.INVISIBLE);
			}
		};
		webView.setWebViewClient(webViewc);
		webView.requestFocus();

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				pText.setText("数据加载:" + newProgress + "%");
				// Hides the wait panel at 95% instead of waiting for onPageFinished.
				if (newProgress >= 95) {
					showWaitPanel(false);
				}
			}
		});
		showWaitPanel(true);
		goBack.setVisibility(View.INVISIBLE);
		goForward.setVisibility(View.INVISIBLE);

		webPanel.addView(webView);
	}

	private void showWaitPanel(boolean is_show) {
		if (is_show) {
			pBar.setVisibility(View.VISIBLE);
			pText.setVisibility(View.VISIBLE);
		} else {
			pBar.setVisibility(View.GONE);
			pText.setVisibility(View.GONE);
		}
	}
	  private int clearCacheFolder(File dir,long numDays) {
	        int deletedFiles = 0;
	        if (dir!= null && dir.isDirectory()) {
	          
	                try {
	                    // Empties each subdirectory before deleting it, because File.delete cannot
	                    // remove a non-empty directory. If listFiles returns null, the exception
	                    // is caught below.
	                    for (File child:dir.listFiles()) {
	                        if (child.isDirectory()) {
	                        	clearCacheFolder(child, numDays);
	                        }
	                        child.delete();
	                    }
	                } catch(Exception e) {
	                    e.printStackTrace();
	                } 
	        }
	        return deletedFiles;
	    }
	  
	  public void onDestroy() {
		    
	        File file = CacheManager.getCacheFileBaseDir();
	        // Only top-level entries are deleted here. When called from the home button,
	        // clearCacheFolder has already emptied the subdirectories, so the base directory
	        // itself can then be removed.
	        if (file != null && file.exists() && file.isDirectory()) {
	            for (File item : file.listFiles()) {
	                item.delete();
	            }
	            file.delete();
	        }
	        
	        rootContext.deleteDatabase("webview.db");
	        rootContext.deleteDatabase("webviewCache.db");
	    }

	private Bitmap getPic() {
		Bitmap bmp = null;
		if (webView != null) {
			Picture newPicture = webView.capturePicture();
			int with = newPicture.getWidth();
			if(with > 0)
			{
				// The snapshot is a square, page width by page width. A taller page is cut off at
				// that height, and a shorter one leaves the rest blank. RGB_565 uses 2 bytes per
				// pixel with no alpha, so a width of 480 gives 480 × 480 × 2 = 460,800 bytes.
				bmp = Bitmap.createBitmap(with, with, Bitmap.Config.RGB_565);
				Canvas c = new Canvas(bmp);
				newPicture.draw(c);
			}
			
		}
		return bmp;
	}

}
