package com.alnerio.aclient.smart.ui.square;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

/**
 * 内置网页：打开param_wap_url，标题先显示param_wap_title，网页加载后换成网页的标题
 */
public class WebActivity extends MActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square_adverts_layout);
		Bundle extras = getIntent().getExtras();
		String url = extras.getString("param_wap_url");
		final TextView titleView = (TextView) findViewById(R.id.wap_title_name);
		titleView.setText(extras.getString("param_wap_title"));
		final View waitView = findViewById(R.id.waiter_progressbar);

		webView = (WebView) findViewById(R.id.webv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				waitView.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleView.setText(title);
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
