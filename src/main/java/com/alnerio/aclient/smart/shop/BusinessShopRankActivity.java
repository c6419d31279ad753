/*
 * Lists shops from one of three sources chosen by the "src" Intent extra: a ranking query, the
 * user's collection, or the browsing history. onStart starts a fetch while the list is empty. Each
 * fetch sets loading, runs on a new thread, stores its rows in next_datas and posts a message code
 * to handler. handleMessage then runs on the UI thread, appends the rows to datas, updates the
 * "more" footer and gives the list to the adapter. Ranking and collection are fetched PAGESIZE
 * rows at a time, with page advanced by footer clicks; history has no footer and is read in one
 * go.
 */
package com.alnerio.aclient.smart.shop;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.util.LogUtil;

import java.util.Vector;

import org.json.JSONException;

public class BusinessShopRankActivity extends MActivity {
    private ListView ranking_list_view;//列表控件
    private View ranking_list_wait_bar;
    private View search_bar;//查询列表控件
    /**
     * All rows shown so far, in display order. The adapter and the row click handler both read it.
     * It grows only in handleMessage and is emptied only by the clear-history menu item.
     */
    private Vector<BusinessShopInfo> datas = new Vector<BusinessShopInfo>();

    private BusinessShopInfoAdapter businessShopInfoAdapter;
    private LayoutInflater mInflater = null;
    private Handler handler;
    private String src;
    private String title;
    private View shopCategory_wait_bar;

    /**
     * Zero-based page index passed to ShopMgr. The footer click increments it before each further
     * fetch. It also decides whether an empty result is a failure (page 0) or the end of the list.
     */
    private int page = 0;
    /**
     * True from the start of a fetch until handleMessage receives its message. It keeps the footer
     * and onStart from starting a second fetch that would overwrite next_datas or advance page
     * twice.
     */
    private boolean loading;
    /**
     * 请求数据
     */
    private String id;
    private String size;
    private String pagenumber;
    private String charttype;
    private String orderfield;
    private String ordersequence;
    private String citycode;
    private String category2;

    /**
     * Result of the latest fetch. The worker thread writes it, and handleMessage reads it after
     * the message arrives.
     */
    private Vector<BusinessShopInfo> next_datas;
    private View nextPageView;
    private View moreProgressBarView;
    private TextView moreTextView;
    /**
     * Message codes that the fetch threads post and handleMessage handles.
     */
    private static final int RESULT = 10;
    private static final int NODATA = 0;
    private static final int HISTORYNODATA = 20;
    private static final int COLLECTNODATA = 30;
    private static final int ERROR = -1;
    public static final String SRC_RANK_PAGE = "rank_page";
    public static final String SRC_COLLECT_PAGE = "collect_page";
    public static final String SRC_HISTORY_PAGE = "history_page";
    /**
     * Rows requested per page. A page with exactly this many rows keeps the footer; a shorter page
     * means there are no more pages.
     */
    private static final int PAGESIZE = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.businessshopsearch_bynearlayout);
        mInflater = LayoutInflater.from(BusinessShopRankActivity.this);
        handler = new Handler();
        search_bar = findViewById(R.id.search_bar);
        search_bar.setVisibility(View.GONE);
        // src must be present, since every later src.equals call would otherwise throw
        // NullPointerException.
        src = getIntent().getStringExtra("src");
        title = getIntent().getStringExtra("title");
        if (src.equals(SRC_RANK_PAGE)) {
            id = getIntent().getStringExtra("id");
            size = getIntent().getStringExtra("size");
            pagenumber = getIntent().getStringExtra("pagenumber");
            charttype = getIntent().getStringExtra("charttype");
            orderfield = getIntent().getStringExtra("orderfield");
            ordersequence = getIntent().getStringExtra("ordersequence");
            citycode = getIntent().getStringExtra("citycode");
        } else if (src.equals(SRC_COLLECT_PAGE)) {
            category2 = getIntent().getStringExtra("category2");
        }
        // Must run before the wait bar is shown below, because it looks up ranking_list_wait_bar
        // and ranking_list_view.
        initRanking_list();
        // Replaces the plain Handler made above. It is in place before onStart runs, so every
        // fetch posts to this handler.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Cleared for every message code, so a further fetch is allowed whether the last
                // one succeeded or failed.
                loading = false;
                switch (msg.what) {
                    case RESULT:
                        if (datas == null) {
                            datas = new Vector<BusinessShopInfo>();
                        }
                        // Appends rather than replaces, so each footer click adds its page below
                        // the rows already shown.
                        datas.addAll(next_datas);
                        if (!src.equals(SRC_HISTORY_PAGE)) {
                            // Example with 45 matching shops: pages 0 and 1 return 20 rows and
                            // keep the footer, and page 2 returns 5 rows and removes it. With
                            // exactly 40 shops, page 2 comes back empty. That still counts as
                            // RESULT because page > 0, and the footer is removed then.
                            if (next_datas.size() == PAGESIZE) {
                                moreProgressBarView.setVisibility(View.GONE);
                                moreTextView.setText("更多");
                            } else {
                                ranking_list_view.removeFooterView(nextPageView);
                            }
                        }
                        ranking_list_wait_bar.setVisibility(View.GONE);
                        ranking_list_view.setVisibility(View.VISIBLE);
                        businessShopInfoAdapter.setData(datas);
                        break;
                    case NODATA:
                        ranking_list_wait_bar.setVisibility(View.GONE);
                        // A duration of 0 is Toast.LENGTH_SHORT.
                        Toast.makeText(BusinessShopRankActivity.this, R.string.network_exception, 0).show();
                        if (!src.equals(SRC_HISTORY_PAGE)) {
                            ranking_list_view.removeFooterView(nextPageView);
                        }
                        break;
                    // The history list was empty. The wait bar stays visible but shows the
                    // empty-history message instead of its spinner.
                    case HISTORYNODATA:
                        ranking_list_wait_bar.setVisibility(View.VISIBLE);
                        ranking_list_wait_bar.findViewById(R.id.wait_bar).setVisibility(View.GONE);
                        ranking_list_wait_bar.findViewById(R.id.show_no_date).setVisibility(View.VISIBLE);
                        ((TextView) ranking_list_wait_bar.findViewById(R.id.show_no_date)).setText("目前您还未浏览任何一条信息！");
                        break;
                    // The first collection page was empty. The list is hidden and the wait bar
                    // shows the empty-collection message.
                    case COLLECTNODATA:
                        ranking_list_view.setVisibility(View.GONE);
                        ranking_list_wait_bar.setVisibility(View.VISIBLE);
                        ranking_list_wait_bar.findViewById(R.id.wait_bar).setVisibility(View.GONE);
                        ranking_list_wait_bar.findViewById(R.id.show_no_date).setVisibility(View.VISIBLE);
                        ((TextView) ranking_list_wait_bar.findViewById(R.id.show_no_date)).setText("目前您还未收藏任何一条信息！");
                        break;
                    // Posted when a response could not be parsed as JSON; it is handled the same
                    // way as NODATA.
                    case ERROR:
                        ranking_list_wait_bar.setVisibility(View.GONE);
                        Toast.makeText(BusinessShopRankActivity.this, R.string.network_exception, 0).show();
                        if (!src.equals(SRC_HISTORY_PAGE)) {
                            ranking_list_view.removeFooterView(nextPageView);
                        }
                        break;
                }
            }

            ;
        };
        // The list stays hidden behind the wait bar until the first RESULT message arrives.
        ranking_list_wait_bar.setVisibility(View.VISIBLE);
        ranking_list_view.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the visible rows each time the screen comes back to the foreground.
        if (businessShopInfoAdapter != null) {
            businessShopInfoAdapter.notifyDataSetChanged();
        }
        // Data is fetched only while the list is empty and no fetch is in progress. Returning from
        // a detail screen therefore neither reloads nor duplicates the pages already shown.
        if (!loading && (datas == null || datas.size() < 1)) {
            if (src.equals(SRC_RANK_PAGE)) {
                getRankData();
            } else if (src.equals(SRC_COLLECT_PAGE)) {
                getCOLLECTData();
            } else if (src.equals(SRC_HISTORY_PAGE)) {
                getHistoryData();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;
        // The clear-history item is offered only on the history page, which is the only page whose
        // menu shows.
        if (src.equals(SRC_HISTORY_PAGE)) {
            menu.add(Menu.NONE, Menu.FIRST + 1, 5, "清除历史").setIcon(android.R.drawable.ic_menu_delete);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case Menu.FIRST + 1:
                // This clears the in-memory history list, the page's rows and the stored history data.
                DataFactory.getInstance().getBrowse_history(this).clear();
                datas.clear();
                if (businessShopInfoAdapter != null) {
                    businessShopInfoAdapter.notifyDataSetChanged();
                }
                DataFactory.getInstance().clearHistoryData(this);
                break;
        }
        return false;
    }

    private void initRanking_list() {
        // 头部
        View top_headView = findViewById(R.id.top_head);
        top_headView.findViewById(R.id.right_button).setVisibility(View.GONE);
        Button left_bt = (Button) top_headView.findViewById(R.id.left_button);
        left_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        left_bt.setVisibility(View.VISIBLE);
        ((TextView) top_headView.findViewById(R.id.head_text)).setText(title);

        //查询商家列表
        View list_panel = findViewById(R.id.search_list_panel);
        ranking_list_wait_bar = list_panel.findViewById(R.id.wait_progressbar);
        ranking_list_view = (ListView) list_panel.findViewById(R.id.simple_list);
        ranking_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                Intent intent = new Intent(BusinessShopRankActivity.this, businessshop_infActivity.class);
                intent.putExtra("id", datas.get(arg2).getId());
                intent.putExtra("name", datas.get(arg2).getName());
                startActivity(intent);
            }
        });
        businessShopInfoAdapter = new BusinessShopInfoAdapter(BusinessShopRankActivity.this);
        // History loads everything at once, so only the other sources get a "more" footer. On the
        // history page nextPageView, moreProgressBarView and moreTextView stay null, and
        // handleMessage skips them there.
        if (!src.equals(SRC_HISTORY_PAGE)) {
            //更多
            nextPageView = mInflater.inflate(R.layout.more_layout, null);
            moreProgressBarView = nextPageView.findViewById(R.id.progress_bar);
            moreTextView = (TextView) nextPageView.findViewById(R.id.message_text);
            moreTextView.setText(R.string.more_text);
            ranking_list_view.addFooterView(nextPageView);
            nextPageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores clicks while a fetch is running, so page is not advanced twice for
                    // one load.
                    if (loading) {
                        return;
                    }
                    moreProgressBarView.setVisibility(View.VISIBLE);
                    moreTextView.setText(R.string.wait_text);
                    if (src.equals(SRC_RANK_PAGE)) {
                        page++;
                        getRankData();
                    } else if (src.equals(SRC_COLLECT_PAGE)) {
                        page++;
                        getCOLLECTData();
                    } else if (src.equals(SRC_HISTORY_PAGE)) {
                        getHistoryData();
                    }
                }
            });
        }
        ranking_list_view.setAdapter(businessShopInfoAdapter);
    }

    private void getRankData() {
        loading = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    // Up to three attempts, each followed by a 500 ms pause when the result is
                    // empty. In the worst case that is about 1.5 s of sleeping on top of the
                    // requests. On the first page an empty result after all three attempts counts
                    // as NODATA; on later pages an empty result ends the list.
                    for (int i = 0; i < 3; i++) {
                        next_datas = ShopMgr.getSortListInf(orderfield, ordersequence, charttype, page, PAGESIZE);
                        if (next_datas != null && (next_datas.size() > 0 || page > 0)) {
                            break;
                        }
                        sleep(500L);
                    }
                    // Checked again after the loop, because the loop can also end after the third
                    // failed attempt.
                    if (next_datas != null && (next_datas.size() > 0 || page > 0)) {
                        handler.sendEmptyMessage(RESULT);
                    } else {
                        handler.sendEmptyMessage(NODATA);
                    }
                } catch (JSONException e) {
                    LogUtil.e("business.", "paraseJSONException", e);
                    handler.sendEmptyMessage(ERROR);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same paging rule as getRankData, but the three attempts run back to back with no pause. An
     * empty first page posts COLLECTNODATA so the empty-collection message is shown.
     */
    private void getCOLLECTData() {
        loading = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 3; i++) {
                        next_datas = ShopMgr.getCollectList(category2, page, PAGESIZE);
                        if (next_datas != null && (next_datas.size() > 0 || page > 0)) {
                            break;
                        }
                    }
                    if (next_datas != null && (next_datas.size() > 0 || page > 0)) {
                        Log.e("per_collect", "result");
                        handler.sendEmptyMessage(RESULT);
                    } else {
                        Log.e("per_collect", "COLLECTNODATA");
                        handler.sendEmptyMessage(COLLECTNODATA);
                    }
                } catch (JSONException e) {
                    // A JSONException from any attempt ends the retries and reports ERROR.
                    handler.sendEmptyMessage(ERROR);
                }
            }
        }.start();
    }

    /**
     * Reads the whole history list from DataFactory in one call, without using page. A null or
     * empty list posts HISTORYNODATA.
     */
    private void getHistoryData() {
        loading = true;
        new Thread() {
            @Override
            public void run() {
                next_datas = DataFactory.getInstance().getBrowse_history(BusinessShopRankActivity.this);
                if (next_datas != null && next_datas.size() > 0) {
                    handler.sendEmptyMessage(RESULT);
                } else {
                    handler.sendEmptyMessage(HISTORYNODATA);
                }
            }
        }.start();
    }
}
