/*
 * Fetches weather pull data for the first city weather id saved under "weatherid". The saved
 * string may hold several ids joined by '#', and only the first is posted as the weatherid
 * parameter with the pull.data.weather command. The reply is handled like the personal pull: a
 * blank reply or any non-null ResponseMsg gives null, otherwise it is parsed into a PullDataInfo
 * whose parameter and notifyId are then filled in here. One shared instance is returned by
 * getInstance.
 */
package com.alnerio.aclient.smart.service.pull;

import android.text.TextUtils;

import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于获得天气的实时信息
 *
 */
public class PullWeatherInfoOperator {

	// 获取类实例变量
	private static PullWeatherInfoOperator op = null;
	
	
	private final static String TAG = "Pull";
	protected static String PULL_URL	= "/city-pull/pull";
			
	// 是否使用 HTTP GET 方式获取 PULL 数据
	private final static boolean USE_GET = false;
	
	private PullWeatherInfoOperator(){
		
	}
	
	public static PullWeatherInfoOperator getInstance(){
		if(op == null){
			op = new PullWeatherInfoOperator();
		}
		return op;
	}
	
	/**
	 * 
	 * @return
	 */
	public PullDataInfo pull(){
		// 从配置信息中读取天气ID， 如果没有取到，则不做处理。
		WirelessApp wapp = WirelessApp.getInstance();
		String cityWeatherIds = wapp.getSaveString("weatherid");
		LogUtil.i(TAG, "PullWeatherInfoOperator:"+cityWeatherIds);
		if(TextUtils.isEmpty(cityWeatherIds)){
			LogUtil.w("WirelessCity", "PullWeatherInfoOperator , can't get city weather id..." );
			return null;
		}
		// 从配置信息中可能同时包含多个天气id，  至需处理第一个天气ID
		
		String[] weatherIds = cityWeatherIds.split("#");
		// A leading '#' leaves the first piece empty, e.g. "#101" splits to ["", "101"], and the
		// method returns null instead of trying the next id.
		if(weatherIds == null || weatherIds.length == 0 || TextUtils.isEmpty(weatherIds[0])){
			LogUtil.w("WirelessCity", "PullWeatherInfoOperator , can't get city weather id..." );
			return null;
		}
		// 将天气id发送到服务器 
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("weatherid", weatherIds[0]));
		
		String retu = null;
		HttpPost httpPost = null;
		
		httpPost = Command.getHttpPost("http://api.service.example" + PULL_URL,
				"pull.data.weather", params);
		retu = NetworkUtilities.doHttpPost(httpPost);
		LogUtil.i(TAG, "retu:["+retu+"]");
		PullDataInfo pInfo = null;
		if (TextUtils.isEmpty(retu) || TextUtils.isEmpty(retu.trim())) {
			return null;
		}
		ResponseMsg respMsg = ResponseMsg.parse(retu);
		if (respMsg == null) {
			pInfo = PullDataInfo.parsePullData(retu);
			if(pInfo == null){
				return null;
			}
			// parameter is replaced by the whole saved string, not the single id that was sent,
			// e.g. "101#202" sends 101 but stores "101#202".
			pInfo.setParameter(cityWeatherIds);
			if(pInfo != null){
				pInfo.setNotifyId(10);
			}
			return pInfo;
		}else{
			LogUtil.w(TAG, respMsg.getCode() + "\t"
					+ respMsg.getMessage());
			return null;
		}

	}
}
