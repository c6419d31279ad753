/*
 * Singleton that starts electricity, water and fund loads through HttpLivingUtil, passing its own
 * handler and the application context. That handler receives the result messages and forwards each
 * bean or error text to the matching WirelessMgr callback. The message codes here must match the
 * ones HttpLivingUtil.sendDataMsg and the error path put in Message.what.
 */
package com.alnerio.aclient.smart.living;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.ui.event.WirelessMgr;

import java.util.List;

/**
 * <p>
 * Description: 生活智能服务管理器
 * </p>
 */
public class LivingMgr{
	
	//电费
	public final static int MSG_ELECTRIC_DATA_READY = 0;
	//出错
	public final static int MSG_LOAD_DATA_ERROR = 101;
    //水费
	public final static int MSG_WATER_DATA_READY = 1;
	//基金
	public final static int MSG_RESERVED_FUND_DATA_READY = 2;

	/**
	 * Created on the first getInstance call and then reused for the life of the process.
	 */
	private static LivingMgr mLivingMgr = null;
	
	private Context mAppContext = null;
	
	private LivingMgr(){
		// Uses the application instance rather than an Activity, so the stored context does not
		// tie loads to one screen.
		mAppContext = WirelessApp.getInstance();
	}
	
	public static LivingMgr getInstance(){
		if(mLivingMgr == null){
			mLivingMgr = new LivingMgr();
		}
		return mLivingMgr;
	}
	
	
 /**
  * The no-argument Handler constructor binds to the Looper of the constructing thread. Because
  * this is a field initializer, that thread is whichever one first calls getInstance, and it must
  * have a Looper, or construction throws.
  */
 public Handler handler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // Each cast relies on sendDataMsg pairing code 0 with ElectricChargeBean, 1 with
            // WaterChargeBean and 2 with ReservedFundBean. Error messages carry a String. Unknown
            // codes are ignored.
            switch (msg.what) {
                case MSG_ELECTRIC_DATA_READY:
                	ElectricChargeBean eBean=(ElectricChargeBean) msg.obj;
                	WirelessMgr.getInstance().OnElectricChargeReady(eBean);
                    break;
                case MSG_WATER_DATA_READY:
                    WaterChargeBean wBean=(WaterChargeBean) msg.obj;
                	WirelessMgr.getInstance().OnWaterChargeReady(wBean);
                    break;
                case MSG_RESERVED_FUND_DATA_READY:
                    ReservedFundBean rBean=(ReservedFundBean) msg.obj;
                    WirelessMgr.getInstance().OnReservedFundReady(rBean);
                    break;
                case MSG_LOAD_DATA_ERROR:
                	String errMsg=(String)msg.obj;
                	WirelessMgr.getInstance().OnLoadDataError(errMsg);
                	break;
            }
        }
    };
	
	/**
	 * <p>
	 * Description: 加载生活服务的数据
	 * </p>
	 * 
	 * @param list
	 */
	public void loadLivingCharges(List<LivingAccount> list)
	{
	}
	
	/**
	 * 获取电费数据
	 * @param ecAccount
	 */
	public void loadLivingElectricCharge(LivingAccount ecAccount){
		// The returned Thread is discarded. If another load is running, this request is dropped
		// and only a warning is logged.
		HttpLivingUtil.loadelecInfos(handler,mAppContext,ecAccount);
	}
	
	/**
	 * 获取水费数据
	 * @param wcAccount
	 */
	public void loadLivingWaterCharge(LivingAccount wcAccount){
		HttpLivingUtil.loadWaterInfos(handler,mAppContext,wcAccount);
	}
	/**
	 * 获取基金数据
	 * @param rfAccount
	 */
	public void loadLivingReservdFund(LivingAccount rfAccount){
		HttpLivingUtil.loadFundInfos(handler,mAppContext,rfAccount);
	}
	
	/**
	 * 刷新生活缴费的数据
	 * @param type  缴费的类型
	 * @param account  用户
	 */
	public void reflushData(int type,LivingAccount account){
		// Runs synchronously on the caller's thread and saves to the database without sending
		// anything through handler.
		HttpLivingUtil.reflushDataInfos2DB(type,account);
	}
}
