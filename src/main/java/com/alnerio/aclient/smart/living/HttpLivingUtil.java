/*
 * Fetches electricity, water and fund account data from a server by HTTP POST, parses the JSON
 * replies into beans, and either hands them to a Handler or saves them to the local database. The
 * asynchronous path runs load*Infos, then a background thread, then load*DatabyHttp, then
 * get*BeanbyHttp, and finally sendDataMsg or an error message. All of this state is static and
 * shared: inProgress blocks overlapping loads, errMsg carries failure text from the parser to the
 * error message, and mHandler receives results. moduleUrl must be set before any request, because
 * every request is built from it.
 */
package com.alnerio.aclient.smart.living;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.ui.living.LivingDBOperator;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>Description: 到服务端取相应的记录信息</p>
 */

public class HttpLivingUtil
{
	/**
	 * Set by each load*Infos call and cleared at the end of every get*BeanbyHttp. While it is
	 * true, further load*Infos calls return null and start no thread. reflushDataInfos2DB and
	 * getZjgWaterBeanbyHttp never check it.
	 */
	private static boolean inProgress = false;

	/**
	 * Cleared when a load starts. It is filled with specific text on status -2, on water status 1,
	 * or on any exception. If it is still empty when a bean comes back null, the loader
	 * substitutes a generic failure text.
	 */
	private static String errMsg = "";// 返回的错误信息
	
	public static Context mContext;

	/**
	 * Overwritten by every load*Infos call and read later from the background thread. A load
	 * therefore reports to whichever handler was stored most recently.
	 */
	public static Handler mHandler;
	
	/**
	 * Base address passed to Command.getHttpPost for every request, including
	 * getZjgWaterBeanbyHttp. It stays empty until a caller assigns it.
	 */
	public static String moduleUrl="";
	/**
	 * <p>
	 * Description:电信息
	 * </p>
	 * 
	 * @param handler
	 * @param context
	 * @param ecAccount
	 * @return
	 */
	public synchronized static Thread loadelecInfos(Handler handler,
			Context context, final LivingAccount ecAccount)
	{
		// The three load methods are static synchronized, so they share the class lock, and the
		// check and set of inProgress happen as one step across all three. The flag is cleared
		// later by the background work, not here.
		if (inProgress)
		{
			LogUtil.w("WirelessCity",
					"Already in progress of loading elec Infos from server...");
			return null;
		}
		inProgress = true;
		errMsg = "";
		mContext = context;
		mHandler = handler;

		Runnable thread = new Runnable()
		{
			public void run()
			{
				loadElecDatabyHttp(ecAccount);
			}
		};
		// Returns the thread from NetworkUtilities. The result reaches the caller only as a
		// message on mHandler.
		return NetworkUtilities.performOnBackgroundThread(thread);

	}

	/**
	 * <p>
	 * Description: 加载水数据
	 * </p>
	 * 
	 * @param handler
	 * @param context
	 * @param ecAccount
	 * @return
	 */
	public synchronized static Thread loadWaterInfos(Handler handler,
			Context context, final LivingAccount ecAccount)
	{
		// Same guard as loadelecInfos, sharing the same flag, so a water load is refused while an
		// electricity or fund load is running.
		if (inProgress)
		{
			LogUtil.w("WirelessCity",
					"Already in progress of loading movie data from server...");
			return null;
		}
		inProgress = true;
		errMsg = "";
		mContext = context;
		mHandler = handler;

		Runnable thread = new Runnable()
		{
			public void run()
			{
				loadWaterDatabyHttp(ecAccount);
			}
		};
		return NetworkUtilities.performOnBackgroundThread(thread);

	}

	/**
	 * <p>
	 * Description: 加载基金数据
	 * </p>
	 * 
	 * @param handler
	 * @param context
	 * @param ecAccount
	 * @return
	 */
	public synchronized static Thread loadFundInfos(Handler handler,
			Context context, final LivingAccount ecAccount)
	{
		// Same pattern as the other two loaders, and it ends in sendDataMsg with type 2.
		if (inProgress)
		{
			LogUtil.w("WirelessCity",
					"Already in progress of loading FundInfos data from server...");
			return null;
		}
		inProgress = true;
		errMsg = "";
		mContext = context;
		mHandler = handler;

		Runnable thread = new Runnable()
		{
			public void run()
			{
				loadFundDatabyHttp(ecAccount);
			}
		};
		return NetworkUtilities.performOnBackgroundThread(thread);

	}

	/**
	 * <p>
	 * Description:刷新数据，只刷新本地数据库
	 * </p>
	 * 
	 * @param type
	 * @param ecAccount
	 */
	public static void reflushDataInfos2DB(int type,
			final LivingAccount ecAccount)
	{
		// Runs the request and the database write on the calling thread. It does not check
		// inProgress and posts nothing to mHandler.
		errMsg = "";
		loadDatabyHttp2DB(type, ecAccount);
	}

	/**
	 * <p>Description:加载生活服务数据并保存到数据库</p>
	 * @param type 0: 电费, 1: 水费, 2: 基金
	 * @param ecAccount
	 */
	private static void loadDatabyHttp2DB(int type,
			final LivingAccount ecAccount)
	{

		// 先解析数据
		if (type == 0)
		{
			// On failure the bean is null and is passed to the save call as it is. A type other
			// than 0, 1 or 2 does nothing.
			ElectricChargeBean ebean = getElectricChargeBeanbyHttp(ecAccount);
			//更新数据到数据库
			LivingDBOperator.getInstance().saveElectricInfo(ebean);
		}
		else if (type == 1)
		{
			WaterChargeBean wbean = getWaterChargeBeanbyHttp(ecAccount);
			// 更新数据到数据库
			LivingDBOperator.getInstance().saveWaterInfo(wbean);
		}
		else if (type == 2)
		{
			ReservedFundBean rbean = getReservedFundBeanbyHttp(ecAccount);
			// 更新数据到数据库
			LivingDBOperator.getInstance().saveFundInfo(rbean);
		}

	}

	/**
	 * <p>
	 * Description:加载电费数据
	 * </p>
	 * 
	 * @param ecAccount
	 */
	private static void loadElecDatabyHttp(final LivingAccount ecAccount)
	{
		final ElectricChargeBean eBean = getElectricChargeBeanbyHttp(ecAccount);
		// A null bean is the only failure signal. errMsg tells the user why, falling back to the
		// generic text when the parser left it empty.
		if (eBean == null)
		{
			if (TextUtils.isEmpty(errMsg))
				errMsg = "查询失败！";
			mHandler.sendMessage(Message.obtain(mHandler,
					LivingMgr.MSG_LOAD_DATA_ERROR, errMsg));
		}
		else
			sendDataMsg(0, eBean);
	}

	
	/**
	 * <p>Description:获取电费数据</p>
	 * @param ecAccount
	 * @return
	 */
	private static ElectricChargeBean getElectricChargeBeanbyHttp(
			final LivingAccount ecAccount)
	{
		ElectricChargeBean eBean = null;
		try
		{
			inProgress = true;
			// A 9-character id is sent with "6" in front, so "123456789" becomes "6123456789".
			// Other lengths are sent unchanged. The bean still stores the original id at the
			// setAccountId call below. A null id throws here and is caught as a parse error.
			String tmpNum = ecAccount.getAccountId();
			if (ecAccount.getAccountId().length() == 9)
				tmpNum = "6" + ecAccount.getAccountId();

			List<NameValuePair> list = new ArrayList<NameValuePair>();

			list.add(new BasicNameValuePair("username", ecAccount
					.getAccountName()));
			list.add(new BasicNameValuePair("accountid", tmpNum));

			HttpPost httpPost = Command.getHttpPost(moduleUrl,
					"electric.charge", list);

			String res = NetworkUtilities.doHttpPost(httpPost);

			if (!TextUtils.isEmpty(res))
			{
				LogUtil.d("WirelessCity", "Elec:" + res);
				JSONTokener tok = new JSONTokener(res);
				JSONObject jsonObj1 = new JSONObject(tok);
				// getJSONObject, getInt and getString throw when a key is missing. The catch below
				// turns that into the "data parse error" message and a null bean.
				JSONObject tmp = jsonObj1.getJSONObject("ElectricBean");

				// For electricity any status of 0 or more counts as success. Status -2 sets a
				// specific message, and any other negative status leaves errMsg empty so the
				// caller falls back to the generic text.
				if (tmp.getInt("status") >= 0)
				{
					eBean = new ElectricChargeBean();
					eBean.setAccountType(0);
					if (!tmp.isNull("accountName"))
						eBean.setAccountName(tmp.getString("accountName"));
					eBean.setAccountId(ecAccount.getAccountId());
					// accountAddress is required and throws if absent, while accountName is
					// optional and checked with isNull.
					eBean.setAccountAddress(tmp.getString("accountAddress"));
					eBean.setDwmc(tmp.getString("chargeOwner"));
					eBean.setQfje(tmp.getString("charge"));
				}
				else if (tmp.getInt("status") == -2)
				{
					errMsg = "用户信息输入错误！";
				}
			}
		}
		catch (Exception e)
		{
			errMsg = "数据解析错误！";
			inProgress = false;
		}
		// Cleared on both the success path and the exception path. Without this, every later
		// load*Infos call would be refused.
		inProgress = false;
		return eBean;
	}




	/**
	 * <p>
	 * Description: 加载水费数据
	 * </p>
	 * 
	 * @param ecAccount
	 */
	private static void loadWaterDatabyHttp(final LivingAccount ecAccount)
	{
		final WaterChargeBean wBean = getWaterChargeBeanbyHttp(ecAccount);
		if (wBean == null)
		{
			if (TextUtils.isEmpty(errMsg))
				errMsg = "查询失败！";
			mHandler.sendMessage(Message.obtain(mHandler,
					LivingMgr.MSG_LOAD_DATA_ERROR, errMsg));
		}
		else
			sendDataMsg(1, wBean);
	}

	/**
	 * <p>Description:获取水费的数据</p>
	 * @param ecAccount
	 * @return
	 */
	private static WaterChargeBean getWaterChargeBeanbyHttp(
			final LivingAccount ecAccount)
	{
		WaterChargeBean wBean = null;
		try
		{
			inProgress = true;
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			list.add(new BasicNameValuePair("username", ecAccount
					.getAccountName()));
			list.add(new BasicNameValuePair("accountid", ecAccount
					.getAccountId()));

			HttpPost httpPost = Command.getHttpPost(moduleUrl,
					"water.charge", list);

			String res = NetworkUtilities.doHttpPost(httpPost);
			if (!TextUtils.isEmpty(res))
			{
				LogUtil.d("WirelessCity", "Water:" + res);

				JSONTokener tok = new JSONTokener(res);
				JSONObject jsonObj1 = new JSONObject(tok);
				JSONObject tmp = jsonObj1.getJSONObject("WaterBean");

				// Unlike electricity and fund, water succeeds only on status 0. Status 1 builds
				// the error from the reply's accountName value followed by a retry prompt.
				if (tmp.getInt("status") == 0)
				{
					wBean = new WaterChargeBean();
					wBean.setAccountType(1);
					if (!tmp.isNull("accountName"))
						wBean.setAccountName(tmp.getString("accountName"));
					wBean.setAccountId(ecAccount.getAccountId());
					String addr = tmp.getString("accountAddress");
					// An empty address is stored as "-" so the bean never carries an empty address
					// string.
					if (TextUtils.isEmpty(addr))
						addr = "-";
					wBean.setAccountAddress(addr);
					wBean.setTotalMoney(tmp.getString("charge"));
				}
				else if (tmp.getInt("status") == -2)
				{
					errMsg = "用户信息输入错误！";
				}
				else if (tmp.getInt("status") == 1)
				{
					errMsg = tmp.getString("accountName") + ",请重新输入！";
				}
			}
		}
		catch (Exception e)
		{
			errMsg = "数据解析错误！";
			inProgress = false;
		}
		inProgress = false;
		return wBean;
	}

	/**
	 * <p>Description:加载基金数据</p>
	 * @param ecAccount
	 */
	private static void loadFundDatabyHttp(final LivingAccount ecAccount)
	{
		final ReservedFundBean rBean = getReservedFundBeanbyHttp(ecAccount);
		if (rBean == null)
		{
			if (TextUtils.isEmpty(errMsg))
				errMsg = "查询失败!";
			mHandler.sendMessage(Message.obtain(mHandler,
					LivingMgr.MSG_LOAD_DATA_ERROR, errMsg));
		}
		else
			sendDataMsg(2, rBean);
	}

	/**
	 * <p>Description: 获得基金数据</p>
	 * @param ecAccount
	 * @return
	 */
	private static ReservedFundBean getReservedFundBeanbyHttp(
			LivingAccount ecAccount)
	{
		ReservedFundBean rBean = null;
		try
		{
			inProgress = true;
			String tmpNum = ecAccount.getAccountId();
			// Fund ids of 9 characters get a leading "0", so "123456789" is sent as "0123456789".
			// The request identifies the user by idcard instead of username.
			if (ecAccount.getAccountId().length() == 9)
				tmpNum = "0" + ecAccount.getAccountId();

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("idcard", ecAccount.getIdCard()));
			list.add(new BasicNameValuePair("accountid", tmpNum));

			HttpPost httpPost = Command.getHttpPost(moduleUrl,
					"reserved.fund", list);

			String res = NetworkUtilities.doHttpPost(httpPost);

			if (!TextUtils.isEmpty(res))
			{
				LogUtil.d("WirelessCity", "Fund:" + res);

				JSONObject tok = new JSONObject(res);
				JSONObject tmp = tok.getJSONObject("ReservedFundBean");

				// Every field read below is required. A missing key makes the whole record fail as
				// a parse error, even when the status was successful.
				if (tmp.getInt("status") >= 0)
				{
					rBean = new ReservedFundBean();
					rBean.setAccountType(2);
					rBean.setAccountName(tmp.getString("accountName"));
					rBean.setAccountId(ecAccount.getAccountId());
					rBean.setIdCard(ecAccount.getIdCard());
					rBean.setBalance(tmp.getString("balance"));
					rBean.setMonthpay(tmp.getString("monthPay"));
					rBean.setCompany(tmp.getString("company"));
					rBean.setBank(tmp.getString("bank"));
				}
				else if (tmp.getInt("status") == -2)
				{
					errMsg = "用户信息输入错误！";
				}
			}
		}
		catch (Exception e)
		{
			errMsg = "数据解析错误！";
			inProgress = false;
			LogUtil.v("WirelessCity", "getReservedFundBeanbyHttp", e);
		}
		inProgress = false;
		return rBean;
	}

	/**
	 * <p>Description:获取ZJG水费的详细数据信息</p>
	 * @param accountid
	 * @param pw
	 * @return
	 */
	public static ZjgWaterBean getZjgWaterBeanbyHttp(String accountid,
			String pw)
	{
		// Synchronous and independent of the shared state: it neither reads nor writes inProgress
		// or errMsg. Any failure or a non-zero status simply returns null. It uses the same
		// "water.charge" command as getWaterChargeBeanbyHttp, adding a password and the fixed
		// "city" value.
		ZjgWaterBean rBean = null;
		try
		{
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("accountid", accountid));
			list.add(new BasicNameValuePair("passwd", pw));
			list.add(new BasicNameValuePair("city", "320582"));

			HttpPost httpPost = Command.getHttpPost(moduleUrl,
					"water.charge", list);

			String res = NetworkUtilities.doHttpPost(httpPost);
			LogUtil.d("living","ZJG water:"+res);
			if (!TextUtils.isEmpty(res))
			{
				JSONObject tok = new JSONObject(res);
				JSONObject tmp = tok.getJSONObject("WaterBean");

				if (tmp.getInt("status") == 0)
				{
					rBean = new ZjgWaterBean();
					rBean.setAccountId(accountid);
					rBean.setAccountAddress(tmp.getString("accountAddress"));
					rBean.setAccountName(tmp.getString("accountName"));
					rBean.setCurrentzd(tmp.getString("current_zd"));
					rBean.setFeezdfs(tmp.getString("fee_zdfs"));
					rBean.setFeezje(tmp.getString("fee_zje"));
					rBean.setFeezd(tmp.getString("fee_zd"));
					rBean.setPastzdfs(tmp.getString("past_zdfs"));
					rBean.setPastzd(tmp.getString("past_zd"));
				}
			}
		}
		catch (Exception e)
		{
			LogUtil.v("WirelessCity", "getReservedFundBeanbyHttp", e);
		}

		return rBean;
	}

	/**
	 * <p>Description: 发送消息</p>
	 * @param accountType 0: 电费, 1: 水费, 2: 基金
	 * @param ob
	 */
	private static void sendDataMsg(int accountType, Object ob)
	{
		// Maps types 0, 1 and 2 to the matching LivingMgr codes. Any other type leaves what at
		// Message's default 0, which equals MSG_ELECTRIC_DATA_READY. The bean travels in obj, and
		// LivingMgr's handler casts it back by code.
		Message msg = new Message();
		msg.obj = ob;
		if (accountType == 0)
			msg.what = LivingMgr.MSG_ELECTRIC_DATA_READY;
		else if (accountType == 1)
			msg.what = LivingMgr.MSG_WATER_DATA_READY;
		else if (accountType == 2)
			msg.what = LivingMgr.MSG_RESERVED_FUND_DATA_READY;
		mHandler.sendMessage(msg);
	}

}
