/*
 * Runs a city site-navigation screen that switches between a home panel of quick-access site
 * buttons and a web-view panel. onCreate reads the city and module URL from the launching intent,
 * builds both page objects, then fetches the module list in the background and passes it to the
 * home page. currage_page tracks which panel is visible (0 home, 1 web), and both the back button
 * and the back key use it to step back or close. Quick-button choices are stored as "name,url"
 * strings in shared preferences under the button's index and read back with getSaveInf and
 * getSiteItem.
 */
package com.alnerio.aclient.smart.ui.sitemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.sitemap.bin.SiteItem;
import com.alnerio.aclient.smart.sitemap.bin.SiteSubMode;
import com.alnerio.aclient.smart.sitemap.json.SiteSubMode_Json;
import com.alnerio.aclient.smart.util.HttpDownloader;
import com.alnerio.aclient.smart.util.ImageUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.Vector;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class Url_Tool_bar extends MActivity {

	public String areaName;
	private LayoutInflater mInflater;
	private LinearLayout home_page_content;
	public ProgressDialog dialog;

	/**
	 * Set only by screenTo; 0 shows home_page_content and 1 shows app_panel.
	 */
	private int currage_page = 0;
	// 首页
	private SitesHome_Page sitesHome_Page;
	// 二级页面
	private SitesApp_Page sitesApp_Page;
	// 应用页面
	private SitesWebView_Page sitesWebView_Page;

	private LinearLayout app_panel;

	/**
	 * Created lazily by whichever method needs it first, and kept after that. The two dialogs open
	 * the activity's default preferences, while getSaveInf and saveIndex open the per-city
	 * "sites_<cityid>" file, so the first caller decides which file every later save and read
	 * uses.
	 */
	private SharedPreferences preference;

	public String getAreaName() {
		return areaName;
	}

	public int getCityId() {
		return cityid;
	}

	/**
	 * Returns the LocalModels vector itself, the same list that both choice dialogs show and index
	 * into.
	 */
	public Vector<SiteItem> getAppKey() {
		return LocalModels;
	}

	private int cityid;

	private Vector<SiteItem> LocalModels = new Vector<SiteItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sitemap_main_layout);

		initTop(findViewById(R.id.ltop));

		initSearch(findViewById(R.id.search_top));
		mInflater = LayoutInflater.from(this);
		Bundle b = getIntent().getExtras();
		// The extras must hold "cityid" as a decimal string; parseInt throws on anything else.
		cityid = Integer.parseInt(b.getString("cityid"));
		areaName = b.getString("cityname");
		mode_url = b.getString("module_url");
		// The pages must exist before getData2View, because its result is handed to
		// sitesHome_Page.
		initHome_Page();
		getData2View();
	}

	private EditText eText;
	private String mode_url;

	private void initTop(View ltop) {
		// Looks the button up from the activity's whole layout rather than from ltop. On a page
		// other than 0 or 1 a click does nothing.
		Button rtbtn = (Button) findViewById(R.id.btnsiteback);
		rtbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currage_page == 0) {
					finish();
				} else if (currage_page == 1) {
					screenTo(0);
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the web panel returns home; on the home panel or any other page value it closes
		// the activity. Returning true consumes the key, and every other key returns false without
		// reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currage_page == 0) {
				finish();
			} else if (currage_page == 1) {
				screenTo(0);
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

	private void initSearch(View ltop) {

		Button srbtn = (Button) ltop.findViewById(R.id.btnsitesearch);
		eText = (EditText) ltop.findViewById(R.id.etSearch);
		srbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = eText.getText().toString();
				// Whatever is typed goes through openUrl with flag 1, so empty text shows a prompt
				// instead of opening anything.
				openUrl(title, 1);
			}

		});
	}

	/**
	 * <p>
	 * <b>功能：</b>dialog设置
	 * </p>
	 * 
	 * @return Dialog
	 */
	public Dialog changeQuickBtn(final View button_View,
			final ImageView cm_quick) {
		if (preference == null) {
			preference = getPreferences(MODE_PRIVATE);
		}
		AlertDialog.Builder tmpDialog = new AlertDialog.Builder(this);
		tmpDialog.setTitle("生活便签");
		String[] tmp = new String[LocalModels.size()];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = LocalModels.get(i).getName();
		}

		tmpDialog.setSingleChoiceItems(tmp, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

						// The home page's isSameApp returns -1 when the chosen name and wap URL
						// are not already on a quick button; any other value counts as a duplicate
						// and only shows a toast.
						SiteItem tempSiteItem = LocalModels.get(which);
						if (sitesHome_Page.isSameApp(tempSiteItem.getName(),
								tempSiteItem.getWapurl()) == -1) {
							button_View.setTag(tempSiteItem);
							Bitmap bm = null;
							bm = ImageUtil.getImageFromNative(Url_Tool_bar.this,
									"icon" + tempSiteItem.getName().trim());
							if (bm != null) {

								cm_quick.setBackgroundDrawable(new BitmapDrawable(
										bm));
							} else {

								cm_quick.setBackgroundResource(R.drawable.frequent_visit_item_default_normal);

							}
							((TextView) button_View.findViewById(R.id.tvquick4)).setText(tempSiteItem
									.getName());
							// cm_quick's tag must be an Integer slot index within SiteItem_Datas.
							// The same index is the preference key, so the in-memory slot and the
							// saved "name,url" entry stay paired.
							int index = (Integer) cm_quick.getTag();
							sitesHome_Page.SiteItem_Datas[index] = tempSiteItem;
							saveIndex(index, tempSiteItem.getName() + ","
									+ tempSiteItem.getWapurl());
							dialogInterface.dismiss();
						}

						else {
							Toast.makeText(Url_Tool_bar.this, "不能添加重复应用", 0)
									.show();
						}
					}
				});

		return tmpDialog.create();
	}

	/**
	 * <p>
	 * <b>功能：</b>dialog设置
	 * </p>
	 * 
	 * @return Dialog
	 */
	public Dialog showChosseDialog(final View button_view,
			final ImageView cm_quick) {
		if (preference == null) {
			preference = getPreferences(MODE_PRIVATE);
		}
		AlertDialog.Builder tmpDialog = new AlertDialog.Builder(this);
		tmpDialog.setTitle("生活便签");
		String[] tmp = new String[LocalModels.size()];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = LocalModels.get(i).getName();
		}

		tmpDialog.setSingleChoiceItems(tmp, -1,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

						SiteItem tempSiteItem = LocalModels.get(which);
						// Same flow as changeQuickBtn, but for the second-level page, whose
						// isSameApp returns a boolean. The label is also made visible because it
						// may start hidden there.
						if (sitesApp_Page.isSameApp(tempSiteItem.getName(),
								tempSiteItem.getWapurl()) == false) {
							button_view.setTag(tempSiteItem);
							Bitmap bm = null;
							bm = ImageUtil.getImageFromNative(Url_Tool_bar.this,
									"icon" + tempSiteItem.getName().trim());
							if (bm != null) {
								cm_quick.setBackgroundDrawable(new BitmapDrawable(
										bm));
							} else {
								cm_quick.setBackgroundResource(R.drawable.frequent_visit_item_default_normal);

							}
							TextView text = (TextView) button_view.findViewById(R.id.tvquick4);
							text.setVisibility(View.VISIBLE);
							text.setText(tempSiteItem.getName());
							int index = (Integer) cm_quick.getTag();
							sitesApp_Page.siteItem_Datas[index] = tempSiteItem;
							saveIndex(index, tempSiteItem.getName() + ","
									+ tempSiteItem.getWapurl());
							dialogInterface.dismiss();
						}

						else {
							Toast.makeText(Url_Tool_bar.this, "不能添加重复应用", 0)
									.show();
						}
					}
				});

		return tmpDialog.create();
	}

	public void openUrl(String url, int flag) {

		if (!TextUtils.isEmpty(url)) {

			String value = url.trim();
			if (!value.startsWith("http://") && !value.startsWith("https://"))
				value = "http://" + value;
			sitesWebView_Page.openUrl(value, flag);
			// The web panel is shown after the URL is handed over, so back returns to the home
			// panel.
			screenTo(1);
		} else {
			Toast.makeText(this, "请输入网址！", 1).show();
		}

	}

	/** 初始化 */
	private void initHome_Page() {
		home_page_content = (LinearLayout) findViewById(R.id.part_1);
		home_page_content.setVisibility(View.VISIBLE);
		// Both pages render into panels that already exist in sitemap_main_layout; the web-view
		// page also gets the home page through setSitesHome_Page.
		sitesHome_Page = new SitesHome_Page(this, mInflater, home_page_content);
		app_panel = (LinearLayout) findViewById(R.id.part_2);
		sitesWebView_Page = new SitesWebView_Page(this, mInflater, app_panel);
		sitesWebView_Page.setSitesHome_Page(sitesHome_Page);
	}

	/** 界面切换 */
	public void screenTo(int which) {
		this.currage_page = which;
		// Only 0 and 1 change visibility; any other value is stored but leaves both panels as they
		// were.
		if (which == 0) {
			home_page_content.setVisibility(View.VISIBLE);
			app_panel.setVisibility(View.GONE);
		} else if (which == 1) {
			app_panel.setVisibility(View.VISIBLE);
			home_page_content.setVisibility(View.GONE);
		}
	}

	public SiteItem getSiteItem(String message) {
		if (message != null) {
			// Reverses saveIndex's "name,url" format. For example "Maps,maps-url" gives
			// SiteItem("Maps", "maps-url"). Text with no comma gives one part, so the method
			// returns null, as it does for a null message.
			String[] applayKey = message.split(",");
			if (applayKey != null && applayKey.length > 1) {
				return (new SiteItem(applayKey[0], applayKey[1]));
			}
		}
		return null;
	}

	private void showDialog() {
		new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.friend_notify)
				.setMessage(R.string.function_notify)
				.setPositiveButton(R.string.update_now,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface Dialog, int whichButton) {
						Dialog.dismiss();
						// Choosing the positive button swaps this prompt for the shared progress
						// dialog.
						showWaitDialog(getResources().getString(R.string.update_msg));
					}

				}).setNegativeButton(R.string.update_leter,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				}).create();// 创建
	}

	public void showWaitDialog(String msg) {
		// One ProgressDialog is created and reused, and each call only replaces its message before
		// showing it.
		if (dialog == null) {
			dialog = new ProgressDialog(Url_Tool_bar.this);
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
		}
		dialog.setMessage(msg);
		dialog.show();
	}

	public boolean isClassAvailable(String classname) {
		boolean isava = true;
		try {
			// Class.forName throws when the class cannot be loaded, which the catch turns into
			// false. Any class that loads gives true.
			if (Class.forName(classname) != null) {
				isava = true;
			}
		} catch (Exception ex) {
			Log.v("WirelessCity", "isClassAvailable", ex);
			isava = false;
		}
		return isava;
	}

	public String getSaveInf(int index) {
		if (preference == null) {
			preference = getSharedPreferences("sites_"
					+ Integer.toString(getCityId()), MODE_PRIVATE);
		}
		// The key is the slot index as a string, and null is returned when that slot was never
		// saved.
		return preference.getString(Integer.toString(index), null);
	}

	public void saveIndex(int index, String message) {
		if (preference == null) {
			preference = getSharedPreferences("sites_"
					+ Integer.toString(getCityId()), MODE_PRIVATE);
		}
		SharedPreferences.Editor edit = preference.edit();
		edit.putString(Integer.toString(index), message);
		// commit writes synchronously, so the saved choice is on disk before the dialog closes.
		edit.commit();
	}

	private void getData2View() {
		new AsyncTask<Void, Void, Vector<SiteSubMode>>() {

			@Override
			protected Vector<SiteSubMode> doInBackground(Void... params) {

				Vector<SiteSubMode> datas = null;
				new HttpDownloader();
				String content = null;
				int repeatCount = 0;
				// up to three attempts, 500 ms apart
				while (repeatCount < 3) {
					HttpPost httpPost = Command.getHttpPost(mode_url,
							"navigate.web", null);
					content = NetworkUtilities.doHttpPost(httpPost);
					// A response of 10 characters or fewer counts as a failed attempt and is never
					// parsed.
					if (content != null && content.length() > 10) {
						break;
					}
					repeatCount++;
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (content!=null) {
					if (content.length() > 10) {
						SiteSubMode_Json siteSubMode_Json = new SiteSubMode_Json();
						try {
							// A JSONException leaves datas null, which onPostExecute treats the
							// same as a network failure.
							datas = siteSubMode_Json.readJsonContent(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				return datas;
			}

			@Override
			protected void onPostExecute(Vector<SiteSubMode> result) {
				// Runs on the UI thread. The wait panel is hidden whether or not data came back,
				// and a null result closes the activity after the toast.
				findViewById(R.id.wait_panel).setVisibility(View.GONE);
				if (result == null) {
					Toast.makeText(Url_Tool_bar.this, "网络不通！",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					sitesHome_Page.onPostExecute(result);
				}
			}

		}.execute();
	}
}
