/*
 * Shows a web page in a WebView, titled by the intent or, when the intent gives no title, by the
 * page. Without a proxy the WebView loads addresses itself. With a proxy, loadPage fetches each
 * page on a worker thread through it and hands the HTML to the WebView, and link clicks go through
 * loadPage too. The back key steps through history first, and on destroy a close event is logged
 * for pages opened from a pull message.
 */
package com.alnerio.aclient.smart.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.SuperConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

/**
 * 内置WAP页面：打开param_wap_url，标题为param_wap_title(为空时用网页标题)。
 * param_wap_proxy ("host:port") 时网页经该代理取回再显示；从拉送消息打开(pull_msg_id)时，
 * 关闭页面记录一次关闭日志。
 */
public class WapPageActivity extends MActivity {

	private WebView webView;
	private View waitView;
	private Proxy proxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wappage);
		Bundle extras = getIntent().getExtras();
		final String title = extras.getString("param_wap_title");
		String proxyAddr = extras.getString("param_wap_proxy");
		if (!TextUtils.isEmpty(proxyAddr)) {
			String[] hp = proxyAddr.split(":");
			// Splits "host:port": "proxy.local:8080" gives port 8080, and "proxy.local" with no
			// colon gives port 80. A port that is not a number throws NumberFormatException here.
			proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hp[0], hp.length > 1 ? Integer.parseInt(hp[1]) : 80));
		}
		final TextView titleView = (TextView) findViewById(R.id.wap_title_name);
		titleView.setText(title);
		waitView = findViewById(R.id.waiter_progressbar);
		webView = (WebView) findViewById(R.id.webv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// With no proxy, or for schemes other than http, returning false lets the WebView
				// load the link itself; otherwise the link is fetched through the proxy.
				if (proxy == null || !url.startsWith("http"))
					return false;
				loadPage(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				waitView.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (TextUtils.isEmpty(title))
					titleView.setText(pageTitle);
			}
		});
		loadPage(extras.getString("param_wap_url"));
	}

	private void loadPage(final String url) {
		if (proxy == null) {
			webView.loadUrl(url);
			return;
		}
		waitView.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				String html = null;
				String charset = "UTF-8";
				HttpURLConnection conn = null;
				InputStream in = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection(proxy);
					String type = conn.getContentType();
					// Takes everything after "charset=" as the encoding, so "text/html;
					// charset=GBK" gives GBK; otherwise UTF-8 is kept.
					if (type != null && type.contains("charset="))
						charset = type.substring(type.indexOf("charset=") + 8).trim();
					in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;)
						out.write(buf, 0, n);
					in.close();
					// An unknown charset name throws here, which leaves html null and leads to the
					// network-error toast.
					html = out.toString(charset);
				} catch (Exception e) {
				} finally {
					try {
						if (in != null)
							in.close();
					} catch (Exception e) {
					}
					if (conn != null)
						conn.disconnect();
				}
				final String page = html;
				final String enc = charset;
				// A null page means the fetch failed, so the spinner is hidden and an error is
				// shown. Otherwise the HTML is loaded with the fetched URL as its base, so
				// relative links resolve against it.
				runOnUiThread(new Runnable() {
					public void run() {
						if (page == null) {
							waitView.setVisibility(View.GONE);
							WirelessApp.getInstance().showToast(R.string.dialog_net_error_msg);
						} else
							webView.loadDataWithBaseURL(url, page, "text/html", enc, url);
					}
				});
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		final Object msgId = getIntent().getExtras().get("pull_msg_id");
		SuperConfig config = MaintainMgr.getSuperConfig();
		// Logs type "2" (closed) on its own thread, only when a pull message id is present and the
		// super config's options allow collecting close times.
		if (msgId != null && config != null && config.getOptions().isSupportCollectPullCloseTime())
			new Thread() {
				public void run() {
					MaintainMgr.getInstance().pullClickLog("2", String.valueOf(msgId));
				}
			}.start();
	}
}
