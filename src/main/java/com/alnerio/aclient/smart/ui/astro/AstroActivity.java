/*
 * Shows a zodiac screen: a grid of signs whose tap fetches fortune text over HTTP for one of four
 * periods, plus a lookup list that opens bundled HTML pages. A ViewFlipper holds two children:
 * child 0 swaps between the grid, the lookup list and the WebView, and child 1 shows the fetched
 * text under a radio group of periods. getAstroInfo runs each download on a new thread and reports
 * back through mHandler, which caches the text per period and shows it only when the sign and the
 * selected period still match. getDatabyHttp reduces each page to a small HTML fragment that
 * Html.fromHtml renders.
 */
package com.alnerio.aclient.smart.ui.astro;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AstroActivity extends MActivity {
    private ViewFlipper vFlipper;
    private RadioGroup rgroup;
    private TextView tView;
    private ProgressDialog dialog;
    /**
     * Cached HTML text for the day, next day, week and month periods of the sign in astroId; an
     * empty value means that period has not been fetched yet.
     */
    private String today, nextday, week, month;
    /**
     * URL templates: #XZID# is replaced by the 1-based sign number, and #pid# and #SX# by a backup
     * page id and the URL-encoded sign name. onCreate overwrites both from the intent extras and
     * restores these defaults when an extra is missing or empty.
     */
    private String ASTRO_URL_FIRST =
            "http://wap.sohu.com/astro/startest/?pg=STYCCONTENT&nid=179&xzid=#XZID#";
    private String ASTRO_URL_SECOND = "http://3g.aqioo.com/result.aspx?pid=#pid#&sx=#SX#&btn_view=%E6%9F%A5%E7%9C%8B";

    /**
     * Index of the selected sign into both R.array.astros and the grid's tile bitmaps; download
     * results tagged with another index are dropped by the handler.
     */
    private int astroId = 0;
    /**
     * Set in onDestroy so that messages still arriving from download threads are ignored.
     */
    private boolean destroyed = false;
    private GridView gridView;
    private ScrollView scrollView;

    private ListView lvxzs;
    private WebView wview;

    private TextView tvTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xzastro);

        ASTRO_URL_FIRST = getIntent().getStringExtra("param_a");
        ASTRO_URL_SECOND = getIntent().getStringExtra("param_b");
        if (TextUtils.isEmpty(ASTRO_URL_FIRST)) {
            ASTRO_URL_FIRST =
                    "http://wap.sohu.com/astro/startest/?pg=STYCCONTENT&nid=179&xzid=#XZID#";
        }
        if (TextUtils
                .isEmpty(ASTRO_URL_SECOND)) {
            ASTRO_URL_SECOND = "http://3g.aqioo.com/result.aspx?pid=#pid#&sx=#SX#&btn_view=%E6%9F%A5%E7%9C%8B";
        }
        vFlipper = (ViewFlipper) findViewById(R.id.vflayout);

        gridView = (GridView) findViewById(R.id.myGrid);
        gridView.setAdapter(new XZAdapter(this));
        // Picking a sign resets the detail page to the day tab and empties all four caches, so
        // none of the previous sign's text is reused. It then starts the day download and flips to
        // child 1.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 每次初始化都是今日
                rgroup.check(R.id.rdday);
                astroId = position;
                today = "";
                nextday = "";
                week = "";
                month = "";
                tView.setText("");
                getAstroInfo(0);
                vFlipper.setDisplayedChild(1);
            }
        });
        scrollView = (ScrollView) findViewById(R.id.astrosv);

        rgroup = (RadioGroup) findViewById(R.id.rgroup);
        tView = (TextView) findViewById(R.id.tview);

        tvTitle = (TextView) findViewById(R.id.tvtitle2);

        wview = (WebView) findViewById(R.id.wbview);
        lvxzs = (ListView) findViewById(R.id.lvxzs);
        // The lookup list shows the same string array as the grid; its position p opens the
        // bundled page xz(p+1).html, e.g. position 0 loads xz1.html.
        lvxzs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.select_dialog_item,
                getResources().getStringArray(R.array.astros)));
        lvxzs.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wview.setVisibility(View.VISIBLE);
                lvxzs.setVisibility(View.GONE);
                gridView.setVisibility(View.GONE);
                setTitle(position, "简介");
                wview.loadUrl("file:///android_asset/xz/xz" + (position + 1) + ".html");
            }
        });

        // Switching period shows the cached text if there is one; otherwise it starts a download
        // for that period id (0 day, 1 next day, 2 week, 3 month), which the handler displays when
        // it arrives. The scroll resets to the top first.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                scrollView.scrollTo(1, 1);
                tView.setText("");
                switch (checkedId) {
                    case R.id.rdday:
                        if (TextUtils.isEmpty(today)) {
                            getAstroInfo(0);
                        } else {
                            tView.setText(Html.fromHtml(today));
                        }
                        break;
                    case R.id.rdnext:
                        if (TextUtils.isEmpty(nextday)) {
                            getAstroInfo(1);
                        } else {
                            tView.setText(Html.fromHtml(nextday));
                        }
                        break;
                    case R.id.rdweek:
                        if (TextUtils.isEmpty(week)) {
                            getAstroInfo(2);
                        } else {
                            tView.setText(Html.fromHtml(week));
                        }

                        break;
                    case R.id.rdmonth:
                        if (TextUtils.isEmpty(month)) {
                            getAstroInfo(3);
                        } else {
                            tView.setText(Html.fromHtml(month));
                        }
                        break;
                    default:
                        break;

                }

            }
        });

        // Search switches child 0 from the grid to the lookup list and shows the back button,
        // which only setTitle with an index below -1 hides again.
        findViewById(R.id.btnxzsearch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                lvxzs.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                findViewById(R.id.ltop).setBackgroundResource(R.drawable.xztop_bar);
                findViewById(R.id.btnback1).setVisibility(View.VISIBLE);
                setTitle(-1, "星座速查");
            }
        });
        // Back steps up one level: WebView to list, list to grid, and the grid closes the
        // activity. onKeyDown repeats this chain for the hardware back key.
        findViewById(R.id.btnback1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (wview.getVisibility() == View.VISIBLE) {
                    wview.setVisibility(View.GONE);
                    lvxzs.setVisibility(View.VISIBLE);
                    setTitle(-1, "星座速查");
                    gridView.setVisibility(View.GONE);
                } else if (lvxzs.getVisibility() == View.VISIBLE) {
                    lvxzs.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    setTitle(-2, "星座");
                } else if (gridView.getVisibility() == View.VISIBLE) {
                    finish();
                }

            }
        });
        findViewById(R.id.btnback2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tView.setText("");
                vFlipper.setDisplayedChild(0);
            }
        });

    }

    /**
     * An index below -1 restores the logo header with no text, -1 shows msg as a plain title, and
     * 0 or above shows the sign name at that index followed by msg. The sign name is the part of
     * the array entry before its first ":", so every entry needs a colon; an entry "Name:details"
     * with suffix msg gives "Name" + msg.
     */
    private void setTitle(int index, String msg) {
        if (index < -1) {
            findViewById(R.id.btnback1).setVisibility(View.GONE);
            tvTitle.setBackgroundResource(R.drawable.xzlogo);
            findViewById(R.id.ltop).setBackgroundResource(R.drawable.xz_topbar);
            tvTitle.setText("");
        } else if (index == -1) {
            tvTitle.setBackgroundColor(Color.TRANSPARENT);
            tvTitle.setText(msg);
        } else {
            tvTitle.setBackgroundColor(Color.TRANSPARENT);
            String title = getResources().getStringArray(R.array.astros)[index];
            int i = title.indexOf(":");
            tvTitle.setText(title.subSequence(0, i) + msg);
        }
    }

    /**
     * Fetches on a background thread and reports through mHandler: what -1 shows the wait dialog,
     * then a message whose what is typeid, arg1 the sign and obj the text, then -2 dismisses the
     * dialog. The result message is sent even when both sources fail, in which case obj is an
     * empty string.
     */
    private void getAstroInfo(final int typeid) {
        // Captured before the thread starts, so the reply carries the sign it was requested for
        // even if the user picks another sign meanwhile.
        final int sign = astroId;
        new Thread() {
            public void run() {
                mHandler.sendEmptyMessage(-1);
                String ret = "";
                int type = typeid;
                try {
                    String url = ASTRO_URL_FIRST;
                    // The sign number is 1-based and the day period adds no parameter; e.g. sign 0
                    // with typeid 2 gives "...xzid=1&type1=2".
                    url = url.replace("#XZID#", String.valueOf(sign + 1));
                    if (type != 0) {
                        url = url + "&type1=" + type;
                    }
                    ret = getDatabyHttp(url, 1);
                    // Fall back to the second source when the first returns nothing
                    if (TextUtils.isEmpty(ret)) {
                        // The backup source takes its own page ids and the sign name rather than
                        // its number. type is a local copy, so the result message below still
                        // carries the original typeid.
                        type = getBackupTypeId(type);
                        String[] astros = getResources().getStringArray(R.array.astros);
                        String name = astros[sign];
                        int i = name.indexOf(":");
                        // The name before the colon is UTF-8 encoded so it can go into the query
                        // string.
                        String astroName = URLEncoder.encode(name.substring(0, i), "utf-8");
                        url = ASTRO_URL_SECOND;
                        url = url.replace("#pid#", String.valueOf(type)).replace("#SX#", astroName);
                        ret = getDatabyHttp(url, 0);
                    }
                } catch (Exception e) {
                }
                mHandler.sendMessage(Message.obtain(mHandler, typeid, sign, 0, ret));
                mHandler.sendEmptyMessage(-2);
            }
        }.start();
    }

    /**
     * Maps period ids 0 to 3 to the backup page ids, e.g. week (2) becomes 52; any other id keeps
     * the default 51.
     */
    private int getBackupTypeId(int id) {
        int ret = 51;
        switch (id) {
            case 0:
                ret = 51;
                break;
            case 1:
                ret = 61;
                break;
            case 2:
                ret = 52;
                break;
            case 3:
                ret = 53;
                break;
        }
        return ret;
    }

    /**
     * Runs on the main thread, so it alone touches the views and the four caches while downloads
     * are in flight.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            if (msg.what == -1) {
                showWaitDialog(getString(R.string.weather_flush_content));
            } else if (msg.what == -2) {
                dismissWaitDlg();
            } else if (msg.arg1 == astroId) {
                int checked = rgroup.getCheckedRadioButtonId();
                boolean current = false;
                // The text is cached for its period even when another tab is checked, so switching
                // to that tab later shows it without a new download.
                switch (msg.what) {
                    case 0:
                        today = (String) msg.obj;
                        current = checked == R.id.rdday;
                        break;
                    case 1:
                        nextday = (String) msg.obj;
                        current = checked == R.id.rdnext;
                        break;
                    case 2:
                        week = (String) msg.obj;
                        current = checked == R.id.rdweek;
                        break;
                    case 3:
                        month = (String) msg.obj;
                        current = checked == R.id.rdmonth;
                        break;
                }
                if (current) {
                    tView.setText(Html.fromHtml((String) msg.obj));
                    scrollView.scrollTo(1, 1);
                }
            }
        }
    };

    /**
     * Consumes the back key in every state and walks the same levels as the back buttons: the
     * detail page returns to child 0, then WebView, list and grid are unwound, and only from the
     * grid does the activity finish. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vFlipper.getDisplayedChild() == 1) {
                tView.setText("");
                vFlipper.setDisplayedChild(0);
            } else if (vFlipper.getDisplayedChild() == 0) {
                if (wview.getVisibility() == View.VISIBLE) {
                    wview.setVisibility(View.GONE);
                    lvxzs.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    setTitle(-1, "星座速查");
                } else if (lvxzs.getVisibility() == View.VISIBLE) {
                    lvxzs.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                    setTitle(-2, "星座");
                } else if (gridView.getVisibility() == View.VISIBLE) {
                    finish();
                }
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * Grid adapter that shows, for each array entry, the name before its first ":" and the
     * matching tile cut from a sprite sheet.
     */
    public class XZAdapter extends BaseAdapter {
        private Context context;
        String[] lsItems;

        public XZAdapter(Context c) {
            context = c;
            lsItems = context.getResources().getStringArray(R.array.astros);
            inititembk();
            mInflater = LayoutInflater.from(context);
            scale = context.getResources().getDisplayMetrics().density;
        }

        float scale;

        ArrayList<Bitmap> bits;

        // Cuts the 3x4 sprite sheet into one bitmap per sign
        private void inititembk() {
            // Tiles are added row by row, three per row, so list index row*3+column matches the
            // grid position; position 4 is row 1, column 1.
            bits = new ArrayList<Bitmap>();
            InputStream is = context.getResources().openRawResource(R.drawable.itembk);
            BitmapDrawable bmpDraw;
            try {
                bmpDraw = new BitmapDrawable(is);
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            Bitmap itembit = bmpDraw.getBitmap();
            // Integer division: with a 300x400 sheet each tile is 100x100, and leftover pixels at
            // the right or bottom edge are dropped.
            int w = itembit.getWidth() / 3;
            int h = itembit.getHeight() / 4;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    Bitmap bit = Bitmap.createBitmap(itembit, j * w, i * h, w, h);
                    bits.add(bit);
                }

            }
        }

        @Override
        public int getCount() {
            return lsItems.length;
        }

        @Override
        public Object getItem(int position) {
            return lsItems[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles every tile; it is called from onDestroy, after which getView must not run
         * again.
         */
        public void releaseBitmaps() {
            for (Bitmap bm : bits) {
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }

        private LayoutInflater mInflater = null;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.grid_astro_item, null);
                holder.tvItem = (TextView) convertView.findViewById(R.id.wap_item_name);
                holder.iView = (ImageView) convertView.findViewById(R.id.wap_item_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // bits.get(position) needs at least as many tiles (twelve) as array entries, since
            // getCount uses the array length.
            String title =
                    AstroActivity.this.getResources().getStringArray(R.array.astros)[position];
            int i = title.indexOf(":");
            holder.tvItem.setText(title.subSequence(0, i));
            holder.tvItem.setTextColor(Color.WHITE);
            holder.iView.setImageBitmap(bits.get(position));

            return convertView;
        }

        class ViewHolder {
            TextView tvItem;
            ImageView iView;
        }

    }

    /**
     * The flag and the message purge come first, so a late handler message cannot show a dialog on
     * a closing activity. The open dialog is dismissed before the window goes away, and the tile
     * bitmaps are freed last.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        dismissWaitDlg();
        super.onDestroy();
        ((XZAdapter) gridView.getAdapter()).releaseBitmaps();

    }

    // urlId 0: backup source page, urlId 1: primary source page
    public String getDatabyHttp(String url, int urlId) {
        // Returns the extracted fragment, or an empty string on any failure, which getAstroInfo
        // treats as the cue to try the backup source.
        String ret = "";
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            URL uri = new URL(url);
            connection = (HttpURLConnection) uri.openConnection();
            connection.setConnectTimeout(10000);
            connection.setRequestMethod("GET");
            connection.connect();
            in = connection.getInputStream();
            if (in != null) {
                // InputStreamReader with no charset argument decodes with the platform default.
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                StringBuffer buffer = new StringBuffer();
                String s = "";
                boolean flag = false;
                while ((s = reader.readLine()) != null) {
                    s = s.replace("&nbsp;", "");
                    // Removes all whitespace, so markup is matched with its spaces gone, as in
                    // "<divid=" below, and each line is compared as one compact string.
                    s = s.replaceAll("\\s*|\t|\r|\n", "");
                    // Backup page: capture starts at the line containing the first marker and
                    // stops at the paging marker line, where a credit line is appended if more
                    // than ten characters were collected. The continue skips the heading
                    // formatting below.
                    if (urlId == 0) {
                        if (s.contains("综合指数")) {
                            flag = true;
                        } else if (s.contains("第1页")) {
                            if (buffer.length() > 10)
                                buffer.append("\n来源于“阿启网”");
                            flag = false;
                        }
                        if (flag) {
                            if (s.startsWith("吉时吉色"))
                                s = "<br/>" + s;
                            buffer.append(s);
                        }
                        continue;
                    } else if (urlId == 1) {
                        // Primary page: capture starts after the opening line of one specific div
                        // (that line itself is not kept) and stops at the next line starting with
                        // a closing div, which is not kept either.
                        if (s.startsWith("<divid=\"frag24587\">")) {
                            flag = true;
                            continue;
                        } else if (s.startsWith("</div>")) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        // The listed section headings get a blank line before them. Other lines
                        // that start a labeled field or contain an ASCII or full-width colon start
                        // a new line, and everything else runs on.
                        if (s.startsWith("综合运分析") || s.startsWith("爱情运分析") || s.startsWith("事业运分析")
                                || s.startsWith("财运分析")
                                || s.startsWith("来源于")
                                || s.startsWith("运势提醒")) {
                            s = "<br/><br/>" + s;
                        } else {
                            if (s.startsWith("吉时吉色") || s.startsWith("开运方位")
                                    || s.contains(":")
                                    || s.contains("：")) {
                                s = "<br/>" + s;
                            }
                        }
                        buffer.append(s);
                    }
                }
                ret = buffer.toString();
            }
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ret;
    }

    /**
     * Creates the dialog once and reuses it; the message is refreshed on each call, and show is
     * skipped if the dialog is already visible.
     */
    private void showWaitDialog(String msg) {
        if (dialog == null) {
            dialog = new ProgressDialog(AstroActivity.this);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
        }
        dialog.setMessage(msg);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog has been created yet or it is already hidden.
     */
    private void dismissWaitDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
