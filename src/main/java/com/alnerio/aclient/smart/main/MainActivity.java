/*
 * Home screen activity. It shows a cover page while it works out the user's city: from the saved
 * id, from a location lookup, or from a picker that opens after a 3.5 s timeout. It then loads
 * that city's module list into a grid and flips the cover away with a 3D rotation. handleMainView
 * fetches the area and passes it to setMainView, which sets the background and preferences and, on
 * a first load, runs the config, update and phone-number checks. It then passes the area to
 * checkIfFromNotification to route any push message in the launch intent. Grid taps go to
 * gridViewClick, and the shared handler turns message codes from timers and background threads
 * into UI work.
 */
package com.alnerio.aclient.smart.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.ReceiveListener;
import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.AreaItem;
import com.alnerio.aclient.smart.areas.CityItem;
import com.alnerio.aclient.smart.areas.GvAdapter;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.areas.ProvinceBean;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.common.SuperConfig;
import com.alnerio.aclient.smart.db.DataStore;
import com.alnerio.aclient.smart.loc.AddrItem;
import com.alnerio.aclient.smart.loc.LocationMgr;
import com.alnerio.aclient.smart.movies.MoviesMgr;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.shop.BusinessShopMainActivity;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticatorActivity;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.sync.authenticator.PersoncenterActivity;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.ui.astro.AstroActivity;
import com.alnerio.aclient.smart.ui.club.ClubMainActivity;
import com.alnerio.aclient.smart.ui.company.CompanyActivity;
import com.alnerio.aclient.smart.ui.convenience.ConvenienceMain;
import com.alnerio.aclient.smart.ui.discount.DiscountActivity;
import com.alnerio.aclient.smart.ui.exercise.Android_activityActivity;
import com.alnerio.aclient.smart.ui.exercise.ExerciseMain;
import com.alnerio.aclient.smart.ui.living.LivingActivity;
import com.alnerio.aclient.smart.ui.living.LivingZJGActivity;
import com.alnerio.aclient.smart.ui.luntan.CSluntanActivity;
import com.alnerio.aclient.smart.ui.market.ApplicationBean;
import com.alnerio.aclient.smart.ui.market.MarketActivity;
import com.alnerio.aclient.smart.ui.medicine.MedicineMainActivity;
import com.alnerio.aclient.smart.ui.movies.Film_TimeActivity;
import com.alnerio.aclient.smart.ui.phone.PhoneActivity;
import com.alnerio.aclient.smart.ui.pro.ProcedureAcrivity;
import com.alnerio.aclient.smart.ui.raffle.RaffleActivity;
import com.alnerio.aclient.smart.ui.sitemap.Url_Tool_bar;
import com.alnerio.aclient.smart.ui.square.Square_MainTabActivity;
import com.alnerio.aclient.smart.ui.traffic.TrafficMainActivity;
import com.alnerio.aclient.smart.ui.travel.Traver_Home_Page;
import com.alnerio.aclient.smart.ui.util.Screen;
import com.alnerio.aclient.smart.ui.weather.Weather_Activity;
import com.alnerio.aclient.smart.util.DataReadyInterface;
import com.alnerio.aclient.smart.util.FileUtils;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.ImageUtil;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class MainActivity extends MActivity {

	private static final String TAG = "WirelessCity";
	/**
	 * Dialog ids handled by onCreateDialog. The values 1 to 6 are also used as handler message
	 * codes, where they mean different things: for example, a handler message of 5 opens the
	 * update dialog, not the network one.
	 */
	private static final int DIALOG_CONFIRM_QUIT = 1;
	private static final int DIALOG_CONFIRM_UPDATE = 2;
	private static final int DIALOG_ABOUT = 3;
	private static final int DIALOG_SD_ERROR = 4;
	private static final int DIALOG_NETWORK_ERROR = 5;
	private static final int DIALOG_FUNCTION_ERROR = 6;

	/**
	 * Handler code that clears an expired title message. It sits outside the 0 to 6 range the
	 * handler already uses, so removeMessages(PULL_MSG_END) cannot cancel any other pending work.
	 */
	private static final int PULL_MSG_END = 11;

	private GridView grid;
	private GvAdapter mAdapter;
	private LocationMgr lMgr;
	/**
	 * Address from the last location fix or cell lookup. It is only set on the path where no city
	 * id was saved.
	 */
	private AddrItem addrItem;
	/**
	 * Cached province list for the change-city button. It stays null until the first successful
	 * fetch, and every later tap reuses it without a new request.
	 */
	private List<ProvinceBean> mProvinceBeans;
	/**
	 * Area whose modules the grid shows. It is null until handleMainView gets data, and that null
	 * is what makes onResume retry initTask and makes onNewIntent skip notification routing.
	 */
	private AreaItem aItem;
	private Dialog selareaDlg;
	private Button btnChangeCity;
	private Button btnQuit;
	private TextView tvName;
	public int versionCode = 0;
	public String versionName = "";
	private String areaName = "";
	private String mobileNum;
	private ProgressDialog dialog;
	/**
	 * Set as a side effect of isVersionUpdated when the server version equals the local one; the
	 * About dialog reads it.
	 */
	private boolean isNewestVersion;
	private int screen_height;
	private SharedPreferences settings;
	/**
	 * Guard shared by the location callback, the cell-id fallback and the 3.5 s timer. Whichever
	 * of them runs first sets it, and the others then do nothing, so only one city load or picker
	 * starts.
	 */
	private boolean isTimeOut = false;
	/**
	 * Time at which onCreate started the cover page. setMainView uses it to keep the cover visible
	 * for at least 4 s in total.
	 */
	private long startTime = 0;
	/**
	 * Bitmap currently used as the grid background. It is kept so it can be recycled before a new
	 * one replaces it.
	 */
	private Bitmap gvbk = null;
	private View mContainer;
	private View mCoverPage, mIconPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "=MainActivity:onCreate=");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must run first, because versionName feeds later server requests and version comparisons.
		getCurrentVersion();
		settings = WirelessApp.getInstance().getSettings();
		WirelessApp.getInstance().startBackService();

		mContainer = findViewById(R.id.container);
		mCoverPage = findViewById(R.id.cover_page);
		mIconPage = findViewById(R.id.icon_page);

		grid = (GridView) findViewById(R.id.myGrid);
		mAdapter = new GvAdapter(this,grid);
		grid.setAdapter(mAdapter);
		// Spacing depends on screen height, so the grid fits shorter screens.
		grid.setVerticalSpacing(getGridVerticalSpacing());

		tvName = (TextView) findViewById(R.id.grid_title_name);
		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GvAdapter tmpAdapter = (GvAdapter) parent.getAdapter();
				ModuleItem item = tmpAdapter.getItem(position);
				// Records the tap as "areaName-moduleName" before dispatching, so even taps that
				// end in an error dialog are counted.
				WirelessApp.getInstance().addUseFunction(tmpAdapter.getAreaName()+"-"+item.getModuleName());
				gridViewClick(tmpAdapter.getAreaItem(), item);
			}
		});
		btnQuit = (Button) findViewById(R.id.btnQuit);
		btnQuit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_CONFIRM_QUIT);
			}
		});
		btnChangeCity = (Button) findViewById(R.id.btn_city_name);
		btnChangeCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mProvinceBeans == null) {
					// The button is disabled while the request is in flight, so repeated taps
					// cannot start parallel fetches; the callback re-enables it whether or not
					// data came back.
					findViewById(R.id.btn_city_name).setEnabled(false);
					MaintainMgr.getInstance().getSupportCityList("","",new MaintainMgr.AreaReadyCallback() {
						@Override
						public void dataReady(Object data) {
							findViewById(R.id.btn_city_name).setEnabled(true);
							if (data != null) {
								mProvinceBeans = (List<ProvinceBean>) data;
								// Passing false makes a failed module load after this pick show a
								// toast instead of reopening the picker.
								showSelectDlg(mProvinceBeans, false);
							}else
								showToast("城市列表加载失败");
						}
					});
				}else {
					showSelectDlg(mProvinceBeans, false);
				}
			}
		});
		// Taken before the cover work starts, so the 4 s minimum in setMainView counts from here.
		startTime = System.currentTimeMillis();

		doCoverChange();
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
		anim.setInterpolator(new LinearInterpolator());
		(findViewById(R.id.progressBar1)).startAnimation(anim);

		networkCheck();
		
		lMgr = new LocationMgr(this,"detail");
		DataStore.getInstance().initData();
		
		// Logs in silently only when the user chose to save the account.
		if (settings.getBoolean("saveaccount", false)) 
			MaintainMgr.getInstance().doLoginSilence();
		
		initTitle();
	}

	 @Override
	 protected void onStart() {
	 super.onStart();
		 // Colours the title bar to show the build mode. Test mode wins over debug mode, and
		 // release builds use the normal drawable.
		 if (Constants.TEST_MODE) {
			 findViewById(R.id.pagetitlebar).setBackgroundColor(Color.RED);
		 }else if(Constants.DEBUG_MODE){
			 findViewById(R.id.pagetitlebar).setBackgroundColor(Color.rgb(255, 128, 0));
		 }else{
			 findViewById(R.id.pagetitlebar).setBackgroundResource(R.drawable.maintitle_bar);
		 }
	 }

	 @Override
	 protected void onNewIntent(Intent intent) {
		 super.onNewIntent(intent);
		 // Before the area is loaded there is nothing to route into; the first load calls
		 // checkIfFromNotification with getIntent() itself.
		 if (aItem != null	) {
			checkIfFromNotification(aItem, intent);
		 }
	
	 }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps retrying the city and module lookup on every resume until an area has loaded.
		if (aItem == null) {
			initTask();
		}
	}

	private void initTask() {
		// Resets location state before deciding between the saved city and a fresh lookup.
		lMgr.closeGPS();
		WirelessApp.cityId = WirelessApp.getInstance().getCurrentCityID();
		if (TextUtils.isEmpty(WirelessApp.cityId)) {
			// No saved city, so the city is located. The first usable address wins, through
			// isTimeOut, and is saved as "cityaddress" for the next launch.
			lMgr.startLocation(new ReceiveListener() {
				@Override
				public void onReceive(String location) {
					// One fix is enough, so updates stop at once.
					lMgr.stopLocation();
					addrItem = lMgr.parseAddr(location);
					if (addrItem != null) {// 百度地图可以根据经纬度解析地址
						String addr = addrItem.getAddress();
						WirelessApp.getInstance().setSaveString("cityaddress", addr);
						NetworkUtilities.sendLocationNetworkInfo(addrItem);
						if (!isTimeOut) {// 防止多重定位失败!
							LogUtil.i("WirelessCity", "address=" + location);
							isTimeOut = true;
							handleMainView("", addr, true);
						}
					}else {// 根据经纬度无法解析地址,使用cell id
						lMgr.getLocationByCW(new DataReadyInterface() {
							@Override
							public void onDataReady(Object obj) {
								if (obj != null) {
									addrItem = (AddrItem) obj;
									if (!isTimeOut) {
										isTimeOut = true;
										handleMainView("",addrItem.getAddress(), true);
										WirelessApp.getInstance().setSaveString("cityaddress", addrItem.getAddress());
										NetworkUtilities.sendLocationNetworkInfo(addrItem);
									}
								}
							}
						});
					}
				}
			});
			// Timeout for the lookup. If no address has arrived 3500 ms after this point,
			// isTimeOut is claimed and the user picks a city from the server list instead. When
			// the list fails, a missing network gets the network dialog and anything else gets a
			// toast.
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						if (!isTimeOut) {
							isTimeOut = true;
							MaintainMgr.getInstance().getSupportCityList("","",new MaintainMgr.AreaReadyCallback() {
								@Override
								public void dataReady(Object data) {
									if (data != null) 
										showSelectDlg((List<ProvinceBean>) data, true);
									else if (!FunctionUtil.isNetworkConnected())
										showDialog(DIALOG_NETWORK_ERROR);
									else 
										showToast("城市列表加载失败,请检查网络是否通畅");
									
								}
							});
						}
					}
				}

			}.sendEmptyMessageDelayed(0, 3500);
		} else {
			// Saved city path: reuses the stored address and treats the load as a first load, so
			// the config and phone checks still run.
			String address = WirelessApp.getInstance().getSaveString("cityaddress");
			handleMainView(String.valueOf(WirelessApp.cityId), address, true);
		}
	}

	private void doCoverChange() {
		// Hides the change-city button when the config disallows switching. It shows the cached
		// cover image only when the current time is strictly between the configured start and end
		// dates, and nothing changes if either date is empty.
		MaintainMgr.getInstance().getSuperConfigData(true, new MaintainMgr.AreaReadyCallback() {
			@Override
			public void dataReady(Object data) {
				if (data != null) {
					SuperConfig sConfig = (SuperConfig)data;
					if (!sConfig.getOptions().isSupportSwitchCity()) 
						findViewById(R.id.btn_city_name).setVisibility(View.INVISIBLE);
					
					if (!TextUtils.isEmpty(sConfig.getCoverEndDate())
							&& !TextUtils.isEmpty(sConfig.getCoverStartDate())) {
						Date start = FunctionUtil.parseDate(sConfig.getCoverStartDate());
						Date end = FunctionUtil.parseDate(sConfig.getCoverEndDate());
						Date nowDate = new Date(System.currentTimeMillis());
						if (nowDate.after(start) && nowDate.before(end)) {
							String path = Constants.FULL_APP_PATH + "/cache/cover";
							Bitmap bk = ImageUtil.getImageFromSD(path);
							mCoverPage.setBackgroundDrawable(new BitmapDrawable(bk));
						}
					}
				}
			}
		});
	}

	private void handleMainView(String cityid,String addr,boolean isfirst) {
		// Fetches the module list for a city id or an address, one of which may be empty. On
		// success it shows the area and routes any pending notification. On failure a first load
		// falls back to the city picker, with the same first-load flag, while a later load only
		// shows a toast.
		MaintainMgr.getInstance().getModuleList(cityid,addr,versionName,new MaintainMgr.AreaReadyCallback() {
			@Override
			public void dataReady(Object data) {
				if (data != null) {
					aItem = (AreaItem) data;
					setMainView(aItem, isfirst);
					checkIfFromNotification(aItem, getIntent());
				}else if (!isfirst) {
					showToast("数据加载失败");
				}else {
					MaintainMgr.getInstance().getSupportCityList(cityid,addr,new MaintainMgr.AreaReadyCallback() {
						@Override
						public void dataReady(Object data) {
							if (data != null) 
								showSelectDlg((List<ProvinceBean>) data, isfirst);
							else if (!FunctionUtil.isNetworkConnected()) 
								showDialog(DIALOG_NETWORK_ERROR);
							else
								showToast("城市列表加载失败");
						}
					});
				}
			}
		});
	}

	private void setMainView(final AreaItem aItem, final boolean isFirst) {
		// The background is cached per city id. It is downloaded again when the area says it
		// changed or when the file is missing; otherwise it is read from the SD cache on the UI
		// thread.
		final String filePath = Constants.FULL_APP_PATH + "/cache/bg" + aItem.getCityId();
		if (aItem.isBgUpdate() || !new File(filePath).exists()) {
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					LogUtil.d(TAG, "bg loading....");
					byte[] bit = NetworkUtilities.getDataByteByHttp(aItem.getBackgroundUrl());
					// The downloaded bytes are written to the cache before decoding, so the next
					// launch can take the file path.
					FileUtils.write2SDFromByte(filePath, bit);
					return ImageUtil.getImagebyByte(bit);
				}
				
				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					if (result != null) {
						// Recycles the old background only after a new bitmap decoded, so a failed
						// download leaves the current background in place.
						if (gvbk != null && !gvbk.isRecycled()) 
							gvbk.recycle();
						gvbk = result;
						grid.setBackgroundDrawable(new BitmapDrawable(gvbk));
					}
					// Keeps the cover up for at least 4 s from startTime. Data ready at 1500 ms
					// gives d = 2500, so the flip waits 2.5 s; data at 5000 ms gives -1000, which
					// is clamped to 0 and flips at once.
					long d = 4000-(System.currentTimeMillis() - startTime);
					mAdapter.setData(aItem);
					handler.sendMessageDelayed(Message.obtain(handler, 0),d<0?0:d);
				}
			}.execute();
		}else {
			LogUtil.d(TAG, "bg file....");
			Bitmap retb = ImageUtil.getImageFromSD(filePath);
			if (retb != null) {
				if (gvbk != null && !gvbk.isRecycled()) 
					gvbk.recycle();
				gvbk = retb;
				grid.setBackgroundDrawable(new BitmapDrawable(gvbk));
			}
			long d = 4000-(System.currentTimeMillis() - startTime);
			mAdapter.setData(aItem);
			handler.sendMessageDelayed(Message.obtain(handler, 0),d<0?0:d);
		}
		areaName = aItem.getCityName();
		WirelessApp.cityId = aItem.getCityId();
		// Saves the city name and id so the next launch skips location.
		settings.edit().putString("CityName", areaName).putString("CityID", WirelessApp.cityId).commit();
		btnChangeCity.setText(areaName);
		// The config, update check, receiver binding and phone-number check run only on a first
		// load, not after a manual city change.
		if (isFirst) {
			MaintainMgr.getInstance().getSuperConfigData(false, new MaintainMgr.AreaReadyCallback() {
				@Override
				public void dataReady(Object data) {
					if (data != null) {
						SuperConfig sConfig = (SuperConfig)data;
						checkAppUpdate(sConfig);
						MaintainMgr.getInstance().handleSuperConfig(sConfig);
						// The receiver interval comes from the config: the mobile value on a 3G
						// connection, otherwise the wifi value.
						int i = FunctionUtil.is3GNetwork()? sConfig.getMobileSleepMinute(): sConfig.getWifiSleepMinute();
						WirelessApp.getInstance().bindReceiver(i);
					}
					MaintainMgr.getInstance().getMobileNumber(versionName,new MaintainMgr.AreaReadyCallback() {
						@Override
						public void dataReady(Object data) {
							final String num = (String) data;
							final CityAccount account = AuthenticationUtil.getAccountData(MainActivity.this);
							// A reply without "+" is shown as a toast as it is. A reply with "+"
							// carries a new number: the user is told, and if a password is saved,
							// offered to rename the login to it.
							if (!num.contains("+")) {
								showToast(num);
							}else {
								if (account == null || TextUtils.isEmpty(account.getPassword())) {
									showToast("您已换新号"+num.replace("+", "")+"。");
								}else {
									new AlertDialog.Builder(MainActivity.this)
									.setIcon(R.drawable.d_alert_dialog_icon).setTitle(R.string.app_name)
									.setMessage("您已换新号"+num.replace("+", "")+", 需要将登录用户名改为此新号码吗？")
									.setPositiveButton(R.string.alert_dialog_yes,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													// The rename needs a saved login. Otherwise the user
													// is sent to the login screen with CHANGENAME set to
													// 1.
													if (settings.getBoolean("saveaccount", false)) {
														// Runs the network rename off the UI thread. On code
														// 0 it switches loginid to the new number, clears
														// newmobilenum and logs out. Either way the message
														// goes back through the handler as code 6, which
														// shows it as a toast.
														new Thread(){
															public void run() {
																CityAccount account = AuthenticationUtil.getAccountData(MainActivity.this);
																ResponseMsg ret = PersonCenterMgr.getInstance().personChangeName
																		(account.getAccountName(),account.getNewNum(), account.getPassword(), account.getNewNum());
																String msg = ret.getMessage();
																if (ret.getCode() == 0) {
																	msg = "修改成功，您可以用新账户在个人中心登录了";
																	AuthenticationUtil.updateAccountParameter(MainActivity.this,"loginid",account.getNewNum());
																	AuthenticationUtil.updateAccountParameter(MainActivity.this,"newmobilenum","");
																	PersonCenterMgr.getInstance().logout();
																}
																handler.sendMessage(Message.obtain(handler,DIALOG_FUNCTION_ERROR,msg));
															}
														}.start();
													}else {
														showToast("您还没有登录，请先登录吧");
														Intent it = new Intent(MainActivity.this,AuthenticatorActivity.class);
														it.putExtra("CHANGENAME", 1);
														startActivity(it);
													}
												}
											}).setNegativeButton(R.string.alert_dialog_no, null)
											.create().show();
								}
							}
						}
					});
				}
			});
		}
	}

	private void checkIfFromNotification(AreaItem aItem,Intent mIntent) {
		LogUtil.i(TAG, "------checkIfFromNotification.........");
		Bundle bundle = mIntent.getExtras();
		if (bundle == null) 
			LogUtil.d(TAG, "Bundle is NULL..........");
		else{
			LogUtil.d(TAG, "MSGKEY=" + MaintainMgr.MSGKEY);
			// Push payload from the notification extras. Each push is acted on once: its pull_msg
			// text is hashed with MD5 and skipped when the hash equals MaintainMgr.MSGKEY.
			final int msgId = bundle.getInt("pull_msg_id");
			String pullMsg = bundle.getString("pull_msg");
			String newmd5 = FunctionUtil.EncoderByMd5(pullMsg);
			LogUtil.d(TAG, "newmd5=" + newmd5);
			if (TextUtils.isEmpty(pullMsg) || MaintainMgr.MSGKEY.equals(newmd5)) 
				LogUtil.d(TAG, "pullMsg is NULL.or msg the same....");
			else{
				// The hash is stored before routing, so the same message arriving again through
				// onNewIntent is ignored.
				MaintainMgr.MSGKEY = newmd5;
				String pullCode = bundle.getString("pull_code");
				String pullParams = bundle.getString("pull_params");
				String pullwap = bundle.getString("pull_wap_url");
				String pulltime = bundle.getString("pull_end_time");
				LogUtil.w(TAG, "pullCode=" + pullCode + " pullParams=" + pullParams);
				LogUtil.w(TAG, "pullwap=" + pullwap + " pulltime=" + pulltime);
				LogUtil.w(TAG, "pullMsg=" + pullMsg);
				if (!TextUtils.isEmpty(pullCode)) {
					// Logs the open in the background, code "1", when the config allows it. Any
					// failure while reading the config is ignored, so routing still happens.
					try{
						SuperConfig config = MaintainMgr.getSuperConfig();
						if (config != null && config.getOptions().isSupportCollectPullOpenTime()) 
							new Thread() {
								public void run() {
									MaintainMgr.getInstance().pullClickLog("1",String.valueOf(msgId));
								};
							}.start();
					}catch (Exception e) {
					}
					LogUtil.w(TAG, "Bundle is NOT NULL..........");
					// The codes are matched as substrings in this order: weather, noticemsg,
					// movie, news. A code matching none of them does nothing beyond logging.
					if (pullCode.contains("weather")) {
						bundle.clear();
						Intent it = new Intent();
						ModuleItem item = aItem.getModuleItemByMdKey("weather");
						if (item != null) {
							it.putExtra("module_url",item.getModuleUrl());
							it.putExtra("work_cityid", item.getWorkCityId());
						}
						it.putExtra("cityid", aItem.getCityId());
						it.putExtra("cityname", aItem.getCityName());
						it.putExtra("Weather_cities", pullParams);
						it.setClass(this, Weather_Activity.class);
						startActivity(it);
					} else if (pullCode.contains("noticemsg")) {
						// A "dialog" notice shows the text in an alert and logs the close as code
						// "2". A "title" notice with an end time puts the text in the title bar
						// until that time.
						if ("dialog".equalsIgnoreCase(pullParams)) {
							bundle.clear();
							new AlertDialog.Builder(this)
							.setIcon(R.drawable.d_alert_dialog_icon)
							.setTitle(R.string.notice_title).setMessage(pullMsg)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,int whichButton) {
											dialog.dismiss();
											SuperConfig config = MaintainMgr.getSuperConfig();
											if(config != null && config.getOptions().isSupportCollectPullCloseTime())
											new Thread() {
												public void run() {
													MaintainMgr
															.getInstance()
															.pullClickLog("2",String.valueOf(msgId));
												};
											}.start();
										}
									}).show();
						} else if ("title".equalsIgnoreCase(pullParams)
								&& !TextUtils.isEmpty(pulltime)) {
							handlePullMsg(pulltime, pullMsg, pullwap);
						}
					} else if (pullCode.contains("movie")) {
						bundle.clear();
						ModuleItem item = aItem.getModuleItemByMdKey("movie");
						Intent it = new Intent();
						// When the area has no movie module, a fixed URL and the area's own city
						// id are used instead.
						if (item == null) {
							it.putExtra("module_url","http://res.portal.example/city-movie/movie");
							it.putExtra("work_cityid", aItem.getCityId());
						}else {
							it.putExtra("module_url",item.getModuleUrl());
							it.putExtra("work_cityid", item.getWorkCityId());
						}
						it.putExtra("cityid", aItem.getCityId());
						it.putExtra("cityname", aItem.getCityName());
						it.putExtra("movieid", pullParams);
						it.setClass(this, Film_TimeActivity.class);
						startActivity(it);
					} else if (pullCode.contains("news")) {
						bundle.clear();
						Intent it = new Intent();
						it.putExtra("param_wap_url", pullwap);
						it.putExtra("param_wap_title", "");
						it.putExtra("pull_msg_id", msgId);
						it.setClass(this, WapPageActivity.class);
						startActivity(it);
					}
				}
			}
		}
	}

	private void initTitle() {
		SuperConfig config = MaintainMgr.getSuperConfig();
		// A title message from the config needs both text and URL and has no end time. Without it,
		// a saved push message is restored only if it has an end time; otherwise the default title
		// is shown.
		if (config != null && !TextUtils.isEmpty(config.getTitleMsg())
				&& !TextUtils.isEmpty(config.getTitleMsgUrl())) {
			final String msg = config.getTitleMsg();
			final String wapurl = config.getTitleMsgUrl();
			handlePullMsg(msg, wapurl);
		} else {
			String pulltime = settings.getString("pull_end_time", "");
			final String msg = settings.getString("pull_msg", "");
			final String wapurl = settings.getString("pull_wap_url", "");
			if (!TextUtils.isEmpty(pulltime)) {
				handlePullMsg(pulltime, msg, wapurl);
			} else {
				handleNoPullMsg();
			}
		}
		// Gives the title view focus.
		tvName.requestFocus();
	}

	private void handlePullMsg(final String msg,final String wapurl) {
		// Config-driven title message. It hides the quit button, and a tap opens the URL with a
		// fixed message id.
		tvName.setText(msg);
		btnQuit.setVisibility(View.GONE);
		tvName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent1 = new Intent();
				intent1.putExtra("param_wap_url", wapurl);
				intent1.putExtra("param_wap_title", "");
				intent1.putExtra("pull_msg_id", "6666");
				intent1.setClass(MainActivity.this, WapPageActivity.class);
				startActivity(intent1);
			}
		});
	}
	
	private void handlePullMsg(final String pulltime, final String msg,
			final String wapurl) {
		// Shows a push message in the title only while its end time is in the future; an expired
		// one resets the title.
		final Date endDate = FunctionUtil.parseDateTime(pulltime);
		if (endDate.after(new Date(System.currentTimeMillis()))) {
			tvName.setText(msg);
			// end time is wall-clock time, so post with a relative delay
			handler.removeMessages(PULL_MSG_END);
			handler.sendEmptyMessageDelayed(PULL_MSG_END, endDate.getTime() - System.currentTimeMillis());
			btnQuit.setVisibility(View.GONE);
			tvName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks the end time again on each tap, so a tap after expiry does nothing
					// even if the reset message has not run yet.
					if (!TextUtils.isEmpty(wapurl)
							&& endDate.after(new Date(System
									.currentTimeMillis()))) {
						Intent intent1 = new Intent();
						intent1.putExtra("param_wap_url", wapurl);
						intent1.putExtra("param_wap_title", "");
						intent1.setClass(MainActivity.this,WapPageActivity.class);
						startActivity(intent1);
					}
				}
			});
			// Saved so initTitle can restore the message after a restart.
			settings.edit().putString("pull_msg", msg)
					.putString("pull_wap_url", wapurl)
					.putString("pull_end_time", pulltime).commit();
		} else 
			handleNoPullMsg();
	}

	/**
	 * Starts the launcher activity of an installed package and reports whether one was started. An
	 * uninstalled package (getPackageInfo throws) or an app with no launcher activity (next() on
	 * an empty list throws) is caught and returns false.
	 */
	private boolean startApp(String pkgname) {
		boolean ret = false;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgname, 0);
			// Create a Intent with category and package name
			Intent rIntent = new Intent(Intent.ACTION_MAIN);
			rIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			rIntent.setPackage(pi.packageName);

			// Query them
			List<ResolveInfo> apps = pm.queryIntentActivities(rIntent, 0);
			// Only the first launcher activity found is used.
			ResolveInfo ri = apps.iterator().next();
			if (ri != null) {
				String packageName = ri.activityInfo.packageName;
				String className = ri.activityInfo.name;
				Intent intent2 = new Intent(Intent.ACTION_MAIN);
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName,className);
				intent2.setComponent(cn);
				startActivity(intent2);
				ret = true;
			}
		} catch (Exception e) {
		}
		return ret;
	}

	private int getGridVerticalSpacing() {
		screen_height = (int)Screen.getInstance(this).getScreenHeight();
		// Below 360 px the spacing is 2, from 360 to 499 px it is 0, and from 500 px up it is 15.
		// A 480 px screen gets 0.
		return screen_height < 360 ? 2 :(screen_height < 500 ? 0 : 15);
	}
	
	private void networkCheck() {
		if (!FunctionUtil.isNetworkConnected()) 
			showDialog(DIALOG_NETWORK_ERROR);
	}

	/**
	 * Besides normal teardown, stops location, logs the account out, releases the adapter's
	 * bitmaps and finishes the activities ActivityMgr tracks.
	 */
	public void onDestroy() {
		LogUtil.i(TAG, "============MainActivity onDestroy=============");
		super.onDestroy();
		lMgr.stopLocation();
		PersonCenterMgr.getInstance().logout();
		mAdapter.releaseBitmap();
		ActivityMgr.getInstance().finishActivities();
	}

	/**
	 * Builds the city picker. One province shows its cities as a flat list; several show an
	 * expandable province list. Picking the current city only closes the dialog, and picking
	 * another reloads through handleMainView with the caller's first-load flag.
	 */
	private void showSelectDlg(List<ProvinceBean> proBeans, final boolean isFirst) {
		View cityView = LayoutInflater.from(this).inflate(R.layout.choose_city,null);
		final ListView sList = (ListView) cityView.findViewById(R.id.lvcity);
		ExpandableListView eplView = (ExpandableListView) cityView.findViewById(R.id.eplcities);
		if (proBeans != null && proBeans.size() == 1) {
			eplView.setVisibility(View.GONE);
			sList.setVisibility(View.VISIBLE);
			List<CityItem> cBeans = proBeans.get(0).getCityList();
			ArrayAdapter<CityItem> cityAdapter = new ArrayAdapter<CityItem>(this,android.R.layout.select_dialog_item,cBeans);
			sList.setAdapter(cityAdapter);
			sList.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					CityItem cbean = (CityItem) parent.getAdapter().getItem(position);
					if (!cbean.getCid().equals(String.valueOf(WirelessApp.cityId))) 
						handleMainView(cbean.getCid(), "",isFirst);
					selareaDlg.dismiss();
				}
			});
		}else if (proBeans != null && proBeans.size() > 1) {
			sList.setVisibility(View.GONE);
			eplView.setVisibility(View.VISIBLE);
			final EPLViewAdapter epAdapter = new EPLViewAdapter(this);
			epAdapter.setData(proBeans);
			eplView.setAdapter(epAdapter);
			eplView.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent,View v, int groupPosition, int childPosition,long id) {
					CityItem cbean = (CityItem) epAdapter.getChild(groupPosition, childPosition);
					if (!cbean.getCid().equals(String.valueOf(WirelessApp.cityId))) 
						handleMainView(cbean.getCid(),"",isFirst);
					selareaDlg.dismiss();
					return false;
				}
			});
		}
		// One dialog is reused for every picker. It is shown before setContentView, because an
		// AlertDialog installs its own layout on first show, which would replace content set
		// earlier.
		if (selareaDlg == null) {
			selareaDlg = new AlertDialog.Builder(this).create();
		}
		if (!selareaDlg.isShowing()) {
			selareaDlg.show();
		}
		selareaDlg.setContentView(cityView);
	}

	/**
	 * The checks run in order: empty key, needed network, required client version. Only an item
	 * passing all three is dispatched by type: 1 opens a web page, 0 opens a built-in screen, 2
	 * opens another app.
	 */
	private void gridViewClick(AreaItem area, ModuleItem item) {
		String mdKey = item.getModuleKey();
		int type = item.getType();
		// version control
		if (TextUtils.isEmpty(mdKey)) {
			showToast(R.string.dialog_net_error_msg);
		}else if (item.getOptions().isNeedNetwork() && !FunctionUtil.isNetworkConnected()) {
			showDialog(DIALOG_NETWORK_ERROR);
		}else if (FunctionUtil.checkVersion(versionName,item.getNeedClientVersion()) > 0)
			showDialog(DIALOG_FUNCTION_ERROR);
		else {
			// Logs the access in the background when the item asks for it; the result is not
			// checked.
			if(item.getOptions().isNeedModuleLog())
				new Thread() {
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("modulekey", item
								.getModuleKey()));
						HttpPost httpPost = Command.getHttpPost(
								"control.accesslog.save", params);
						NetworkUtilities.doHttpPost(httpPost);
					}
				}.start();
			if (type == 1) {
				// Web module: the URL is built from the item, and parameter_b, when present, is
				// passed as the proxy.
				String wapUrl = MaintainMgr.getInstance().formatWapUrl(item);
				String proxy = item.getParameter_b();
				Intent intent1 = new Intent();
				intent1.putExtra("param_wap_url", wapUrl);
				intent1.putExtra("param_wap_title", item.getModuleName());
				if (!TextUtils.isEmpty(proxy)) 
					intent1.putExtra("param_wap_proxy", proxy);
				intent1.setClass(this, WapPageActivity.class);
				startActivity(intent1);
			}else if (type == 0) {
				Intent it = new Intent();
				it.putExtra("module_url", item.getModuleUrl());
				it.putExtra("cityid", area.getCityId());
				it.putExtra("cityname", area.getCityName());
				it.putExtra("work_cityid", item.getWorkCityId());
				it.putExtra("module_id", item.getModuleId());
				it.putExtra("param_a", item.getParameter_a());
				it.putExtra("param_b", item.getParameter_b());
				it.putExtra("param_c", item.getParameter_c());
				Class startClass = null;
				// The first matching key wins. "square", "movie" and "shopnavigate" must match
				// exactly, and the other keys match as substrings, so their order matters.
				if (mdKey.contains("weather")) {
					it.putExtra("Weather_cities", item.getParameter_a());
					startClass = Weather_Activity.class;
				}else if (mdKey.equals("square")) 
					startClass = Square_MainTabActivity.class;
				else if(mdKey.equals("movie")){
					it.putExtra("movieid", "ALL");
					startClass = Film_TimeActivity.class;
				}else if (mdKey.contains("market"))
					startClass = MarketActivity.class;
				else if (mdKey.contains("living")) {
					// One specific city id gets its own living screen.
					if(area.getCityId().equals("320582"))
						startClass = LivingZJGActivity.class;
					else
						startClass = LivingActivity.class;
				}else if (mdKey.contains("traffic")) 
					startClass = TrafficMainActivity.class;
				else if (mdKey.contains("travel")) 
					startClass = Traver_Home_Page.class;
				else if (mdKey.contains("raffle")) 
					startClass = RaffleActivity.class;
				else if (mdKey.contains("astro")) 
					startClass = AstroActivity.class;
				else if (mdKey.contains("phonenum")) 
					startClass = PhoneActivity.class;
				else if (mdKey.contains("search")) {
					it.putExtra("COMPANY_SEARCH", areaName);
					startClass = CompanyActivity.class;
				} else if (mdKey.contains("medicine")) {
					startClass = MedicineMainActivity.class;
				} else if (mdKey.contains("discount")) {
					startClass = DiscountActivity.class;
				} else if (mdKey.contains("sites")) {
					startClass = Url_Tool_bar.class;
				} else if (mdKey.contains("forum")) {
					// Forum only opens for one named city. In any other city startClass stays null
					// and the function-error dialog is shown.
					if (areaName.equals("常熟"))
						startClass=CSluntanActivity.class;
				} else if (mdKey.contains("hotactivity")) {
					startClass = ExerciseMain.class;
				} else if (mdKey.equals("shopnavigate")) {
					startClass = BusinessShopMainActivity.class;
				} else if (mdKey.contains("loveprint")) {
					if (PersonCenterMgr.getInstance().isLogin()) {
						startClass = Android_activityActivity.class;
					} else {
						// When the user is not logged in, a fresh intent without the module extras
						// goes to the personal center instead.
						it = new Intent();
						startClass = PersoncenterActivity.class;
					}
				} else if (mdKey.contains("personalcenter")) {
					startClass = PersoncenterActivity.class;
				} else if (mdKey.contains("workprocess")) {
					startClass = ProcedureAcrivity.class;
				}else if (mdKey.contains("hotline")) {
					startClass = ConvenienceMain.class;
				}else if (mdKey.contains("tyclub")) {
					startClass = ClubMainActivity.class;
				}else if (mdKey.contains("numattribution")) {
					startClass = PhoneActivity.class;
				}
				// A screen whose class cannot be loaded falls through to the same function-error
				// dialog as an unknown key.
				if (startClass != null && isClassAvailable(startClass.getName())) {
					it.setClass(this, startClass);
					startActivity(it);
				}else
					showDialog(DIALOG_FUNCTION_ERROR);
			}else if(type == 2){
				// parameter_a holds the package name. If it cannot be launched, the user is
				// offered a download from the module URL.
				if (!startApp(item.getParameter_a())) 
					showNoticeDlg(item.getModuleName(), item.getDescription(), item.getModuleUrl()).show();
			}
		}
	}

	/**
	 * Builds, without showing, a prompt that downloads and installs the named app from downurl
	 * when confirmed.
	 */
	private Dialog showNoticeDlg(final String appname,String msg, final String downurl) {
		return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.friend_notify)
				.setMessage(msg+"\n安装试试吧!")
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								ApplicationBean appBean = new ApplicationBean();
								appBean.setName(appname);
								appBean.setDownloadUrl1(downurl);
								WirelessApp.getInstance().downloadAndInstallApps(Collections.singletonList(appBean));
							}
						})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
	}
	
	/**
	 * Reports whether the class can be loaded by name; any Exception from Class.forName gives
	 * false.
	 */
	private boolean isClassAvailable(String classname){
		boolean isava = true;
		try {
			if (Class.forName(classname) != null) 
				isava = true;
		} catch (Exception e) {
			LogUtil.v(TAG, "isClassAvailable", e);
			isava = false;
		}
		return isava;
	}

	public void onPause() {
		super.onPause();
	}

	// Hooking the back button.
	public void onBackPressed() {
		showDialog(DIALOG_CONFIRM_QUIT);
	}

	/**
	 * Uses checkVersion as the code does: a positive result means the server version is newer, and
	 * 0 means equal, which also sets isNewestVersion.
	 */
	public boolean isVersionUpdated(SuperConfig sConfig) {
		LogUtil.d(TAG, "Server Side ,versionName="+sConfig.getVersion());
		int retu = FunctionUtil.checkVersion(versionName,sConfig.getVersion());
		isNewestVersion = (retu == 0);
		return retu > 0;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent it = null;
		switch (item.getItemId()) {
		case R.id.menu_feedback:
			sendAdvise();
			break;
		case R.id.menu_award:
			it = new Intent(this, PersoncenterActivity.class);
			startActivity(it);
			return false;
		case R.id.menu_update:
			// The handler maps 5 to the update dialog and 4 to the "latest version" toast.
			MaintainMgr.getInstance().getSuperConfigData(false, new MaintainMgr.AreaReadyCallback() {
				@Override
				public void dataReady(Object data) {
					if (data != null) {
						if (isVersionUpdated((SuperConfig)data))
							handler.sendEmptyMessage(DIALOG_NETWORK_ERROR);
						else
							handler.sendEmptyMessage(DIALOG_SD_ERROR);
					}else
						showToast("");
				}
			});
			return false;
		case R.id.menu_about:
			showDialog(DIALOG_ABOUT);
			break;
		case R.id.menu_exit:
			showDialog(DIALOG_CONFIRM_QUIT);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Opens an SMS composer with share text, using the config's recommend text when set. Any
	 * failure, such as no SMS app, is swallowed.
	 */
	public void shareSoft() {
		try {
			Uri smsUri = Uri.parse("smsto:");
			Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
			String msg = getString(R.string.main_share);
			SuperConfig config = MaintainMgr.getSuperConfig();
			if (config != null && !TextUtils.isEmpty(config.getRecommendInfo())) 
				msg = config.getRecommendInfo();
			it.putExtra("sms_body", msg);
			startActivity(it);
		} catch (Exception e) {
		}
	}

	private void sendAdvise() {
		startActivity(new Intent(this, AdviseActivity.class));
		try {
			// The slide transition must be set right after startActivity to apply to it.
			overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
		} catch (Exception e) {
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog result;
		switch (id) {
		case DIALOG_CONFIRM_UPDATE:
			AlertDialog.Builder bld = new AlertDialog.Builder(this);
			bld.setIcon(R.drawable.d_alert_dialog_icon).setTitle(R.string.alert_dialog_update_title)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									ApplicationBean appBean = new ApplicationBean();
									appBean.setName(getString(R.string.app_name));
									appBean.setDownloadUrl1(MaintainMgr.getSuperConfig().getUpgradeUrl());
									appBean.setVersion(MaintainMgr.getSuperConfig().getVersion());
									WirelessApp.getInstance().downloadAndInstallApps(Collections.singletonList(appBean));
								}
							});
			
			// Each ";"-separated part of the description becomes its own line. "a;b" gives the
			// base message, a blank line, "a" and "b", then the latest-version line, with "beta"
			// appended for an unreleased build.
			if (TextUtils.isEmpty(MaintainMgr.getSuperConfig().getDescription())) 
				bld.setMessage(R.string.alert_dialog_update_msg);
			else{
				String msg = getResources().getString(R.string.alert_dialog_update_msg)+"\n";
				String[] m = MaintainMgr.getSuperConfig().getDescription().split(";");
				for (int i = 0; i < m.length; i++) 
					msg+= "\n"+m[i];
				msg += "\n最新版本: "+MaintainMgr.getSuperConfig().getVersion();
				if(!MaintainMgr.getSuperConfig().isReleased())
					msg += "beta";
				bld.setMessage(msg);
			}

			String forceline = MaintainMgr.getSuperConfig().getForceUpgradeLine();
			int retu = FunctionUtil.checkVersion(versionName,forceline);
			// A No button is added only when checkVersion gives a negative result for the
			// force-upgrade line. Otherwise the dialog offers Yes only.
			if (retu < 0) 
				bld.setNegativeButton(R.string.alert_dialog_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int whichButton) {
										dialog.dismiss();
									}
								});
			
			result = bld.create();
			break;
		case DIALOG_CONFIRM_QUIT:
			result = new AlertDialog.Builder(this)
					.setIcon(R.drawable.d_alert_dialog_icon)
					.setTitle(R.string.alert_dialog_quit_title)
					.setMessage(R.string.alert_dialog_quit_msg)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Quitting first uploads usage records and clears movie data.
									WirelessApp.getInstance().sendUseFunctions();
									MoviesMgr.getInstance().cleanMovieData();
									finish();
							}
						})
					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int whichButton) {
								}
							}).create();
			break;
		case DIALOG_ABOUT:
			String msg = getResources().getString(R.string.dialog_about_msg);
			SuperConfig config = MaintainMgr.getSuperConfig();
			if (config != null && !TextUtils.isEmpty(config.getAbout())) 
				msg = config.getAbout();
			// The current version is always appended, and a latest-version line is added when the
			// last check found equal versions.
			msg += "\n"+ getResources().getString(R.string.currentVersion)+ versionName;
			if (isNewestVersion) 
				msg += "\n"+ getResources().getString(R.string.islastversion);
			result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.menu_about)
					.setMessage(msg)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_SD_ERROR:
			result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_error_title)
					.setMessage(R.string.dialog_sd_error_msg)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.cancel();
								}
							}).create();
			break;
		case DIALOG_NETWORK_ERROR:
			result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.dialog_error_title)
					.setMessage(R.string.dialog_net_error_msg)
					.setPositiveButton(R.string.common_setting,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Both buttons finish the activity. Settings first opens the
									// wireless settings.
									MainActivity.this.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
									dialog.cancel();
									finish();
								}
							})
					.setNegativeButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).create();
			break;
		case DIALOG_FUNCTION_ERROR:
			result = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.friend_notify)
					.setMessage(R.string.function_notify)
					.setPositiveButton(R.string.update_now,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									// Upgrade uses the config's URL and version.
									LogUtil.i(TAG, MaintainMgr.getSuperConfig().getUpgradeUrl());
									ApplicationBean appBean = new ApplicationBean();
									appBean.setName(getString(R.string.app_name));
									appBean.setDownloadUrl1(MaintainMgr.getSuperConfig().getUpgradeUrl());
									appBean.setVersion(MaintainMgr.getSuperConfig().getVersion());
									WirelessApp.getInstance().downloadAndInstallApps(Collections.singletonList(appBean));
								}
							})
					.setNegativeButton(R.string.update_leter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();

			break;
		default:
			result = null;
		}
		return result;
	}

	/**
	 * First half of the flip: the container turns from start to end degrees about its centre for
	 * 500 ms at depth 310. fillAfter keeps it edge-on at -90 until SwapViews turns the second
	 * half.
	 */
	private void applyRotation(float start, float end) {
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());

		mContainer.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted instead of run inline, so the view swap happens after the animation has
			// finished.
			mContainer.post(new SwapViews());
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	private final class SwapViews implements Runnable {
		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;

			// Second half: the cover is hidden and the icon page shown while edge-on, then turned
			// from 90 to 0 degrees over 500 ms.
			Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mCoverPage.setVisibility(View.GONE);
			mIconPage.setVisibility(View.VISIBLE);
			rotation.setDuration(500);
			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * Created on the UI thread, so messages sent from the background threads here run their UI
	 * work on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.i(TAG, "handleMessage:msg.what=" + msg.what);
			switch (msg.what) {
			case 0:
				applyRotation(0, -90);
				break;
			case PULL_MSG_END:
				handleNoPullMsg();
				break;
			case 1:
				// Code 1 comes from checkAppUpdate when the server version is newer. The dialog
				// appears only when checkVersion for the notice line is above -1.
				String noticeline = MaintainMgr.getSuperConfig().getNoticeUpgradeLine();
				int ret = FunctionUtil.checkVersion(versionName,noticeline);
				if (ret > -1)
					showDialog(DIALOG_CONFIRM_UPDATE);
				break;
			case 2:
				showDialog(DIALOG_SD_ERROR);
				break;
			case DIALOG_NETWORK_ERROR:
				showDialog(DIALOG_CONFIRM_UPDATE);
				break;
			case 3:
				Toast.makeText(MainActivity.this,mobileNum, Toast.LENGTH_LONG).show();
				break;
			case DIALOG_FUNCTION_ERROR:
				showToast((String)msg.obj);
				break;
			case 4:
				Toast.makeText(MainActivity.this,R.string.islastversion, Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Restores the default title and the quit button, and clears the saved push message so
	 * initTitle will not bring it back.
	 */
	private void handleNoPullMsg() {
		tvName.setText(R.string.app_name);
		btnQuit.setVisibility(View.VISIBLE);
		settings.edit().putString("pull_msg", "")
				.putString("pull_wap_url", "")
				.putString("pull_end_time", "").commit();
	}

	/**
	 * Fills versionCode, versionName and WirelessApp.versionName and shows the name. If the
	 * package is not found the defaults 0 and "" stay.
	 */
	public void getCurrentVersion() {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),0);
			versionCode = info.versionCode;
			versionName = info.versionName;
			WirelessApp.versionName = versionName;
			LogUtil.d(TAG, "Current version_name is " + versionName);
			TextView textVersion = (TextView) findViewById(R.id.textVersion);
			textVersion.setText(versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	void showToast(CharSequence msg) {
		Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
	}
	
	public void showToast(int id){
		Toast.makeText(MainActivity.this, id, Toast.LENGTH_LONG).show();
	}
	

	/**
	 * Compares versions and adds the shortcut off the UI thread. It sends 1 to consider the update
	 * dialog or 4 for the latest-version toast, and errors are printed and dropped.
	 */
	private void checkAppUpdate(final SuperConfig sConfig) {
		new Thread() {
			public void run() {
				try {
					if (isVersionUpdated(sConfig)) 
						handler.sendEmptyMessage(1);
					else 
						handler.sendEmptyMessage(DIALOG_SD_ERROR);
					MaintainMgr.getInstance().addShortCut(settings,MainActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * One progress dialog is created lazily and reused; each call only replaces its message and
	 * shows it.
	 */
	public void showWaitDialog(String msg) {
		if (dialog == null) {
			dialog = new ProgressDialog(this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

}
