/*
 * Sends the caller's parameters to the pull endpoint with the pull.data.normal command and turns
 * the reply into a PullDataInfo. One lazily created instance is shared through getInstance, and
 * its public USE_GET flag picks GET or POST for every later call. The raw reply is first given to
 * ResponseMsg.parse, and only when that returns null is it parsed as pull data.
 */
package com.alnerio.aclient.smart.service.pull;

import android.text.TextUtils;

import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 提供个性化消息中请求的所有操作
 *
 */

public class PullPersonalMsgOperator {

	// 获取类实例变量
	private static PullPersonalMsgOperator op = null;
	
	protected static String PULL_URL	= "/city-pull/pull";
	private final static String TAG = "Pull";
	
	// 是否使用 HTTP GET 方式获取 PULL 数据
	public boolean USE_GET = false;
	
	private PullPersonalMsgOperator(){
		
	}
	
	/**
	 * Creates the instance on the first call without locking; later calls return the same object.
	 */
	public static PullPersonalMsgOperator getInstance(){

		if(op == null){
			op = new PullPersonalMsgOperator();
		}
		return op;
	}
	
	/**
	 * pull 请求，并返回从服务器获得的内容
	 * 
	 * @param params
	 * @return
	 */
	public PullDataInfo pull(List<NameValuePair> params){
		
		String retu = null;
		if( USE_GET ){
			HttpGet httpGet = null;
			httpGet = Command.getHttpGet("api.service.example", PULL_URL, "pull.data.normal", params);
			retu = NetworkUtilities.doHttpGet(httpGet);
		}else{
			HttpPost httpPost = null;
			
			// The POST path passes the full URL with scheme and host, while the GET path passes
			// host and path separately to Command.getHttpGet.
			httpPost = Command.getHttpPost("http://api.service.example" + PULL_URL,
					"pull.data.normal", params);
			retu = NetworkUtilities.doHttpPost(httpPost);
		}


		PullDataInfo pInfo = null;
		// A null, empty or whitespace-only reply returns null before any parsing.
		if (TextUtils.isEmpty(retu) || TextUtils.isEmpty(retu.trim())) {
			return null;
		}
		ResponseMsg respMsg = ResponseMsg.parse(retu);
		if (respMsg == null) {
			pInfo = PullDataInfo.parsePullData(retu);
			if(pInfo == null){
				return null;
			}
			
			// 解析 json 获得响应值
			LogUtil.d(TAG, "pInfo.getModuleKey() = " + pInfo.getModuleKey());
			LogUtil.d(TAG, "pInfo.getParameter() = " + pInfo.getParameter());
			LogUtil.d(TAG, "pInfo.getMessage() = " + pInfo.getMessage());
			LogUtil.d(TAG, "pInfo.getWapUrl() = " + pInfo.getWapUrl());
		}else{
			// A non-null ResponseMsg leaves pInfo null, so its code and message are only logged
			// and null is returned.
			LogUtil.w(TAG, respMsg.getCode() + "\t"
					+ respMsg.getMessage());
		}

		return pInfo;
	}
}
