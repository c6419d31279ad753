/*
 * Client-side gateway for account and personal-centre requests to a server. Most methods build
 * form parameters, get an HttpPost from Command for a named action, and send it through
 * NetworkUtilities, waiting for the reply string. They then copy the code and msg of its
 * ResponseMsg object into a RetCode. One shared instance from getInstance keeps a login flag,
 * which login, logout and isLogin update, and a CityAccount that getLoginedInfo reuses for the
 * same number. setModulesData is the one asynchronous call: it builds its list on a new thread and
 * hands it back through a Handler.
 */
package com.alnerio.aclient.smart.sync.syncadapter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.exercise.bin.ContactInfoBean;
import com.alnerio.aclient.smart.exercise.json.ContactInfoBean_Json;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.server.Command;
import com.alnerio.aclient.smart.sync.authenticator.CityAccount;
import com.alnerio.aclient.smart.ui.exercise.Exercise_Url;
import com.alnerio.aclient.smart.ui.util.RetCode;
import com.alnerio.aclient.smart.util.DataReadyCallback;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;
import com.alnerio.aclient.smart.util.NetworkUtilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PersonCenterMgr {
	/**
	 * Kept in a static field, so every caller shares the same login flag and account cache.
	 */
	private static PersonCenterMgr mgr;
	/**
	 * Last account fetched by getLoginedInfo. It is reused while the requested number equals its
	 * account name, and set to null when a fetch fails.
	 */
	private CityAccount mAccount;
	public static PersonCenterMgr getInstance() {
		if (mgr == null)
			mgr = new PersonCenterMgr();
		return mgr;
	}
	
	private PersonCenterMgr(){
	}

	/**
	 * Cached login state: login sets it on code 0, logout clears it on code 0, and isLogin()
	 * overwrites it whenever the reply holds a ResponseMsg.
	 */
	private boolean isLogin = false;
	
	public RetCode login(String username,String pw){
		// The -100 default is returned when the request or parsing throws before a code is read,
		// or when the reply has no ResponseMsg.
		RetCode ret = new RetCode(-100, "登录失败");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobilenum", username));
			// The server gets the MD5 of a fixed prefix, then the number, then the plain password.
			// For example, number 13800000000 with password abc hashes the prefix followed by
			// 13800000000abc. Changing the order or the prefix changes the digest.
			params.add(new BasicNameValuePair("password", 
					FunctionUtil.EncoderByMd5("PASSWORD_SALT_PLACEHOLDER"+ username + pw)));
		    HttpPost httpPost =Command.getHttpPost("user.login", params);
	        String message_Result = NetworkUtilities.doHttpPost(httpPost);
	        JSONObject jObject = new JSONObject(message_Result);
	        if(!jObject.isNull("ResponseMsg")){
	        	JSONObject object = jObject.getJSONObject("ResponseMsg");
	        	if(!object.isNull("code"))
	        		ret.setCode(object.getInt("code"));
				if(!object.isNull("msg"))
					ret.setMsg(object.getString("msg"));
				// Only code 0 marks the session as logged in; any other code is still returned
				// with the server's message.
				if(ret.getCode()==0)
					this.isLogin = true;
        }
		} catch (Exception e) {
		}
		return ret;
	}
	public RetCode logout(){
		RetCode ret = new RetCode();
		try {
		    HttpPost httpPost = Command.getHttpPost("user.logout");
		    String message_Result = NetworkUtilities.doHttpPost(httpPost);
		    JSONObject jObject = new JSONObject(message_Result);
        	if(!jObject.isNull("ResponseMsg")){
		        JSONObject object = jObject.getJSONObject("ResponseMsg");
		        if(!object.isNull("code"))
		        	ret.setCode(object.getInt("code"));
		        if(!object.isNull("msg"))
					ret.setMsg(object.getString("msg"));
		        // The flag is cleared only on code 0, so a failed logout leaves the cached state
		        // as logged in.
		        if(ret.getCode()==0)
					this.isLogin = false;
        	}
		} catch (Exception e) {
		}
		return ret;
	}
	/**
	 * Asks the server on every call instead of reading the field. If the request throws or the
	 * reply lacks ResponseMsg, the previously cached value is returned unchanged.
	 */
	public boolean isLogin(){
		RetCode ret = new RetCode();
		try {
		    HttpPost httpPost = Command.getHttpPost("user.login.status");
		    String message_Result = NetworkUtilities.doHttpPost(httpPost);
		    JSONObject jObject = new JSONObject(message_Result);
        	if(!jObject.isNull("ResponseMsg")){
		        JSONObject object = jObject.getJSONObject("ResponseMsg");
		        if(!object.isNull("code"))
		        	ret.setCode(object.getInt("code"));
				if(!object.isNull("msg"))
					ret.setMsg(object.getString("msg"));
				if(ret.getCode()==0)
					this.isLogin = true;
				else
					this.isLogin = false;
        	}
		} catch (Exception e) {
		}
		return isLogin;
	}
	
	/**
	 * Returns the server's code and message for the SMS request and leaves the cached login state
	 * untouched.
	 */
	public RetCode getSMSRegCode(String username){
		RetCode ret = new RetCode(-100, "获取失败");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobilenum", username));
		    HttpPost httpPost =Command.getHttpPost("user.sms.send", params);
	        String message_Result = NetworkUtilities.doHttpPost(httpPost);
	        JSONObject jObject = new JSONObject(message_Result);
	        if(!jObject.isNull("ResponseMsg")){
	        	JSONObject object = jObject.getJSONObject("ResponseMsg");
	        	if(!object.isNull("code"))
	        		ret.setCode(object.getInt("code"));
				if(!object.isNull("msg"))
					ret.setMsg(object.getString("msg"));				
        }
		} catch (Exception e) {
		}
		return ret;
	}
	public RetCode changePw(String username,String imsi,String oldPw,String newPw){
		RetCode ret = new RetCode(-100, "修改密码失败");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobilenum", username));
			// Both passwords are sent as given, without the salted hash that login applies.
			params.add(new BasicNameValuePair("password", oldPw));
			params.add(new BasicNameValuePair("imsi", imsi));
			params.add(new BasicNameValuePair("newpassword", newPw));
		    HttpPost httpPost =Command.getHttpPost("user.password.change", params);
	        String message_Result = NetworkUtilities.doHttpPost(httpPost);
	        JSONObject jObject = new JSONObject(message_Result);
	        if(!jObject.isNull("ResponseMsg")){
	        	JSONObject object = jObject.getJSONObject("ResponseMsg");
	        	if(!object.isNull("code"))
	        		ret.setCode(object.getInt("code"));
				if(!object.isNull("msg"))
					ret.setMsg(object.getString("msg"));				
        }
		} catch (Exception e) {
		}
		return ret;
	}
	public RetCode resetPw(String username,String imsi){
		RetCode ret = new RetCode(-100, "重置失败");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobilenum", username));
			params.add(new BasicNameValuePair("imsi", imsi));
		    HttpPost httpPost =Command.getHttpPost("user.password.reset", params);
	        String message_Result = NetworkUtilities.doHttpPost(httpPost);
	        JSONObject jObject = new JSONObject(message_Result);
	        if(!jObject.isNull("ResponseMsg")){
	        	JSONObject object = jObject.getJSONObject("ResponseMsg");
	        	if(!object.isNull("code"))
	        		ret.setCode(object.getInt("code"));
				if(!object.isNull("msg"))
					ret.setMsg(object.getString("msg"));				
	    	}
		} catch (Exception e) {
			// This is the only call here that logs the caught exception before returning the
			// default result.
			LogUtil.v("PersonCenter", "resetPw", e);
		}
		return ret;
	}
	
	/**
	 * Every registration field goes out as a form parameter. The password is sent as given, and
	 * sex is sent as a string, while getLoginedInfo reads sex back as an int.
	 */
	public RetCode doRegTask(String username,String code,String pw,String imsi,
			String nickname,String sex,String adress,String birth,
			String city,String keys,String email  ){

		RetCode ret = new RetCode(-100, "获取失败");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobilenum", username));
			params.add(new BasicNameValuePair("regcode", code));
			params.add(new BasicNameValuePair("password", pw));
			params.add(new BasicNameValuePair("imsi", imsi));
			params.add(new BasicNameValuePair("nickname", nickname));
			params.add(new BasicNameValuePair("address", adress));
			params.add(new BasicNameValuePair("birthday", birth));
			
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("desc", keys));
			params.add(new BasicNameValuePair("email", email));
			
			params.add(new BasicNameValuePair("sex", sex));
		    HttpPost httpPost =Command.getHttpPost("user.reg", params);
	        String message_Result = NetworkUtilities.doHttpPost(httpPost);
	        JSONObject jObject = new JSONObject(message_Result);
	        if(!jObject.isNull("ResponseMsg")){
	        	JSONObject object = jObject.getJSONObject("ResponseMsg");
	        	if(!object.isNull("code"))
	        		ret.setCode(object.getInt("code"));
				if(!object.isNull("msg"))
					ret.setMsg(object.getString("msg"));				
	    	}
			// The raw reply is logged only after parsing succeeds, because an exception skips this
			// line.
			LogUtil.v("PersonCenter", "SMSRegCode=" + message_Result);
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Returns the same three entries in this order: account settings, push settings and the
	 * message centre. The parameters do not affect the result. The message-centre key "personsend"
	 * is the one PersonAdapter draws with a flat colour when hasNum is false.
	 */
	public List<CenterItem> getCenterItems(boolean hasphoto,String pnum,String phase){
		List<CenterItem> cItems=new ArrayList<CenterItem>();
		CenterItem cItem = new CenterItem();
		cItem.setMdName("账户设置");
		cItem.setMdKey("accountset");
		cItem.setMdinfo("用于个人账户信息");
		cItems.add(cItem);
		CenterItem tItem = new CenterItem();
		tItem.setMdName("推送设置");
		tItem.setMdKey("sendset");
		tItem.setMdinfo("设置推送条件");
		cItems.add(tItem);
		CenterItem sItem = new CenterItem();
		sItem.setMdName("消息中心");
		sItem.setMdKey("personsend");
		sItem.setMdinfo("我接收到的消息");
		cItems.add(sItem);
		return cItems;
	}
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
	 * thread that has one. The list is built on a new thread, and dataReady runs back on the
	 * caller's thread.
	 */
	public void setModulesData(final boolean hasphoto,final String pnum,final String phase,final DataReadyCallback dCallback){
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The cast holds because the only message sent to this handler carries the list from
			// getCenterItems.
			dCallback.dataReady((List<CenterItem>)message.obj);
		}
	};
   new Thread() {
		public void run() {
			handler.sendMessage(Message.obtain(handler, 0, getCenterItems(hasphoto,pnum,phase)));
		}

	}.start();
}
	/**
	 * Builds the "loveprint" entry, whose mdState PersonAdapter shows in its info line. A parsed
	 * bean with status 0 or 1 maps to one of two labels; any other status leaves the state null.
	 */
	public CenterItem getLovephoto(String pnum,String phase){
		CenterItem cItem=new CenterItem();
		cItem.setMdName("爱冲印");
		cItem.setMdKey("loveprint");
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobilenum", pnum));
			params.add(new BasicNameValuePair("phase", phase));
		    // Passes Exercise_Url.url as an explicit address, where the other requests here use
		    // the overloads without one.
		    HttpPost httpPost =Command.getHttpPost(Exercise_Url.url, "activity.photo.print.list", params);
		    String message_Result = NetworkUtilities.doHttpPost(httpPost);
		    
		    ContactInfoBean cibean=new ContactInfoBean_Json().getJsonObject(message_Result);
			if(cibean!=null){
				if(cibean.getStatus()==0)
		            cItem.setMdState("等待冲印");
				else if(cibean.getStatus()==1)
				    cItem.setMdState("已经冲印");
		    }else{
		        // When the reply does not parse into a bean, only a ResponseMsg code of -2 sets a
		        // state (the not-participating label); other codes leave it null.
		        JSONObject jObject = new JSONObject(message_Result);
		        if(!jObject.isNull("ResponseMsg")){
		        	JSONObject object = jObject.getJSONObject("ResponseMsg");
		        	if(!object.isNull("code"))
		        		if(object.getInt("code")==-2)
		        			cItem.setMdState("未参加");
		        }
			}
		} catch (Exception e) {
		}
		return cItem;
	}
	/**
	 * Returns null without any request when the caller reports no login or the number is empty.
	 */
	public CityAccount getLoginedInfo(String phnum,boolean islogin) {
		if (!islogin||TextUtils.isEmpty(phnum))
			return null;
		// Cache hit: an account fetched earlier whose name equals this number is returned without
		// a new request.
		if(mAccount!=null
				&&!TextUtils.isEmpty(mAccount.getAccountName())
						&&!TextUtils.isEmpty(phnum)
						&&phnum.equals(mAccount.getAccountName()))
			return mAccount;
		// The cache is replaced before the request. A missing MobileUserExtInfo or any exception
		// therefore leaves it null, and the next call fetches again.
		mAccount=new CityAccount();
		try {
		    List<NameValuePair> params = new ArrayList<NameValuePair>();
		    params.add(new BasicNameValuePair("mobilenum", phnum));
		    HttpPost httpPost = Command.getHttpPost("user.ext.info",params);
			String message_Result = NetworkUtilities.doHttpPost(httpPost);
			JSONObject jObject = new JSONObject(message_Result);
			if(!jObject.isNull("MobileUserExtInfo")){
				JSONObject object = jObject.getJSONObject("MobileUserExtInfo");				
				if(!object.isNull("mobileNum"))
					mAccount.setAccountName(object.getString("mobileNum"));
				if(!object.isNull("nickName"))
				    mAccount.setNickname(object.getString("nickName"));
				if(!object.isNull("city"))
					mAccount.setCityName(object.getString("city"));
				if(!object.isNull("email"))
					mAccount.setEmail(object.getString("email"));
				if(!object.isNull("birthday"))
					mAccount.setBirthDate(object.getString("birthday"));
				if(!object.isNull("sex"))
					mAccount.setSex(object.getInt("sex"));
				if(!object.isNull("desc"))
					mAccount.setMkeywords(object.getString("desc"));				
			}else
				mAccount=null;
		} catch (Exception e) {
			mAccount=null;
		}
		return mAccount;
	}
	/**
	 * There is no try/catch here, so any exception propagates to the caller. The raw reply is
	 * handed to MaintainMgr, and its boolean is returned.
	 */
	public boolean personSendSet(String parameters){		
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("parameters", parameters));
	    HttpPost httpPost =Command.getHttpPost("collect.mobile.parameter", params);
        String message_Result = NetworkUtilities.doHttpPost(httpPost);
		return MaintainMgr.getInstance().saveNewSuperConfig(message_Result);
	}
	public ResponseMsg personChangeName(String old,String newname,String pw,String code){
		List<NameValuePair> params = new ArrayList<NameValuePair>();		
		params.add(new BasicNameValuePair("mobilenum", old));	
		params.add(new BasicNameValuePair("newmobilenum", newname));
		params.add(new BasicNameValuePair("regcode", code));
		// The hash is built from the new number rather than the old one, so it matches what login
		// computes when the user signs in with the new number.
		params.add(new BasicNameValuePair("password", 
				FunctionUtil.EncoderByMd5("PASSWORD_SALT_PLACEHOLDER"+ newname + pw)));
	    HttpPost httpPost =Command.getHttpPost("user.mobilenum.update", params);
        String message_Result = NetworkUtilities.doHttpPost(httpPost);
		
	    // Parsing the reply, including an empty or malformed one, is left entirely to
	    // ResponseMsg.parse.
	    return ResponseMsg.parse(message_Result);
	}
	/**
	 * Returns null for an empty reply or any parse error, and an empty list for an empty JSON
	 * array. Each array element must wrap its fields in a "MyMsg" object; absent fields stay unset
	 * on the item.
	 */
	public List<MsgItem> getMsgItems(int page){
		List<MsgItem> msgItems=null;
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
	    HttpPost httpPost =Command.getHttpPost("common.my.msg", list);
        String message_Result = NetworkUtilities.doHttpPost(httpPost);
        if(!TextUtils.isEmpty(message_Result)){
        	msgItems=new ArrayList<MsgItem>();
        	try {
        		JSONArray arr=new JSONArray(message_Result);
        		for(int i=0,len=arr.length();i<len;i++){
        			JSONObject jObject = ((JSONObject)arr.get(i)).getJSONObject("MyMsg");
        			MsgItem item=new MsgItem();
        			if(!jObject.isNull("id"))
        				item.setId(jObject.getString("id"));
        			if(!jObject.isNull("msg"))
        				item.setContent(jObject.getString("msg"));
        			if(!jObject.isNull("time"))
        				item.setTime(jObject.getString("time"));
        			if(!jObject.isNull("newMsg"))
        				item.setNewMsg(jObject.getBoolean("newMsg"));
	        		msgItems.add(item);
	            }
			} catch (Exception e) {
				msgItems=null;
			}
        }
		return msgItems;
	}
	/**
	 * Returns null for an empty reply or a missing "MyMsg" object, because getJSONObject throws
	 * before the item is created. The detail reads wapUrl but not the newMsg flag that getMsgItems
	 * reads.
	 */
	public MsgItem getMsgItemDetail(String msgid){
		MsgItem item=null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("message", msgid));
	    HttpPost httpPost =Command.getHttpPost("common.msg.by.id", params);
        String message_Result = NetworkUtilities.doHttpPost(httpPost);
        if(!TextUtils.isEmpty(message_Result)){
        	try {
        		JSONObject jObject = new JSONObject(message_Result).getJSONObject("MyMsg");
       			item=new MsgItem();
       			if(!jObject.isNull("id"))
       				item.setId(jObject.getString("id"));
       			if(!jObject.isNull("msg"))
       				item.setContent(jObject.getString("msg"));
       			if(!jObject.isNull("time"))
       				item.setTime(jObject.getString("time"));
       			if(!jObject.isNull("wapUrl"))
       				item.setMsgUrl(jObject.getString("wapUrl"));
			} catch (Exception e) {
			}
        }
		return item;
	}
}
