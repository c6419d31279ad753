/*
 * Builds a paged list of the user's messages for a host screen to embed through getView. setData
 * loads page msg_index on a worker thread and posts the list to mHandler. The handler uses code 0
 * for a page, -1 for a last page, 1 for an item's detail and 2 for a "no more data" notice.
 * MyListAdapter shares the same list object and appends a "more" row after a full page. Tapping
 * that row fetches the next page, and tapping a message fetches its detail, which opens as a
 * dialog or as a web page when it has a URL. setData must be called before anything is shown.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.WapPageActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.syncadapter.MsgItem;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;

import java.util.List;

public class MsgcenterView {
    private Context mContext;
    private View mView;

    public MsgcenterView(Context context) {
        mContext = context;
        // The layout is inflated with no parent because the host decides where the view goes.
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.person_msg, null);
        listView = (ListView) mView.findViewById(R.id.lvpersonmsg);
        mAdapter = new MyListAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MsgItem item = (MsgItem) parent.getAdapter().getItem(position);
                // "-120" marks the "more" row that MyListAdapter appends; its removal from the end
                // drops it, on screen too, before the next page is added.
                if (item.getId().equals("-120")) {
                    // The last element is the "more" row, since the adapter appended it to this
                    // same list object.
                    if (list != null && list.size() > 0) {
                        list.remove(list.size() - 1);
                        mAdapter.notifyDataSetChanged();
                    }
                    // Pages count from 0: setData fetches page 0, so the first tap on "more" asks
                    // for page 1.
                    msg_index++;
                    new Thread() {
                        public void run() {
                            final List<MsgItem> listmore = PersonCenterMgr
                                    .getInstance()
                                    .getMsgItems(msg_index);
                            // An empty or failed page is posted as -1, so no "more" row is added
                            // again, followed by 2 to show the "no more data" toast. A page is
                            // added on the UI thread, where the adapter reads the list.
                            if (listmore != null && listmore.size() > 0) {
                                // The post and the message go to the same handler queue in order,
                                // so addAll finishes before message 0 hands the grown list to the
                                // adapter.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        list.addAll(listmore);
                                    }
                                });
                                mHandler.sendMessage(Message.obtain(mHandler, 0,
                                        list));
                            } else {
                                mHandler.sendMessage(Message.obtain(mHandler, -1,
                                        list));
                                mHandler.sendMessage(Message.obtain(mHandler, 2));
                            }
                        }
                    }.start();

                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            // The detail is fetched by the tapped item's id; a null result makes
                            // the handler show a load-failure toast.
                            MsgItem aitem = PersonCenterMgr.getInstance()
                                    .getMsgItemDetail(item.getId());

                            mHandler.sendMessage(Message.obtain(mHandler, 1,
                                    aitem));
                        }
                    }.start();
                }

            }

        });
    }

    /**
     * Created with the view, so it runs on that thread; -1 and 0 refresh the adapter, 1 opens a
     * detail and 2 shows the end-of-data toast.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -1) {
                if (list == null) {
                    WirelessApp.getInstance().showToast("数据加载失败！");
                }
                // Code -1 stops the adapter from appending another "more" row.
                mAdapter.setData(list, -1);
            } else
                if (msg.what == 0) {
                if (list == null) {
                    WirelessApp.getInstance().showToast("数据加载失败！");
                }
                // Code 0 lets the adapter add a "more" row when the list holds a multiple of 10
                // items.
                mAdapter.setData(list, 0);
            } else if (msg.what == 1) {
                MsgItem item = (MsgItem) msg.obj;
                if (item != null) {
                    // A detail without a URL opens in a dialog titled with its time; otherwise
                    // WapPageActivity loads the URL with an empty title.
                    if (TextUtils.isEmpty(item.getMsgUrl())) {
                        showMsgDlg(item.getTime(), item.getContent());
                    } else {
                        Intent it = new Intent();
                        it.putExtra("param_wap_url", item.getMsgUrl());
                        it.putExtra("param_wap_title", "");
                        it.setClass(mContext, WapPageActivity.class);
                        mContext.startActivity(it);
                    }
                } else {
                    WirelessApp.getInstance().showToast("数据加载失败！");
                }
            } else if (msg.what == 2) {
                WirelessApp.getInstance().showToast("没有加载到更多数据！");
            }
        }
    };
    /**
     * The adapter stores this same object, so appending or removing its "more" row changes this
     * list too.
     */
    List<MsgItem> list = null;

    public void setData() {
        new Thread() {
            public void run() {
                // Replaces the list with page msg_index (0 on first use), and code 0 then shows it
                // with a "more" row if it is full.
                list = PersonCenterMgr.getInstance().getMsgItems(msg_index);
                mHandler.sendMessage(Message.obtain(mHandler, 0, list));
            }
        }.start();
    }

    public View getView() {
        return mView;
    }

    private ListView listView;
    MyListAdapter mAdapter;
    /**
     * Page number sent to getMsgItems; only a tap on "more" increases it.
     */
    int msg_index = 0;

    class MyListAdapter extends BaseAdapter {
        public MyListAdapter() {

        }

        class ViewHolder {
            TextView tvmdname;
            TextView tvmdinfo;
        }

        private LayoutInflater listContainer;
        private List<MsgItem> cItens;

        /**
         * The "more" row is appended after exactly 10, 20, 30 … items when type is not -1. For
         * example, 10 items show as 11 rows and 17 items show with no extra row, while a null or
         * empty list shows nothing.
         */
        public void setData(List<MsgItem> items, int type) {
            cItens = items;
            if (cItens != null && cItens.size() > 0) {
                if (cItens.size() % 10 == 0 && type != -1) {
                    MsgItem tmpend = new MsgItem();
                    tmpend.setContent("       更多...");
                    tmpend.setId("-120");
                    cItens.add(tmpend);
                }
            }
            notifyDataSetChanged();

        }

        {
            // An instance initializer, so the inflater is ready before the first getView call.
            listContainer = LayoutInflater.from(mContext);
        }

        /**
         * 获取item个数
         */
        public int getCount() {
            return cItens != null ? cItens.size() : 0;
        }

        public Object getItem(int arg0) {
            return cItens != null ? cItens.get(arg0) : null;
        }

        public long getItemId(int arg0) {
            // The id is just the row position.
            return arg0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the stored ViewHolder, so the two findViewById lookups happen
            // only once per row view.
            if (convertView == null) {
                convertView = listContainer.inflate(R.layout.center_item, null);
                holder = new ViewHolder();
                holder.tvmdname = (TextView) convertView
                        .findViewById(R.id.tvmdName);
                holder.tvmdinfo = (TextView) convertView
                        .findViewById(R.id.tvmdinfo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MsgItem cItem = cItens.get(position);
            // New messages are coloured orange and read ones green, both at 18sp.
            if (cItem.getNewMsg()) {
                holder.tvmdname.setTextColor(0xfffca230);
                holder.tvmdname.setTextSize(18.0f);
            } else {
                holder.tvmdname.setTextColor(0xff469100);
                holder.tvmdname.setTextSize(18.0f);
            }
            holder.tvmdname.setText(cItem.getContent());
            holder.tvmdinfo.setText(cItem.getTime());
            // The time line is hidden only on the "more" row and is shown again for others,
            // because recycled views keep the last visibility set.
            if (cItem.getId().equals("-120")) {
                holder.tvmdinfo.setVisibility(View.GONE);
            } else {
                holder.tvmdinfo.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    AlertDialog dialog;

    private void showMsgDlg(String time, String msg) {
        // One dialog is created and reused, with its title and text replaced on each tap.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(mContext)
                    .setPositiveButton(android.R.string.ok,
                            null).create();
        }
        dialog.setTitle(time);
        dialog.setMessage(msg);
        dialog.show();
    }
}
