/*
 * Shows a page listing a club's theme activities, and a full-screen detail dialog for any row the
 * user taps. setData passes mHandler to ClubMgr to fetch the list. Tapping a row passes mHandler
 * again to fetch that item's detail. mHandler reacts by message code: 1 fills the adapter, 0 shows
 * a network-error toast, and 2 fills the detail dialog. The dialog is built on first use and then
 * refilled for each later item, and the back button hides the page.
 */
package com.alnerio.aclient.smart.ui.club;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.WirelessApp;

import java.util.List;

public class ThemeView extends BasePage{
	ClubMainActivity mContext;
	Button btnback;
	 TextView mtView,mtvtitle;
      ListView listView;
      ListAdapter mAdapter;
      /**
       * Built when the field is set up, so it uses the looper of the thread that creates the page.
       * Messages with a null obj, and codes other than 0, 1 and 2, are ignored.
       */
      Handler mHandler=new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == 1) { // 获取列表数据
					if (msg.obj != null) {
						mAdapter.setData((List<ClueSItem>) msg.obj);	
					}

				} else if (msg.what == 0) {
					WirelessApp.getInstance().showToast(mContext.getString(R.string.network_exception));
				}else if(msg.what ==2){
					if (msg.obj!=null) {
						setDetial((ClueSItem)msg.obj);
					}
				}
			}
			
		};
		/**
		 * Stays null until the first detail arrives, then is kept and reused for every later item.
		 */
		Dialog detialDlg ;
    public ThemeView(final ClubMainActivity root_activity) {
		super(root_activity);
		mContext=root_activity;
		// root_view and mInflater are inherited from BasePage.
		root_view=mInflater.inflate(R.layout.club_service, null);
		mtView=(TextView) root_view.findViewById(R.id.tv_top_title);
		mtvtitle=(TextView) root_view.findViewById(R.id.head_text);
		mtView.setVisibility(View.GONE);
		listView=(ListView) root_view.findViewById(R.id.lvcommon);
		btnback=(Button) root_view.findViewById(R.id.left_button);
		btnback.setVisibility(View.VISIBLE);
		// Back hides the page through setVisible(false) instead of closing the activity.
		btnback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setVisible(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item's id and the activity's mode URL build the detail request, whose
				// reply comes back as code 2.
				ClueSItem item=(ClueSItem)mAdapter.getItem(position);
				ClubMgr.getClubServicesDetial(root_activity.getModeUrl(), item.getCSId(), mHandler);
			}
		});
		
		mAdapter=new ListAdapter();
		listView.setAdapter(mAdapter);
		mtvtitle.setText("主题活动");
	}
    /**
     * The list fetched for url and mid reaches mHandler, where code 1 replaces the adapter's data.
     */
    public void setData(String url ,String mid){
    	ClubMgr.getClubServices(url,mid,mHandler);
    }
    
    private void setDetial(ClueSItem cs){
    	if (detialDlg==null) {
    		  detialDlg = new Dialog(mContext,android.R.style.Theme_NoTitleBar);
    		  
    	         View view = View.inflate(mContext,R.layout.club_dinfos, null);
    		  TextView title=(TextView)view.findViewById(R.id.head_text);
    		  title.setText("主题活动");
    		  Button brnButton=(Button)view.findViewById(R.id.left_button);
    		  brnButton.setVisibility(View.VISIBLE);
    		  brnButton.setOnClickListener(new View.OnClickListener() {
                  @Override			
				public void onClick(View arg0) {
					if (detialDlg!=null) {
						detialDlg.dismiss();
					}
				}
			});
    		  // On the first build the dialog is shown here, so the isShowing check below does not
    		  // show it twice.
    		  detialDlg.show();
    		  detialDlg.setContentView(view);
    		
		}
       // The text views are looked up on each call, so the reused dialog is refilled with the
       // current item.
       TextView tvtti=(TextView)detialDlg.findViewById(R.id.tvsubtitle);
       TextView tvt=(TextView)detialDlg.findViewById(R.id.tvsubdetial);
       // An empty or null name hides the subtitle rather than showing a blank line.
       if (TextUtils.isEmpty(cs.getName())) {
    	   tvtti.setVisibility(View.GONE);
	}else{
	       tvtti.setVisibility(View.VISIBLE);
	       tvtti.setText(cs.getName());
	}
       // Null or empty detail becomes "", and every '#' turns into a <br> line break before HTML
       // parsing, e.g. "a#b" becomes "a<br>b".
       String detail=TextUtils.isEmpty(cs.getDetial())?"":cs.getDetial();
       detail=detail.replace("#", "<br>");
		tvt.setText(Html.fromHtml(detail));
		// This reopens the kept dialog after its back button dismissed it for an earlier item.
		if (!detialDlg.isShowing()) {
			detialDlg.show();
		}
    }
    
    class ListAdapter extends BaseAdapter {
		List<ClueSItem> sitems;

		public void setData(List<ClueSItem> aitems) {
			// The given list is held by reference, and a null list makes getCount return 0.
			sitems = aitems;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return sitems != null? sitems.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return sitems != null? sitems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag instead of looking up their views
			// again.
			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.square_sift_list_item,
						null);
				holder = new ViewHolder();
				holder.tvright=(TextView) convertView.findViewById(R.id.right_msg);
				holder.tvleft=(TextView) convertView.findViewById(R.id.left_mesage);
				convertView.setTag(holder);
			} else {
				holder=(ViewHolder) convertView.getTag();
			}
			ClueSItem mData = sitems.get(position);
			holder.tvleft.setText(mData.getName());
			// Only the name is shown, and the right-hand text is hidden on every row.
			holder.tvright.setVisibility(View.GONE);
			return convertView;
		}
		class ViewHolder {
			TextView tvleft;
			TextView tvright;
		}
	}
}
