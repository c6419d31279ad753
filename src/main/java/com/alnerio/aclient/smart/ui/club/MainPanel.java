/*
 * Runs the main club screen: getData loads the club info on a worker thread with up to three tries
 * and posts 1 or -1 to handler. On 1 the handler shows the level icon or a fixed label and the
 * score, stores the user level in the activity, and builds one button per module. Module ids "1"
 * to "4" pick each button's icon and the page it opens. Every button checks checkClubVIP at click
 * time and shows a toast instead when it fails. init runs in the constructor, so handler exists
 * before any getData can post to it.
 */
package com.alnerio.aclient.smart.ui.club;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.util.ListViewCache;

import java.util.List;

import org.json.JSONException;

public class MainPanel extends BasePage  {

	private Handler handler = null;
	private TianyiClubInfo tianyiClubInfo;
	private ProgressDialog pDialog;
	
	private View top_inf_panel;
	private TextView deng_ji;
	private TextView ji_fen;
	private ImageView dengji_image;
	private LinearLayout content_scroll_panel;
	private ListViewCache listViewCache;
	
	/**
	 * The module panel stays hidden until a module list arrives; ListViewCache loads the level
	 * icon.
	 */
	public MainPanel(ClubMainActivity root_activity) {
		super(root_activity);
		root_view = mInflater.inflate(R.layout.clubmain_layout, null);
		pDialog = new ProgressDialog(root_activity);
	      //实例化ProgressDialog对象
	      pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
         pDialog.setMessage(root_activity.getResources().getString(R.string.data_get));
		content_scroll_panel = (LinearLayout) root_view.findViewById(R.id.content_scroll_panel);
		content_scroll_panel.setVisibility(View.GONE);
		// -1 is MATCH_PARENT, so the page fills its parent both ways.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
		root_view.setLayoutParams(layoutParams);
		//图片缓存管理
		listViewCache = new ListViewCache(root_activity);
		init();
	}
	
	/**
	 * Looks up the header views and creates the handler that turns a loaded TianyiClubInfo into
	 * UI.
	 */
	public void init(){
         top_inf_panel = root_view.findViewById(R.id.top_inf_panel);
         deng_ji = (TextView) top_inf_panel.findViewById(R.id.deng_ji);
         ji_fen = (TextView) top_inf_panel.findViewById(R.id.ji_fen);
         dengji_image = (ImageView) top_inf_panel.findViewById(R.id.dengji_image);
        
         
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if(pDialog != null){
					pDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					
					if(tianyiClubInfo != null){
						// A null or blank icon URL hides the image and shows a fixed level text;
						// otherwise the icon is loaded through listViewCache into dengji_image.
						if(tianyiClubInfo.getLevelIcon() == null || "".equals(tianyiClubInfo.getLevelIcon().trim())){
							dengji_image.setVisibility(View.GONE);
							deng_ji.setText("客户等级:"+"普通客户");
						}else{
							dengji_image.setVisibility(View.VISIBLE);
						    
						    //设置读取后的图片
						    listViewCache.setSimpleImage(tianyiClubInfo.getLevelIcon(), dengji_image, R.drawable.gold_card);
							
							deng_ji.setText("客户等级:");
						}
						//设置等级
						root_activity.setUserLevel(tianyiClubInfo.getUserLevel());
						ji_fen.setText("当前积分:"+tianyiClubInfo.getUserScore());
						setMainModeType(tianyiClubInfo.getListDate());
						
					}
					break;
				case -1:
					Toast.makeText(root_activity, R.string.network_exception, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};


	}
	
	/**
	 * A null list leaves the panel hidden. Otherwise the panel is cleared and rebuilt, so a
	 * repeated load replaces the rows instead of adding to them. An empty list gives a visible
	 * empty panel.
	 */
	private void setMainModeType(List<TianyiClubModule> dataTianyiClubModule ){
		if(dataTianyiClubModule != null ){
			
			content_scroll_panel.setVisibility(View.VISIBLE);
			int size = dataTianyiClubModule.size();
			content_scroll_panel.removeAllViews();
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
			content_scroll_panel.setLayoutParams(layoutParams);
			 for (int i =0;i<size;i++ ){
				 
				 View tempView = mInflater.inflate(R.layout.clubmain_item_layout, null);
				 ImageButton temp_ImageButton = (ImageButton)tempView.findViewById(R.id.exercise); 
				 TianyiClubModule tempTianyiClubModule = dataTianyiClubModule.get(i);
				 tempTianyiClubModule.getModuleName();
				 // Final so that the click listeners can capture the id and pass it to the page
				 // they open.
				 final String mode_id = tempTianyiClubModule.getModuleId();
				 tempTianyiClubModule.getModuleIcon();
				 LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(-1, -2);
				 tempView.setLayoutParams(layoutParams1);
				 // The row is added before the id is checked, so an id other than "1" to "4" still
				 // shows a row, with the layout's default button and no click listener.
				 content_scroll_panel.addView(tempView);
				 if(mode_id.equalsIgnoreCase("1")){
					 
					 temp_ImageButton.setImageResource(R.drawable.club_project);
					 temp_ImageButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The check runs on each click against the latest tianyiClubInfo, not
							// the data at the time the row was built.
							if( checkClubVIP()){
									// Each click builds a new page, and setData starts its request
									// at once.
									ClubServiceView serviceView = new ClubServiceView(root_activity);
			                        serviceView.setData(root_activity.getModeUrl(), mode_id, root_activity.getUserLevel());
			                        serviceView.setVisible(true);
			                  }else {
			                	  Toast.makeText(root_activity, "你的积分尚未达到，不能参加!", Toast.LENGTH_SHORT).show();
							}
							
						}
					});
					 
				 }else if(mode_id.equalsIgnoreCase("2")){
					
					 temp_ImageButton.setImageResource(R.drawable.club_exercise);
					 temp_ImageButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						      if( checkClubVIP()){
		                               ThemeView themeView = new ThemeView(root_activity);
		                               themeView.setData(root_activity.getModeUrl(), mode_id);
		                               themeView.setVisible(true);
		                    }else {
											Toast.makeText(root_activity, "你的积分尚未达到，不能参加!", Toast.LENGTH_SHORT).show();
									}
								
							}
					});
					 
				 }else if(mode_id.equalsIgnoreCase("3")){
				  
					
					 temp_ImageButton.setImageResource(R.drawable.club_item);
					 temp_ImageButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						   if( checkClubVIP()){
						    	ClubCharacteristic clubCharacteristic = new ClubCharacteristic(root_activity);
	                            clubCharacteristic.setVisible(true);
	                            // The page is made visible before run(mode_id) starts its work.
	                            clubCharacteristic.run(mode_id);
			           }else {
											Toast.makeText(root_activity, "你的积分尚未达到，不能参加!", Toast.LENGTH_SHORT).show();
									}
							
						}
					});
					 
				 }else if(mode_id.equalsIgnoreCase("4")){
				
					 temp_ImageButton.setImageResource(R.drawable.club_member);
					 temp_ImageButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						      if( checkClubVIP()){
			                         ClubVipPanel clubVipPanel = new ClubVipPanel(root_activity);
			                         clubVipPanel.setVisible(true);
			                }else {
									Toast.makeText(root_activity, "你的积分尚未达到，不能参加!", Toast.LENGTH_SHORT).show();
							}
							
						}
					});
					 
				 }
				 
			 }
			
		}
	}
	/**
	 * True only when the info is loaded and the level is neither null nor "0". For example, "10"
	 * passes, while "0", a null level or no loaded info fails.
	 */
	private boolean  checkClubVIP(){
		 if (tianyiClubInfo != null && tianyiClubInfo.getUserLevel() != null && !tianyiClubInfo.getUserLevel().equals("0")){
            return true;
		 }
			return false;
	}

	/**
	 * Shows the spinner, then fetches on a worker thread; the handler dismisses the spinner for
	 * both outcomes.
	 */
	public void getData() {
		   if(pDialog != null){
			   pDialog.show();
		   }
		   new Thread() {
				public void run() {
					int count = 0;
					// count is raised before each try, so there are three tries at most, and the
					// loop stops at the first non-null result.
					while (count < 3) {
						count++;
						try {
							tianyiClubInfo = ClubMgr.getMainTypeDate(root_activity.getModeUrl(),root_activity.getCityCode());
							if (tianyiClubInfo != null) {
								break;
							}

						} catch (JSONException e) {
							// A parse failure is printed and counts as a failed try.
							e.printStackTrace();
						}
					}
					// The field is written on the worker thread and read by the handler only after
					// this message.
					if (tianyiClubInfo != null) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(-1);
					}
				}
			}.start();
	}
}
