package com.alnerio.aclient.smart.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.areas.AreaItem;
import com.alnerio.aclient.smart.areas.CityItem;
import com.alnerio.aclient.smart.areas.ModuleItem;
import com.alnerio.aclient.smart.areas.ProvinceBean;
import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.common.SuperConfig;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.sync.authenticator.AuthenticationUtil;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.util.FileUtils;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页维护：超级配置、城市配置(模块列表)、支持的城市、手机号检测、拉送点击日志、静默登录。
 * Requests run on their own thread; every AreaReadyCallback is called on the main thread, with
 * null when the request failed.
 * Replies: control.super.config {"SuperConfig":{...SuperConfig's field names...}};
 * control.city.config {"CityConfig":{cityId,cityName,bgUrl,bgVersion,modules:[{"ModuleInfo":
 * {id,name,key,type,url,iconUrl,iconVersion,needClientVer,workCityId,options,param_a,param_b,
 * param_c,desc}}]}}; common.support.city [{"SupportCity":{province,cityId,cityName}}];
 * control.mobile.number {"ResponseMsg":{code,msg}}.
 */
public class MaintainMgr {

	public interface AreaReadyCallback {
		public void dataReady(Object data);
	}

	/**
	 * MD5 of the last pull message handled, so one notification is handled once.
	 */
	public static String MSGKEY = "";
	private static MaintainMgr mgr;
	private static SuperConfig superConfig;
	/**
	 * The current city's modules by module key.
	 */
	public Map<String, ModuleItem> moduleItems = new HashMap<String, ModuleItem>();

	public static MaintainMgr getInstance() {
		if (mgr == null)
			mgr = new MaintainMgr();
		return mgr;
	}

	/**
	 * The last super config received, after a restart the saved one; null when there never was
	 * one.
	 */
	public static SuperConfig getSuperConfig() {
		if (superConfig == null && WirelessApp.getInstance() != null)
			superConfig = parseSuperConfig(WirelessApp.getInstance().getSettings().getString("super_config", ""));
		return superConfig;
	}

	private void post(final AreaReadyCallback callback, final Object data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dataReady(data);
			}
		});
	}

	/**
	 * fromCache: the known config when there is one; otherwise, and always when false, the
	 * server's.
	 */
	public void getSuperConfigData(final boolean fromCache, final AreaReadyCallback callback) {
		new Thread() {
			public void run() {
				SuperConfig config = fromCache ? getSuperConfig() : null;
				post(callback, config != null ? config : loadSuperConfig());
			}
		}.start();
	}

	private SuperConfig loadSuperConfig() {
		String ret = NetworkUtilities.doHttpPost(Command.getHttpPost(Command.CMD_CONTROL_GET_SUPER_CONFIG));
		return saveNewSuperConfig(ret) ? superConfig : null;
	}

	public void updateSuperConfig() {
		new Thread() {
			public void run() {
				loadSuperConfig();
			}
		}.start();
	}

	/**
	 * Keeps a super config reply (in memory and in the settings); false when it is none.
	 */
	public boolean saveNewSuperConfig(String json) {
		SuperConfig config = parseSuperConfig(json);
		if (config == null)
			return false;
		superConfig = config;
		WirelessApp.getInstance().setSaveString("super_config", json);
		return true;
	}

	private static String str(JSONObject o, String key) {
		return o.isNull(key) ? null : o.optString(key);
	}

	private static SuperConfig parseSuperConfig(String json) {
		try {
			JSONObject o = new JSONObject(json);
			if (o.isNull("SuperConfig"))
				return null;
			o = o.getJSONObject("SuperConfig");
			SuperConfig c = new SuperConfig();
			c.setMaxPullNumber(o.optInt("maxPullNumber", c.getMaxPullNumber()));
			c.setNextPullSleepMinute(o.optInt("nextPullSleepMinute", c.getNextPullSleepMinute()));
			c.setMobileSleepMinute(o.optInt("mobileSleepMinute", c.getMobileSleepMinute()));
			c.setWifiSleepMinute(o.optInt("wifiSleepMinute", c.getWifiSleepMinute()));
			c.setPullStartHour(o.optInt("pullStartHour", c.getPullStartHour()));
			c.setPullEndHour(o.optInt("pullEndHour", c.getPullEndHour()));
			c.setBatteryLimit(o.optInt("batteryLimit", c.getBatteryLimit()));
			c.setWeatherPullStartHour(o.optInt("weatherPullStartHour", c.getWeatherPullStartHour()));
			c.setWeatherPullEndHour(o.optInt("weatherPullEndHour", c.getWeatherPullEndHour()));
			c.setBeloneCity(o.optInt("beloneCity", c.getBeloneCity()));
			c.setUserLevel(o.optInt("userLevel", c.getUserLevel()));
			c.setUserGroup(str(o, "userGroup"));
			c.setCoverVersion(o.optInt("coverVersion"));
			c.setCoverUrl(str(o, "coverUrl"));
			c.setReleased(o.optBoolean("released"));
			c.setCoverStartDate(str(o, "coverStartDate"));
			c.setCoverEndDate(str(o, "coverEndDate"));
			if (!o.isNull("options"))
				c.setOptions(o.getLong("options"));
			if (!o.isNull("userOptions"))
				c.setUserOptions(o.getInt("userOptions"));
			c.setUpgradeUrl(str(o, "upgradeUrl"));
			c.setVersion(str(o, "version"));
			c.setProductId(str(o, "productId"));
			c.setNoticeUpgradeLine(str(o, "noticeUpgradeLine"));
			c.setForceUpgradeLine(str(o, "forceUpgradeLine"));
			c.setDescription(str(o, "description"));
			c.setRecommendInfo(str(o, "recommendInfo"));
			c.setTitleMsg(str(o, "titleMsg"));
			c.setTitleMsgUrl(str(o, "titleMsgUrl"));
			c.setUploadUrl(str(o, "uploadUrl"));
			c.setAbout(str(o, "about"));
			return c;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Downloads the custom cover to FULL_APP_PATH/cache/cover when the config names a cover
	 * version not yet downloaded.
	 */
	public void handleSuperConfig(final SuperConfig config) {
		final SharedPreferences settings = WirelessApp.getInstance().getSettings();
		if (TextUtils.isEmpty(config.getCoverUrl()) || settings.getInt("cover_version", 0) == config.getCoverVersion())
			return;
		new Thread() {
			public void run() {
				byte[] data = NetworkUtilities.getDataByteByHttp(config.getCoverUrl());
				if (FileUtils.write2SDFromByte(Constants.FULL_APP_PATH + "/cache/cover", data) != null)
					settings.edit().putInt("cover_version", config.getCoverVersion()).commit();
			}
		}.start();
	}

	/**
	 * The modules of a city, by its id or, with an empty id, by the address. The callback gets an
	 * AreaItem; moduleItems is refilled from it.
	 */
	public void getModuleList(final String cityid, final String addr, final String version,
			final AreaReadyCallback callback) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("cityid", cityid));
				params.add(new BasicNameValuePair("address", addr));
				params.add(new BasicNameValuePair("version", version));
				final AreaItem area = parseArea(NetworkUtilities.doHttpPost(
						Command.getHttpPost(Command.CMD_CONTROL_GET_CITY_CONFIG, params)));
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						if (area != null) {
							moduleItems.clear();
							for (ModuleItem item : area.getmItems())
								moduleItems.put(item.getModuleKey(), item);
						}
						callback.dataReady(area);
					}
				});
			}
		}.start();
	}

	/**
	 * The background and the icons count as updated when their version differs from the one
	 * seen last time.
	 */
	private AreaItem parseArea(String json) {
		try {
			JSONObject o = new JSONObject(json);
			if (o.isNull("CityConfig"))
				return null;
			o = o.getJSONObject("CityConfig");
			SharedPreferences settings = WirelessApp.getInstance().getSettings();
			SharedPreferences.Editor editor = settings.edit();
			AreaItem area = new AreaItem();
			area.setCityId(o.getString("cityId"));
			area.setCityName(o.getString("cityName"));
			area.setBackgroundUrl(str(o, "bgUrl"));
			int version = o.optInt("bgVersion");
			area.setBgUpdate(settings.getInt("bg_version_" + area.getCityId(), 0) != version);
			editor.putInt("bg_version_" + area.getCityId(), version);
			JSONArray modules = o.getJSONArray("modules");
			for (int i = 0; i < modules.length(); i++) {
				JSONObject m = modules.getJSONObject(i).getJSONObject("ModuleInfo");
				ModuleItem item = new ModuleItem();
				item.setModuleId(str(m, "id"));
				item.setModuleName(str(m, "name"));
				item.setModuleKey(str(m, "key"));
				item.setType(m.optInt("type"));
				item.setModuleUrl(str(m, "url"));
				item.setIconUrl(str(m, "iconUrl"));
				version = m.optInt("iconVersion");
				item.setIconUpdate(settings.getInt("icon_version_" + item.getModuleKey(), 0) != version);
				editor.putInt("icon_version_" + item.getModuleKey(), version);
				item.setNeedClientVersion(str(m, "needClientVer"));
				item.setWorkCityId(str(m, "workCityId"));
				item.setOptions(m.optLong("options"));
				item.setParameter_a(str(m, "param_a"));
				item.setParameter_b(str(m, "param_b"));
				item.setParameter_c(str(m, "param_c"));
				item.setDescription(str(m, "desc"));
				area.getmItems().add(item);
			}
			editor.commit();
			return area;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The callback gets the supported cities as a List of ProvinceBean, in the server's order.
	 */
	public void getSupportCityList(final String cityid, final String addr, final AreaReadyCallback callback) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("cityid", cityid));
				params.add(new BasicNameValuePair("address", addr));
				String ret = NetworkUtilities.doHttpPost(Command.getHttpPost(Command.CMD_COMMON_LIST_SUPPORT_CITY, params));
				List<ProvinceBean> provinces = null;
				try {
					JSONArray arr = new JSONArray(ret);
					Map<String, ProvinceBean> map = new LinkedHashMap<String, ProvinceBean>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject o = arr.getJSONObject(i).getJSONObject("SupportCity");
						String pname = str(o, "province");
						ProvinceBean pBean = map.get(pname);
						if (pBean == null) {
							pBean = new ProvinceBean(pname);
							map.put(pname, pBean);
						}
						pBean.getCityList().add(new CityItem(o.getString("cityId"), o.getString("cityName")));
					}
					if (!map.isEmpty())
						provinces = new ArrayList<ProvinceBean>(map.values());
				} catch (Exception e) {
				}
				post(callback, provinces);
			}
		}.start();
	}

	/**
	 * Asks the server for the device's mobile number. A reply of code 0 is the number, or "+"
	 * and the number when it is not the one the app sent (the number changed): that one is kept
	 * as the account's new number and passed to the callback. Any other reply with a message
	 * passes the message. Nothing is called back otherwise.
	 */
	public void getMobileNumber(final String version, final AreaReadyCallback callback) {
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("version", version));
				params.add(new BasicNameValuePair("imsi", WirelessApp.getInstance().getSubscriberID()));
				String ret = NetworkUtilities.doHttpPost(Command.getHttpPost(Command.CMD_CONTROL_GET_MOBILE_NUMBER, params));
				ResponseMsg msg = TextUtils.isEmpty(ret) ? null : ResponseMsg.parse(ret);
				if (msg == null || TextUtils.isEmpty(msg.getMessage()))
					return;
				if (msg.getCode() == 0) {
					String num = msg.getMessage().replace("+", "");
					WirelessApp.getInstance().setMobileNumber(num);
					if (!msg.getMessage().startsWith("+"))
						return;
					AuthenticationUtil.updateAccountParameter(WirelessApp.getInstance(), "newmobilenum", num);
				}
				post(callback, msg.getMessage());
			}
		}.start();
	}

	/**
	 * type "1": a pull notification was opened, "2": it was closed.
	 */
	public void pullClickLog(String type, String msgId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("msgid", msgId));
		NetworkUtilities.doHttpPost(Command.getHttpPost(Command.CMD_COMMON_PULL_CLICK_LOG, params));
	}

	/**
	 * Logs in with the saved account, without any screen.
	 */
	public void doLoginSilence() {
		new Thread() {
			public void run() {
				CityAccount account = AuthenticationUtil.getAccountData(WirelessApp.getInstance());
				if (account != null && !TextUtils.isEmpty(account.getAccountName())
						&& !TextUtils.isEmpty(account.getPassword()))
					PersonCenterMgr.getInstance().login(account.getAccountName(), account.getPassword());
			}
		}.start();
	}

	public boolean hasModule(String moduleKey) {
		return moduleItems.containsKey(moduleKey);
	}

	/**
	 * A WAP module's address with #MOBILENUM# and #CITYID# filled in.
	 */
	public String formatWapUrl(ModuleItem item) {
		String url = item.getModuleUrl();
		if (TextUtils.isEmpty(url))
			return url;
		return url.replace("#MOBILENUM#", Uri.encode(WirelessApp.getInstance().getMobileNumber()))
				.replace("#CITYID#", Uri.encode(WirelessApp.cityId));
	}

	/**
	 * Asks the launcher once for a home-screen shortcut to MainActivity.
	 */
	public void addShortCut(SharedPreferences settings, Context context) {
		if (settings.getBoolean(Constants.SHORT_CUT, false))
			return;
		Intent launch = new Intent(context, MainActivity.class);
		launch.setAction(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		context.sendBroadcast(shortcut);
		settings.edit().putBoolean(Constants.SHORT_CUT, true).commit();
	}
}
