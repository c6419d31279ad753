/*
 * Shows the hotline directory for one city, split into three categories picked with radio buttons,
 * and lets the user search it and dial a number. Picking a category loads its groups on a worker
 * thread through ConvenienceMgr and caches them in one of three fields. It then posts a message,
 * and the Handler on the main thread fills the expandable list or shows the no-data panel. A
 * search runs the same way but posts its rows to a flat list that replaces the expandable one
 * until Back is pressed. current_state ties together the checked button, the cache that is read
 * and the hotlinetype sent to the server.
 */
package com.alnerio.aclient.smart.ui.convenience;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 便民服务热线数据展示界面
 */


public class ConvenienceMain extends MActivity {

    /**
     * 类型标识
     */
    private int current_state = -1;
    private ExpandableListView listView;
    private ConvenienceAdapter convenienceAdapter;
    private LayoutInflater mInflater;

    private String work_id = null;
    /**
     * Taken from the module_url extra and passed to every ConvenienceMgr request.
     */
    private String modeUrl;

    /**
     * Per-category caches, written by getData on a worker thread. While a cache is null, choosing
     * that category asks the server; otherwise the cached list is shown again with no request.
     */
    private List<HotlineTypeInfo> cydh_datas;
    private List<HotlineTypeInfo> shfw_datas;
    private List<HotlineTypeInfo> syfw_datas;

    private RadioButton checkedButton;
    private RadioGroup radioGroup;
    /**
     * Rows of the search list. SimpleAdapter and the item click both index into it, and it is
     * changed only on the main thread, in the search button click and the Handler.
     */
    private List<HotlineInfo> hotline_Datas;

    private ListView searchListView;
    private SimpleAdapter simpleAdapter;

    private Handler handler;
    /**
     * True from the moment a search starts until Back returns to the category list; backAction
     * uses it to choose between leaving search and finishing the activity.
     */
    private boolean isSearch = false;

    private ProgressDialog pDialog;

    private EditText editText;
    private ImageView btnprosearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
        modeUrl = getIntent().getStringExtra("module_url");

        // The work city wins when it is present and not blank; otherwise the plain city id extra
        // is used. Either way the value is trimmed.
        work_id = getIntent().getStringExtra("work_cityid");
        if (work_id == null || "".equals(work_id.trim())) {
            work_id = getIntent().getStringExtra("cityid").trim();
        }else{
        	work_id = work_id.trim();
        }

        setContentView(R.layout.convenience_layout);
        listView = (ExpandableListView) findViewById(R.id.eltypes);
        convenienceAdapter = new ConvenienceAdapter(this);
        listView.setAdapter(convenienceAdapter);
        listView.setVisibility(View.VISIBLE);
        mInflater = LayoutInflater.from(this);
        listView.expandGroup(1);

        Button back = (Button)findViewById(R.id.btnproback);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backAction();
            }
        });

        searchListView = (ListView) findViewById(R.id.search_eltypes);
        simpleAdapter = new SimpleAdapter();
        searchListView.setAdapter(simpleAdapter);
        searchListView.setVisibility(View.GONE);
        
        listView.setOnChildClickListener (new ChildClickListener());
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {
                // Blank or missing numbers are ignored. A value containing a slash holds several
                // numbers and goes to a chooser; anything else opens the dialer prefilled with it
                // (ACTION_DIAL does not place the call).
                if (hotline_Datas.get(location).getPhone()!= null && !"".equals(hotline_Datas.get(location).getPhone().trim())) {
                    String phone = hotline_Datas.get(location).getPhone().trim();
                    if(phone.indexOf("/") != -1){
                        showMorePhoneDialog(phone.trim());
                    }else{
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:"+hotline_Datas.get(location).getPhone().trim()));
                        startActivity(intent);
                    }

                }
            }
        });

        // One spinner is shared by loading and searching, and the Handler dismisses it on every
        // message it receives.
        pDialog = new ProgressDialog(this);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.setMessage(getResources().getString(R.string.data_get));

        radioGroup = (RadioGroup) findViewById(R.id.progroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
              // The groups are cleared at once so the previous category is not shown while the new
              // one loads.
              convenienceAdapter.setData(null);
              findViewById(R.id.nodata_panel).findViewById(R.id.nodata_panel).setVisibility(View.GONE);
              searchListView.setVisibility(View.GONE);
              switch (checkedId) {
              case R.id.cydh:
                  // The state value is also the hotlinetype sent to the server, so 0, 1 and 2 must
                  // stay in step with the button ids and the three caches.
                  current_state = 0;
                  if(cydh_datas == null){
                      pDialog.show();
                      getData(current_state);
                  }else{
                      // When the list is cached, message 1 makes the Handler show the list for
                      // current_state with no request.
                      handler.sendEmptyMessage(1);
                  }

                  break;
              case R.id.shfw:
                  current_state = 1;
                  if(shfw_datas == null){
                      pDialog.show();
                      getData(current_state);
                  }else{
                      handler.sendEmptyMessage(1);
                  }

                  break;
              case R.id.syfw:
                  current_state = 2;
                  if(syfw_datas == null){
                      pDialog.show();
                      getData(current_state);
                  }else{
                      handler.sendEmptyMessage(1);
                  }
                  break;
                  default:
              }
            }
        });

        // shfw is checked at the end of onCreate, which fires the listener above and loads
        // category 1 first.
        checkedButton = (RadioButton) findViewById(R.id.shfw);

        btnprosearch = (ImageView) findViewById(R.id.btnprosearch);
        editText = (EditText) findViewById(R.id.btnproet);

        editText.clearFocus();
        btnprosearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Old results are cleared and the list refreshed before the new search starts, so
                // stale rows are not shown while it runs.
                if(hotline_Datas!= null){
                    hotline_Datas.clear();
                }
                simpleAdapter.notifyDataSetChanged();
                String keys = editText.getEditableText().toString();
                // Only a non-blank keyword starts a search. It is sent with the category now
                // selected, and the flag set here lets Back return to the category list.
                if(keys != null && !keys.trim().equals("")){
                    pDialog.show();
                    isSearch = true;
                    searchKey(keys, current_state);
                }else{
                    Toast.makeText(ConvenienceMain.this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The Handler must be assigned before setChecked below. That call runs the checked
        // listener, whose worker threads or message 1 post to this field.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (pDialog != null)
                    pDialog.dismiss();
                // Messages: -1 means all three attempts returned nothing, 0 means the server
                // answered with an empty list, and 1 means the cache for current_state is ready.
                switch (msg.what) {
                    case -1:
                        findViewById(R.id.nodata_panel).findViewById(R.id.nodata_panel).setVisibility(android.view.View.VISIBLE);
                        Toast.makeText(ConvenienceMain.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
                        break;
                    case 0:
                        findViewById(R.id.nodata_panel).findViewById(R.id.nodata_panel).setVisibility(android.view.View.VISIBLE);
                        break;
                    case 1://正常获取类型集合
                        listView.setVisibility(android.view.View.VISIBLE);
                        findViewById(R.id.nodata_panel).findViewById(R.id.nodata_panel).setVisibility(android.view.View.GONE);
                        searchListView.setVisibility(View.GONE);
                        // The list is chosen by current_state at the time the message is handled,
                        // not by the state the fetch was started for.
                        if (current_state == 0) {
                            convenienceAdapter.setData(cydh_datas);
                        } else if (current_state == 1) {
                            convenienceAdapter.setData(shfw_datas);
                        } else if (current_state == 2) {
                            convenienceAdapter.setData(syfw_datas);
                        }
                        break;
                    // 2: search results carried in the message are copied into hotline_Datas,
                    // which the search adapter reads. A later search on a worker thread
                    // therefore does not change the rows on screen.
                    case 2:
                        if(hotline_Datas == null){
                            hotline_Datas = new ArrayList<HotlineInfo>();
                        }
                        hotline_Datas.clear();
                        simpleAdapter.notifyDataSetChanged();

                        hotline_Datas.addAll((List<HotlineInfo>) msg.obj);
                        searchListView.setVisibility(View.VISIBLE);
                        listView.setVisibility(android.view.View.GONE);
                        findViewById(R.id.nodata_panel).findViewById(R.id.nodata_panel).setVisibility(android.view.View.GONE);
                        simpleAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        };
        
        checkedButton.setChecked(true);
    }

    /**
     * Flat adapter for search results that reads hotline_Datas directly. The item click indexes
     * that list itself, so getItem and getItemId are not relied on.
     */
    private class SimpleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (hotline_Datas!= null) ? hotline_Datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then recycled; the selector background is set only on
            // inflation and stays with the recycled view.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.convenience_list_item, null);
                convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.pro_sp_sel));
            }
            // Prefixing "" hands setText a String, so a null title or phone shows as the text
            // "null".
            HotlineInfo psItem = hotline_Datas.get(position);
            ((TextView) convertView.findViewById(R.id.title))
                    .setText("" + psItem.getTitle());

            ((TextView) convertView.findViewById(R.id.phone))
                    .setText("" + psItem.getPhone());

            return convertView;
        }
    }

    /**
     * 监听
     */
    private class ChildClickListener implements ExpandableListView.OnChildClickListener{

        /**
         * Maps a child click to the hotline at groupPosition and childPosition in the cache for
         * current_state, then dials it by the same rules as a search row.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, android.view.View v, int groupPosition, int childPosition, long id) {

            List<HotlineTypeInfo> tempDatas = null;
            if (current_state == 0) {
                tempDatas = cydh_datas;
            } else if (current_state == 1) {
                tempDatas = shfw_datas;
            } else if (current_state == 2) {
                tempDatas = syfw_datas;
            }

            if (tempDatas != null) {
                HotlineInfo tempHotlineInfo = tempDatas
                        .get(groupPosition).getHotlineListDatas().get(childPosition);
                if (tempHotlineInfo.getPhone() != null && !"".equals(tempHotlineInfo.getPhone().trim())) {
                    String phone = tempHotlineInfo.getPhone().trim();
                    if(phone.indexOf("/") != -1){
                        showMorePhoneDialog(phone.trim());
                    }else{
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:"+tempHotlineInfo.getPhone().trim()));
                        startActivity(intent);
                    }
                }
            }

            // Returning false leaves the click unconsumed by this listener.
            return false;
        }
    }
    /**
     * 当有多个电话号码时
     * @param phone 电话
     */
    private void showMorePhoneDialog(String phone) {
        // Each slash-separated part becomes one choice; for example "111/222" offers "111" and
        // "222". The chosen part is trimmed before dialing, so spaces around the slash do not
        // matter.
        final String[] items = phone.split("/");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择电话").setCancelable(true)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + items[which].trim()));
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean result = false;
        switch (keyCode) {
            // Key code 4 is KEYCODE_BACK. It is consumed here so Back first leaves the search
            // results instead of closing the activity.
            case 4:
                backAction();
                result = true;
                break;
            default:
                break;

        }
        return result;

    }

    /**
     * Leaving search restores the expandable list and hides the no-data panel; the search rows
     * stay in hotline_Datas but are hidden.
     */
    private void backAction(){
        if(isSearch){
            isSearch = false;
            listView.setVisibility(android.view.View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            findViewById(R.id.nodata_panel).findViewById(R.id.nodata_panel).setVisibility(android.view.View.GONE);
        }else{
            finish();
        }
    }

    /**
     * Hides the category list and the no-data panel, then queries the server on a worker thread,
     * sending state as hotlinetype together with the keyword.
     */
    public void searchKey(final String keyWords, final int state){

        findViewById(R.id.nodata_panel).findViewById(R.id.nodata_panel).setVisibility(android.view.View.GONE);
        listView.setVisibility(android.view.View.GONE);
        new Thread() {
            public void run() {

                    int count = 0;
                List<HotlineInfo> datas = null;
                // Up to three attempts are made. A null result or a JSONException counts as a
                // failure and is retried, while any non-null list, even an empty one, ends the
                // loop.
                while (count < 3) {
                    try {
                         datas = ConvenienceMgr.getHotlineListDatas(modeUrl, work_id, state+"", keyWords);
                        if (datas != null) {
                            break;
                        }
                    } catch (JSONException e) {
                       e.printStackTrace();
                    }
                    count++;
                }

                // A non-empty list goes out as message 2 with the list as obj, an empty list as
                // message 0, and null after all attempts as message -1.
                if (datas != null && datas.size() > 0) {
                    handler.obtainMessage(2, datas).sendToTarget();
                } else {
                    if(datas != null){
                        handler.sendEmptyMessage(0);
                    }else{
                        handler.sendEmptyMessage(-1);
                    }
                }
            }
        }.start();
    }

    /**
     * Fetches the groups of one category on a worker thread, using the same three-attempt loop and
     * empty/null mapping as searchKey.
     */
    public void getData(final int state) {
        new Thread() {
            public void run() {
                int count = 0;
                List<HotlineTypeInfo> datas = null;
                while (count < 3) {
                    try {
                        datas = ConvenienceMgr.getData(modeUrl, work_id, state+"");
                        if (datas != null) {
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    count++;
                }
                // The cache field is written before message 1 is sent, so the Handler finds it
                // filled. An empty answer leaves the cache null, so choosing that category again
                // asks the server again.
                if (datas != null && datas.size() > 0) {
                    if (state == 0) {
                        cydh_datas = datas;
                        handler.sendEmptyMessage(1);
                    } else if (state == 1) {
                        shfw_datas = datas;
                        handler.sendEmptyMessage(1);
                    } else if (state == 2) {
                        syfw_datas = datas;
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    if(datas != null){
                        handler.sendEmptyMessage(0);
                    }else{
                        handler.sendEmptyMessage(-1);
                    }

                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared spinner, which may still be showing while a request runs.
        pDialog.dismiss();
        super.onDestroy();
    }
}
