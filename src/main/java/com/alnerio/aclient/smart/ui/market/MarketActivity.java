/*
 * Runs an app-market screen: a ViewFlipper holds an app list (child 0) and a detail page (child
 * 1), and a RadioGroup switches the list between popular, category, search, local and must-have
 * sources. Each remote source is fetched through AppUtil.getApps with a DataReadyCallback that
 * puts the result into its own cached list and hands it to MarketListAdapter. A header Gallery
 * shows top images downloaded in the background. Paging keeps a page counter per tab, and the
 * shared handler shows or hides one wait dialog around requests. Names of apps sent to install
 * build up in the static initlist, which onDestroy reports to the server as one colon-joined
 * string and then clears.
 */
package com.alnerio.aclient.smart.ui.market;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.AsyncImageLoader;
import com.alnerio.aclient.smart.util.DataReadyCallback;
import com.alnerio.aclient.smart.util.ImageUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class MarketActivity extends MActivity {

    /**
     * Index of the category last picked in the sort dialog; -1 means none, so the next pick always
     * triggers a fetch.
     */
    private int lastChoice = -1;
    /**
     * catetypeid is the category id used for paging the sort tab; the index_ fields are page
     * counters for the popular, sort, search and must-have tabs, each starting at page 0 and
     * raised by one per "more" click.
     */
    private int catetypeid = -1, index_tj = 0, index_fl = 0, index_ss = 0,index_bb = 0;
    /**
     * Last non-empty search text, reused when the search tab pages forward.
     */
    private String keyword = "";
    /**
     * Set from the FROM_SALEHANDLE extra; when true the screen opens on the must-have tab instead
     * of the popular one.
     */
    private boolean isfromsale = false;

    private RadioGroup rGroup;
    private Gallery mGallery;
    private ListView lvapps;
    private Button btninstall;
    /**
     * One cached list per source, so switching back to a tab reuses its data without a new
     * request.
     */
    private List<ApplicationBean> adList, hotList, cateList, searchList,bblist;
    private List<CtItem> cates;

    private AlertDialog searchDlg;
    private Dialog sortDlg;
    private ViewFlipper vFlipper;
    private AsyncImageLoader myloader;
    private AppInfo mInfo;
    private MarketListAdapter appAdapter;
    /**
     * Static, so names recorded here persist across instances of this activity until onDestroy
     * sends and clears them.
     */
    public static List<String> initlist = new ArrayList<String>();

    private String moduleUrl;
    private ProgressDialog dialog;
    private AppUtil mAppUtil;
    private List<GalleryItem> bits;
    private List<ApplicationBean> localList;
    /**
     * Created on the main thread with the activity, so callbacks from any thread can post here to
     * drive the one wait dialog: what 0 shows it, what 1 dismisses it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showWaitDialog(getString(R.string.weather_flush_content));
            }else if(msg.what == 1){
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bd = getIntent().getExtras();
        // A "market" entry in MaintainMgr takes priority over the module_url extra; with neither,
        // moduleUrl stays null.
        if (MaintainMgr.getInstance().moduleItems.containsKey("market")) {
            ModuleItem miItem = MaintainMgr.getInstance().moduleItems.get("market");
            moduleUrl = miItem.getModuleUrl();
        }else{
            if(bd != null){
                moduleUrl = bd.getString("module_url");
            }
        }
        
        if(bd!=null){
            isfromsale = bd.getBoolean("FROM_SALEHANDLE",false);
        }

        setContentView(R.layout.market);
        vFlipper = (ViewFlipper) findViewById(R.id.vfmarket);
        vFlipper.setDisplayedChild(0);
        rGroup = (RadioGroup) findViewById(R.id.rgmarket);

        View vv = View.inflate(this, R.layout.market_listtop, null);
        mGallery = (Gallery) vv.findViewById(R.id.galleryad);

        lvapps = (ListView) findViewById(R.id.lvMarket);
        // The gallery row goes in as a list header before setAdapter, since older ListView
        // versions reject a header added after the adapter is set.
        lvapps.addHeaderView(vv);

        btninstall = (Button) findViewById(R.id.btninstall);

        myloader = new AsyncImageLoader(this);
        appAdapter = new MarketListAdapter(this, myloader, lvapps, btninstall);
        lvapps.setAdapter(appAdapter);

        // The detail view binds to flipper child 1; child 0 is the list page.
        mInfo = new AppInfo(this, myloader, vFlipper.getChildAt(1));
        mAppUtil = new AppUtil(this,moduleUrl);

        init();
        // Queued after init has started the first request, so the wait dialog appears now and the
        // request callback's what 1 message hides it later.
        mHandler.sendEmptyMessage(0);
    }

    private void init() {
        findViewById(R.id.btnmarketback).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvapps.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem goes through the adapter the ListView wraps around the header, so the
                // position counts the header row.
                ApplicationBean item = (ApplicationBean) parent.getAdapter().getItem(position);
                if (item == null) {
                    return;
                }
                // Rows on the local tab do nothing on click; selection and install there go
                // through the install button only.
                if (rGroup.getCheckedRadioButtonId() != R.id.rdlocal) {
                    // An id of -101 marks the row that loads the next page. The tab's counter is
                    // raised before the request, so from page 0 the first click asks for page 1.
                    if (item.getId() == -101) {// 更多
                        switch (rGroup.getCheckedRadioButtonId()) {
                            case R.id.rdpopular:
                                index_tj ++;
                                mHandler.sendEmptyMessage(0);
                                mAppUtil.getApps(0, "software.hot", index_tj, 0, "", new DataReadyCallback() {

                                    @Override
                                    public void dataReady(List<?> datas) {
                                        mHandler.sendEmptyMessage(1);
                                        // Drops the list's last entry before the new page is
                                        // appended; an empty page leaves the list one entry
                                        // shorter and passes 2 instead of 0 to the adapter.
                                        hotList.remove(hotList.size() - 1);
                                        if (datas != null && !datas.isEmpty()) {
                                            hotList.addAll((List<ApplicationBean>) datas);
                                            appAdapter.setDataList(hotList, 0);
                                        }else{
                                            showToast("没有更多数据了");
                                            appAdapter.setDataList(hotList, 2);
                                        }
                                    }
                                });
                                break;

                            case R.id.rdsort:
                                index_fl++;
                                mHandler.sendEmptyMessage(0);
                                mAppUtil.getApps(1, "software.by.type", index_fl, catetypeid, "", new DataReadyCallback() {

                                    @Override
                                    public void dataReady(List<?> datas) {
                                        mHandler.sendEmptyMessage(1);
                                        cateList.remove(cateList.size() - 1);
                                        if (datas != null && !datas.isEmpty()) {
                                            cateList.addAll((List<ApplicationBean>) datas);
                                            appAdapter.setDataList(cateList, 0);
                                        }else{
                                            showToast("没有更多数据了");
                                            appAdapter.setDataList(cateList,2);
                                        }
                                    }
                                });
                                break;

                            case R.id.rdsearch:
                                index_ss++;
                                mHandler.sendEmptyMessage(0);
                                mAppUtil.getApps(3, "software.search", index_ss, 0, keyword, new DataReadyCallback() {

                                    @Override
                                    public void dataReady(List<?> datas) {
                                        mHandler.sendEmptyMessage(1);
                                        searchList.remove(searchList.size() - 1);
                                        if (datas != null && !datas.isEmpty()) {
                                            searchList.addAll((List<ApplicationBean>) datas);
                                            appAdapter.setDataList(searchList, 0);
                                        }else{
                                            showToast("没有更多数据了");
                                            appAdapter.setDataList(searchList, 2);
                                        }
                                    }
                                });
                                break;
                            case R.id.rdbbei:
                                index_bb++;
                                mHandler.sendEmptyMessage(0);
                                // The must-have tab pages the by-type command with the fixed type
                                // id 10, the same one getbibeiApps uses for its first page.
                                mAppUtil.getApps(1, "software.by.type", index_bb, 10, "", new DataReadyCallback() {

                                    @Override
                                    public void dataReady(List<?> datas) {
                                        mHandler.sendEmptyMessage(1);
                                        // Unlike the other tabs, the last entry is removed only
                                        // when the list is non-empty.
                                        if(bblist != null && bblist.size() > 0){
                                            bblist.remove(bblist.size() - 1);
                                        }
                                        if (datas != null && !datas.isEmpty()) {
                                            bblist.addAll((List<ApplicationBean>) datas);
                                            appAdapter.setDataList(bblist, 0);
                                        }else{
                                            showToast("没有更多数据了");
                                            appAdapter.setDataList(bblist, 2);
                                        }
                                    }
                                });
                                break;
                        }

                    } else {// 点击应用详细信息
                        mInfo.setItemData(item);
                        vFlipper.setDisplayedChild(1);
                    }
                }

            }
        });

        // 更换数据源
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The list is blanked first so rows from the old tab never stay on screen while
                // the new source loads.
                appAdapter.setDataList(null, 0);
                // Only the newly checked button runs its loader; each tab either reuses its cached
                // list or fetches one.
                if (((RadioButton) findViewById(checkedId)).isChecked()) {
                    switch (checkedId) {
                        case R.id.rdpopular:// 最热
                            setPopularData();
                            break;

                        case R.id.rdsort:// 分类
                            showSortDlg();
                            break;

                        case R.id.rdsearch:// 搜索
                            showSearchDlg();
                            break;

                        case R.id.rdlocal:// 本地
                            getLocalApps();
                            break;
                        case R.id.rdbbei:// 必备
                            getbibeiApps();
                            break;
                    }
                }
            }
        });

        // Extra click listeners let the search and sort tabs reopen their dialogs when already
        // checked, where no check-change event fires.
        findViewById(R.id.rdsearch).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearchDlg();
            }
        });

        findViewById(R.id.rdsort).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSortDlg();
            }
        });

        btninstall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The local tab installs selected files right away; remote tabs go through
                // installhandle, and only when AppUtil.isLoading is 0, otherwise a "downloading,
                // try later" toast is shown.
                List<ApplicationBean> beans = appAdapter.getSelectedItems();
                if (beans != null && beans.size() > 0) {
                    if (rGroup.getCheckedRadioButtonId() == R.id.rdlocal) {
                        WirelessApp.getInstance().downloadAndInstallApps(beans);
                    } else {
                        if(AppUtil.isLoading == 0){
                            installhandle(beans);
                        }else{
                            showToast("应用下载中，请稍后继续下载");
                        }
                    }
                } else {
                    showToast("还未选中要安装的应用！");
                }

            }
        });

        // The gallery loads on its own request whatever tab the screen opens on.
        initTopGallery();
        if(isfromsale){
            // Checking the must-have button also fires the check-change listener before the
            // explicit getbibeiApps call.
            rGroup.check(R.id.rdbbei);
            getbibeiApps();
        }else{
            // The first popular page is requested with index_tj still 0; the wait dialog comes
            // from onCreate's message.
            mAppUtil.getApps(0, "software.hot", index_tj, 0, "", new DataReadyCallback() {

                @Override
                public void dataReady(List<?> datas) {
                    mHandler.sendEmptyMessage(1);
                    if (datas != null && !datas.isEmpty()) {
                        hotList = (List<ApplicationBean>) datas;
                        appAdapter.setDataList(hotList, 0);
                        lvapps.setSelection(0);
                    } else {
                        showToast("Sorry，数据加载失败");
                    }
                }
            });
        }
    }

    /**
     * Reuses the cached popular list when it has entries; otherwise asks for page index_tj and
     * stores the result only when it is non-empty, so a failed load is retried on the next visit.
     */
    private void setPopularData() {
        if (hotList != null && !hotList.isEmpty()) {
            appAdapter.setDataList(hotList, 0);
            lvapps.setSelection(0);
        } else {
            mAppUtil.getApps(0, "software.hot", index_tj, 0, "", new DataReadyCallback() {

                @Override
                public void dataReady(List<?> datas) {
                    mHandler.sendEmptyMessage(1);
                    if (datas != null && !datas.isEmpty()) {
                        hotList = (List<ApplicationBean>) datas;
                        appAdapter.setDataList(hotList, 0);
                        lvapps.setSelection(0);
                    } else {
                        showToast("Sorry，数据加载失败");
                    }
                }
            });
        }
    }

    /**
     * Refreshes the detail page and the list each time the activity comes back to the foreground.
     */
    protected void onResume() {
        super.onResume();
        mInfo.refresh();
        appAdapter.refresh();
    };

    /**
     * Loads the must-have list once and marks every entry selected, so the install button takes
     * all of them unless the user deselects some.
     */
    private void getbibeiApps() {
        if (bblist != null && !bblist.isEmpty()) {
            appAdapter.setDataList(bblist, 0);
            lvapps.setSelection(0);
        } else {
            mHandler.sendEmptyMessage(0);
            mAppUtil.getApps(1, "software.by.type", index_bb, 10, "", new DataReadyCallback() {

                @Override
                public void dataReady(List<?> datas) {
                    mHandler.sendEmptyMessage(1);
                    // A non-null but empty result is still stored and shown with a "no data"
                    // toast; since the cached list is empty, the next visit fetches again.
                    if (datas != null) {
                        if(datas.size() == 0){
                            showToast("暂无数据");
                        }
                        bblist = (List<ApplicationBean>) datas;
                        for (ApplicationBean bean : bblist) {
                            bean.setSelected(true);
                        }
                        appAdapter.setDataList(bblist, 0);
                        lvapps.setSelection(0);
                    } else {
                        showToast("Sorry，数据加载失败");
                    }
                }
            });
        }
    }

    /**
     * Scans for local apk files on a background thread and always shows the result with adapter
     * mode 1; localList is written in doInBackground and read in onPostExecute, which AsyncTask
     * runs in that order.
     */
    private void getLocalApps() {
        mHandler.sendEmptyMessage(0);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                localList = mAppUtil.loadLocalExistApks(MarketActivity.this);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mHandler.sendEmptyMessage(1);
                if (localList != null && !localList.isEmpty()) {
                    appAdapter.setDataList(localList, 1);
                    lvapps.setSelection(0);
                } else {
                    appAdapter.setDataList(localList, 1);
                    // An empty or null result tells the user to copy apk files into the apks
                    // folder at the SD card root.
                    showToast("请将要安装的apk文件复制至SD卡根目录下的apks目录中进行安装.");
                }
            }
        }.execute();
    }

    /**
     * Sends only the apps whose names are not yet in initlist, and records each one there;
     * selecting apps "a" and "b" when initlist holds "a" downloads just "b" and leaves initlist as
     * ["a", "b"].
     */
    private void installhandle(List<ApplicationBean> installlist) {
        if (installlist != null) {
            List<ApplicationBean> tmpinit = new ArrayList<ApplicationBean>();
            for (ApplicationBean applicationBean : installlist) {
                if (!initlist.contains(applicationBean.getName())) {
                    initlist.add(applicationBean.getName());
                    tmpinit.add(applicationBean);
                }
            }
            WirelessApp.getInstance().downloadAndInstallApps(tmpinit);
        }
    }

    /**
     * Clears old results each time the dialog opens; the dialog is built once and reused, keeping
     * the EditText and its text across openings.
     */
    private void showSearchDlg() {
        if (searchList != null)
            searchList.clear();
        if (searchDlg == null) {
            android.app.AlertDialog.Builder tmpDialog = new android.app.AlertDialog.Builder(MarketActivity.this);
            tmpDialog.setTitle("搜索");
            View itView = LayoutInflater.from(this).inflate(R.layout.market_search, null);
            final EditText eText = (EditText) itView.findViewById(R.id.actNames);
            itView.findViewById(R.id.btnbackms).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing without searching shows searchList, which was cleared when the
                    // dialog opened.
                    searchDlg.dismiss();
                    if (searchList != null) {
                        appAdapter.setDataList(searchList, 0);
                        lvapps.setSelection(0);
                    }
                }
            });
            itView.findViewById(R.id.btnmsee).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {// 搜索监听
                    keyword = eText.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        mHandler.sendEmptyMessage(0);
                        // A new search restarts paging at 0.
                        index_ss = 0;
                        // The dialog is dismissed at once without waiting for the result; the
                        // callback fills the list or shows a "no match" toast.
                        mAppUtil.getApps(3, "software.search", index_ss, 0, keyword, new DataReadyCallback() {

                            @Override
                            public void dataReady(List<?> datas) {
                                mHandler.sendEmptyMessage(1);
                                if (datas != null && !datas.isEmpty()) {
                                    searchList = (List<ApplicationBean>) datas;
                                    appAdapter.setDataList(searchList, 0);
                                    lvapps.setSelection(0);
                                } else {
                                    showToast("很抱歉，未能找到匹配的应用！");
                                }
                            }
                        });
                        searchDlg.dismiss();
                    } else {
                        showToast("您还未输入要搜索的关键字！");
                    }
                }
            });

            // setView with zero padding is applied after create so the custom layout fills the
            // dialog body.
            searchDlg = tmpDialog.create();
            searchDlg.setView(itView, 0, 0, 0, 0);
        }

        if (!searchDlg.isShowing()) {
            searchDlg.show();
        }
    }

    /**
     * Categories are fetched once and cached in cates; later openings build the dialog from that
     * cache.
     */
    private void showSortDlg() {
        if (cates == null) {
            mHandler.sendEmptyMessage(0);
            mAppUtil.getAppCates("software.type", new DataReadyCallback() {

                @Override
                public void dataReady(List<?> datas) {
                    mHandler.sendEmptyMessage(1);
                    if (datas != null && !datas.isEmpty()) {
                        cates = (List<CtItem>) datas;
                        setSortDlgData();
                    } else {
                        showToast("Sorry，数据加载失败");
                    }
                }
            });
        } else {
            setSortDlgData();
        }
    }

    /**
     * Clears the previous category's results and resets lastChoice before showing the dialog.
     */
    private void setSortDlgData() {
        if (cateList != null)
            cateList.clear();
        lastChoice = -1;
        final List<String> sortname = new ArrayList<String>();
        for (CtItem item : cates) {
            sortname.add(item.getName());
        }

        // The names array is passed to the builder only when the dialog is first made; since cates
        // is never refetched once set, the labels stay in step with the indexes used in the click
        // handler.
        final String[] tmp = sortname.toArray(new String[sortname.size()]);
        if (sortDlg == null) {
            android.app.AlertDialog.Builder tmpDialog = new android.app.AlertDialog.Builder(this);
            tmpDialog.setTitle("选择应用类型");
            tmpDialog.setSingleChoiceItems(tmp, -1, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new category restarts paging at 0. Opening the dialog resets lastChoice,
                    // so the chosen category is requested again.
                    if (which != lastChoice) {
                        lastChoice = which;
                        mHandler.sendEmptyMessage(0);
                        // Maps the picked row to its category id by index into cates.
                        catetypeid = cates.get(which).getId();
                        index_fl = 0;
                        mAppUtil.getApps(1, "software.by.type", index_fl, catetypeid, "", new DataReadyCallback() {

                            @Override
                            public void dataReady(List<?> datas) {
                                mHandler.sendEmptyMessage(1);
                                if (datas != null && !datas.isEmpty()) {
                                    cateList = (List<ApplicationBean>) datas;
                                    appAdapter.setDataList(cateList, 0);
                                    lvapps.setSelection(0);
                                } else {
                                    showToast("Sorry，数据加载失败");
                                }
                            }
                        });
                    } else {
                        appAdapter.setDataList(cateList, 0);
                        lvapps.setSelection(0);
                    }
                    sortDlg.dismiss();
                }
            });
            sortDlg = tmpDialog.create();
        }

        if (!sortDlg.isShowing()) {
            sortDlg.show();
        }
    }

    /**
     * Requests the top list only when none is cached; the click handler opens the detail page for
     * the bean behind the tapped image.
     */
    private void initTopGallery() {
        if (adList == null || adList.size() == 0) {
            mAppUtil.getApps(2, "software.top", 0, 0, "", new DataReadyCallback() {

                @Override
                public void dataReady(List<?> datas) {
                    if (datas != null && datas.size() > 0) {
                        adList = (List<ApplicationBean>) datas;
                        setGalleryData();
                    }
                }
            });
        }

        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ApplicationBean item = ((GalleryItem) parent.getAdapter().getItem(position)).getBean();
                mInfo.setItemData(item);
                vFlipper.setDisplayedChild(1);
            }
        });
    }

    /**
     * Downloads one image per top entry on a background thread and skips entries whose image comes
     * back null, so the gallery can hold fewer items than adList.
     */
    private void setGalleryData() {
        if (adList.size() > 0) {
            new AsyncTask<Void, Void, List<GalleryItem>>() {

                @Override
                protected List<GalleryItem> doInBackground(Void... params) {
                    // bits is kept as a field so onDestroy can recycle these bitmaps.
                    bits = new ArrayList<GalleryItem>();
                    for (ApplicationBean applicationBean : adList) {
                        String urlString = applicationBean.getTopImageUrl();
                        Bitmap bitmap = ImageUtil.getImageFromSever(urlString);
                        if (bitmap != null) {
                            GalleryItem aItem = new GalleryItem();
                            aItem.setBean(applicationBean);
                            aItem.setTopbit(bitmap);
                            bits.add(aItem);
                        }
                    }
                    return bits;
                }

                @Override
                protected void onPostExecute(List<GalleryItem> result) {
                    mGallery.setAdapter(new GalleryAdapter(MarketActivity.this, result));
                    mGallery.setBackgroundResource(R.drawable.marketi_line);
                    // With more than two images the gallery starts on the second; with none, the
                    // background switches to the market_ad drawable.
                    if (result.size() > 2) {
                        mGallery.setSelection(1);
                    } else if (result.size() == 0) {
                        mGallery.setBackgroundResource(R.drawable.market_ad);
                    }
                }
            }.execute();
        }
    }

    /**
     * Pairs a top-list entry with its downloaded image so a gallery tap can open that entry's
     * details.
     */
    class GalleryItem {

        private ApplicationBean bean;
        private Bitmap topbit;

        public ApplicationBean getBean() {
            return bean;
        }

        public void setBean(ApplicationBean bean) {
            this.bean = bean;
        }

        public Bitmap getTopbit() {
            return topbit;
        }

        public void setTopbit(Bitmap topbit) {
            this.topbit = topbit;
        }
    }

    /**
     * Feeds GalleryItem images to the header Gallery; the item background comes from the first
     * attribute of the Gallery styleable, or 0 when it is not set.
     */
    public class GalleryAdapter extends BaseAdapter {

        int mGalleryItemBackground;
        private Context mContext;
        private List<GalleryItem> appbBeans;

        public GalleryAdapter(Context context, List<GalleryItem> apps) {
            mContext = context;
            appbBeans = apps;
            TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
            mGalleryItemBackground = typedArray.getResourceId(0, 0);
            typedArray.recycle();
        }

        @Override
        public int getCount() {
            return appbBeans.size();
        }

        public GalleryItem getItem(int position) {
            return appbBeans.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Makes a new ImageView for every position without reusing convertView. On screens wider
         * than 400 pixels the image keeps its own size; on narrower ones it is scaled to 80%, so a
         * 500x200 bitmap becomes 400x160, and FIT_XY stretches it to those bounds.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext);
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            
            Bitmap bitmap = appbBeans.get(position).getTopbit();
            if (screenWidth > 400) {

                imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                imageView.setLayoutParams(new Gallery.LayoutParams((int) (bitmap.getWidth() * 0.8), (int) (bitmap.getHeight() * 0.8)));
            }
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(mGalleryItemBackground);
            imageView.setImageBitmap(bitmap);

            return imageView;
        }
    }

    private void showToast(String txt) {
        Toast.makeText(this, txt, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the colon-joined install list on a background thread. When the device id is empty,
     * "DEVICE:" plus the mobile number is sent in its place; any exception from building or
     * posting the request is caught and dropped.
     */
    private void sendInstallRet(final String postdata) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                try {
                    String deviceId = WirelessApp.getInstance().getDeviceID();
                    String mobileNumber = WirelessApp.getInstance().getMobileNumber();

                    if (TextUtils.isEmpty(deviceId)) {
                        deviceId = "DEVICE:" + mobileNumber;
                    }
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("mobilenum", mobileNumber));
                    params.add(new BasicNameValuePair("deviceid", deviceId));
                    params.add(new BasicNameValuePair("installapps", postdata));
                    HttpPost httpPost = Command.getHttpPost(moduleUrl, "collect.market.install", params);
                    NetworkUtilities.doHttpPost(httpPost);
                } catch (Exception e) {
                }
            }
        };

        NetworkUtilities.performOnBackgroundThread(runnable);
    };

    /**
     * Reports installs before clearing initlist; for names "a", "b", "c" the posted value is
     * "a:b:c".
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (initlist.size() > 0) {
            StringBuffer sb = new StringBuffer(initlist.get(0));
            for (int i = 1, size = initlist.size(); i < size; i++) {
                sb.append(":").append(initlist.get(i));
            }
            sendInstallRet(sb.toString());
        }
        if(initlist != null){
            initlist.clear();
        }
        if (hotList != null)
            hotList.clear();
        if (searchList != null)
            searchList.clear();
        if(bblist != null)
            bblist.clear();
        // Recycles the gallery bitmaps, which ends their use by any gallery view still holding
        // them.
        if (bits != null && bits.size() > 0) {
            for (GalleryItem item : bits) {
                Bitmap bm = item.getTopbit();
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
        myloader.clearData();
    }

    /**
     * Keeps one cancelable ProgressDialog, made on first use; later calls only replace its message
     * and show it if hidden.
     */
    public void showWaitDialog(String msg) {

        if (dialog == null) {
            dialog = new ProgressDialog(MarketActivity.this);
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
        }
        dialog.setMessage(msg);
        if (!dialog.isShowing()) {

            dialog.show();
        }
    }

    public void dismissDlg() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * Back on the detail page returns to the list instead of leaving; back on the list finishes
     * the activity, and other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (vFlipper.getDisplayedChild() == 1) {
                vFlipper.setDisplayedChild(0);
            } else {
                finish();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    protected void onStart() {
        super.onStart();
    };
}
