/*
 * Shows one shop's position on a map page that is loaded from the app's assets into a WebView.
 * onCreate reads city, longitude and latitude from the starting Intent. When the page finishes
 * loading, those values are passed to the page's addNewMarker script function. The zoom and reset
 * buttons also call page functions through javascript: URLs. The activity is registered with the
 * page under the name "Jsi", and setNewLocation stores coordinates and updates the address label
 * on the UI thread.
 */
package com.alnerio.aclient.smart.shop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

public class BusinessShopMapActivity extends MActivity {
    private WebView wv;
    private TextView tvAddr;
    private Button btnsubmit;// 确定button
    private ImageButton btnreset;// 复位button
    private String lon;
    private String lat;
    private String mlng;// 商家经度
    private String mlat;// 商家纬度
    private Button btnback;
    private Button btnbig;// 放大地图
    private Button btnsmall;// 缩小地图
    private String city;
    private String cityName;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mapview);
        city = this.getIntent().getStringExtra("city");
        // longitude and latitude must be present and numeric, since onPageFinished passes both to
        // Double.parseDouble.
        lon = this.getIntent().getStringExtra("longitude");
        lat = this.getIntent().getStringExtra("latitude");
        initWebView();
    }

    /**
     * 初始化地图
     */
    private void initWebView() {
        wv = (WebView) findViewById(R.id.bmapView);
        ((TextView) findViewById(R.id.tvtitle)).setText("地图信息");
        tvAddr = (TextView) findViewById(R.id.tvaddr);
        tvAddr.setVisibility(View.GONE);
        btnsubmit = (Button) findViewById(R.id.btnsubmit);
        btnreset = (ImageButton) findViewById(R.id.btnreset);
        btnback = (Button) findViewById(R.id.left_buttonback);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessShopMapActivity.this.finish();
            }
        });
        btnbig = (Button) findViewById(R.id.btnbig);
        btnsmall = (Button) findViewById(R.id.btnsmall);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setWebChromeClient(new WebChromeClient());
        wv.addJavascriptInterface(this, "Jsi");
        wv.setWebViewClient(new WebViewClient() {
            // Every navigation is handled here and true is returned, so the WebView never follows
            // a link on its own. Asset URLs without ".." load in place, and any other URL is
            // offered to another app through ACTION_VIEW. If no app can take it, only the stack
            // trace is printed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return true;
                }
                if (url.startsWith("file:///android_asset/") && !url.contains("..")) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // escape the city name so it stays inside the JavaScript string literal
                String safeCity = city == null ? null : city.replace("\\", "\\\\").replace("'", "\\'");
                // Parsing and then concatenating puts the coordinates into the script as plain
                // numbers; for example "116.4" becomes 116.4. A non-numeric string throws
                // NumberFormatException here. A null city is written as the text null inside the
                // quotes.
                view.loadUrl("javascript:addNewMarker(" + Double.parseDouble(lon) + "," + Double.parseDouble(lat) + ",'" + safeCity + "')");
            }
        });
        // Submit is invisible and reset is gone, so back and the two zoom buttons are the only
        // controls left on this screen.
        btnsubmit.setVisibility(View.INVISIBLE);
        btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnreset.setVisibility(View.GONE);
        btnreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.loadUrl("javascript:moveCenterMarker()");
            }
        });
        btnbig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.loadUrl("javascript:zoombig()");
            }
        });
        btnsmall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wv.loadUrl("javascript:zoomsmall()");
            }
        });
        // Loading starts only after the WebViewClient is set, so onPageFinished fires for this
        // page and places the marker.
        wv.loadUrl("file:///android_asset/show_map.html");
    }

    /**
     * mlng and mlat are set at once on the calling thread. The TextView update is posted through
     * mHandler so it runs on the UI thread whichever thread calls this.
     */
    public void setNewLocation(final double lng, final double lat) {
        mlng = String.valueOf(lng);
        mlat = String.valueOf(lat);
        mHandler.post(new Runnable() {
            public void run() {
                tvAddr.setText("经度：" + lng + " , 纬度：" + lat);
            }
        });
    }
}
