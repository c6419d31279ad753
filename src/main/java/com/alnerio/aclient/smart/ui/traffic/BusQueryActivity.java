/*
 * Shows the page named in the launching intent in an in-app WebView with JavaScript on. Link
 * clicks stay inside the view, and Back steps through the page history before leaving.
 */
package com.alnerio.aclient.smart.ui.traffic;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.main.MActivity;

/**
 * 交通的网页子模块：在应用内的 WebView 中打开 param_wap_url
 */
public class BusQueryActivity extends MActivity {

	private WebView wvBus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_bus);
		wvBus = (WebView) findViewById(R.id.wvbus);
		wvBus.getSettings().setJavaScriptEnabled(true);
		wvBus.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this view and returning true keeps navigation inside the app
				// instead of handing it to a browser.
				view.loadUrl(url);
				return true;
			}
		});
		wvBus.loadUrl(getIntent().getStringExtra(Constants.PARAM_WAP_URL));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one; only on the first page does it close
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && wvBus.canGoBack()) {
			wvBus.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
