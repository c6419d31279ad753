/*
 * Builds an account-settings view whose rows open dialogs for changing the login password and for
 * renaming the account after SMS verification. Dialog buttons check input on the calling thread,
 * then start worker threads that call PersonCenterMgr. Each result comes back as a Message to
 * mHandler, which shows toasts, updates the code button's countdown and saves account data. The
 * CityAccount loaded in the constructor is shared by both dialogs and the worker threads: they
 * read its password, and a successful password change writes the new one before the handler stores
 * it.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.common.ResponseMsg;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.ui.util.RetCode;

public class AccountView implements OnClickListener{
	private Context mContext;
	private View mView;
	Button btncode;
	/**
	 * Loaded once in the constructor and may be null; the password dialog rejects all input when
	 * it is, and a successful password change updates it in place.
	 */
	CityAccount mAccount;
	TextView tvaset,tvpset,tvmset;
	/**
	 * Each is assigned when its dialog is created, so the button listeners always dismiss the most
	 * recently opened dialog of that kind.
	 */
	Dialog changepwDlg,changeADlg;
	/**
	 * Message.what codes that select a case in mHandler; worker threads send them instead of
	 * touching views directly.
	 */
	private static final int HANDLE_MSG_CHANGEPW = 2;
	private static final int HANDLE_MSG_BTNCODE_ENABLE = 5;
	private static final int HANDLE_MSG_TIPS_TOAST = 6;
	private static final int HANDLE_MSG_REGCODE = 8;
	public AccountView(Context c){
		mContext = c;
		mAccount = AuthenticationUtil.getAccountData(mContext);
		mView = LayoutInflater.from(mContext).inflate(R.layout.accountset, null);
		
		mView.findViewById(R.id.tvaset).setOnClickListener(this);
		mView.findViewById(R.id.tvpset).setOnClickListener(this);
		mView.findViewById(R.id.tvmset).setOnClickListener(this);
	}
	
	public View getView(){
		return mView;
	}

	@Override
	public void onClick(View v) {
		// Only the name and password rows have cases; any other id, tvmset included, falls through
		// to default and does nothing.
		switch(v.getId())
		{
		case R.id.tvaset:
			handleAccountNameset();
			break;
		case R.id.tvpset:
			handleAccountset();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 账号即登录密码的修改
	 */
	private void handleAccountset(){
		AlertDialog.Builder tmpDialog = new AlertDialog.Builder(mContext);
		tmpDialog.setTitle("修改密码");
		View view = LayoutInflater.from(mContext).inflate(R.layout.change_pw, null);
		
		final EditText etold = (EditText)view.findViewById(R.id.etold);
		final EditText etnew = (EditText)view.findViewById(R.id.etnew);
		final EditText etnew2 = (EditText)view.findViewById(R.id.etnew2);
		
		view.findViewById(R.id.btnpw).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String oldString = etold.getText().toString();
				String etnews = etnew.getText().toString();
				String etnews2 = etnew2.getText().toString();
				// The old password is compared with the locally stored one, not checked by the
				// server. The checks run in order, so only the first failing rule shows a toast;
				// for example, a correct old password with the new password "abc12" (5 characters)
				// is rejected as too simple.
				if (mAccount == null || !oldString.equals(mAccount.getPassword())) {
					WirelessApp.getInstance().showToast("原始密码输入有误");
				}else if (etnews == null||etnews.length()<6) {
					WirelessApp.getInstance().showToast("新密码太简单");
				}else if (etnews ==null||etnews2==null||!etnews.equals(etnews2)) {
					WirelessApp.getInstance().showToast("两次密码不一致");
				}else {
					// changePw returns at once, so the dialog closes before the server answers;
					// the outcome arrives later as HANDLE_MSG_CHANGEPW.
					changePw(oldString, etnews);
					changepwDlg.dismiss();
				}
			}
		});
		view.findViewById(R.id.btnpw2).setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				changepwDlg.dismiss();
			}
		});
		tmpDialog.setView(view);
		changepwDlg = tmpDialog.create();
		changepwDlg.show();
	}
	/**
	 * 更改用户名
	 */
	public void handleAccountNameset(){
		AlertDialog.Builder tmpDialog = new AlertDialog.Builder(mContext);
		tmpDialog.setTitle("修改用户名");
		View view = LayoutInflater.from(mContext).inflate(R.layout.change_account,null);
		final EditText etold =(EditText)view.findViewById(R.id.etoldname);
		final EditText etnew = (EditText)view.findViewById(R.id.etnewname);
		final EditText etnew2 = (EditText)view.findViewById(R.id.etnewcode);
		if (mAccount!=null&&!TextUtils.isEmpty(mAccount.getAccountName())) {
			etold.setText(mAccount.getAccountName());
			etold.setEnabled(false);
			String newnum =mAccount.getNewNum();
			// A stored new number that differs from the current name is the device's own new
			// number, which the server reported (MaintainMgr.getMobileNumber). The server takes
			// that number as its own code, as in MainActivity's rename, so it is prefilled, locked
			// and copied into the code field, and the verification section is hidden. Otherwise
			// any stale "newmobilenum" is cleared.
			if(!TextUtils.isEmpty(newnum)&&!newnum.equals(mAccount.getAccountName())){
				etnew.setText(mAccount.getNewNum());
				etnew.setEnabled(false);
				etnew2.setText(mAccount.getNewNum());
				view.findViewById(R.id.layoutyz).setVisibility(View.GONE);
			}else{
				AuthenticationUtil.updateAccountParameter(mContext, 
						"newmobilenum", "");
			}
			
		}
		view.findViewById(R.id.btnacc).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String oldString = etold.getText().toString();
				final String etnews = etnew.getText().toString();
				final String code = etnew2.getText().toString();
				// All three fields must be non-empty, but the code field may already hold the
				// prefilled new number.
				if(TextUtils.isEmpty(oldString)){
					WirelessApp.getInstance().showToast("请先输入原用户账号");
				}else if (TextUtils.isEmpty(etnews)) {
					WirelessApp.getInstance().showToast("请先输入新的用户账号");
				}else if (TextUtils.isEmpty(code)) {
					WirelessApp.getInstance().showToast("请先输入获取到的验证码");
				}else {
					new Thread(){
						@Override
						public void run() {
							ResponseMsg ret = PersonCenterMgr.getInstance().
									personChangeName(oldString,etnews,mAccount.getPassword(),code);
							String msg = ret.getMessage();
							// Code 0 replaces the server message with a fixed success text, stores
							// the new name as "loginid", clears "newmobilenum" and logs out; any
							// other code shows the server's own message.
							if(ret.getCode()==0){
								msg ="修改成功，您可以用新账户在个人中心登录了";
								AuthenticationUtil.updateAccountParameter(mContext, "loginid", etnews);
								AuthenticationUtil.updateAccountParameter(mContext, "newmobilenum", "");
								PersonCenterMgr.getInstance().logout();
							}
							mHandler.sendMessage(Message.obtain(mHandler,HANDLE_MSG_TIPS_TOAST,msg ));
						}
						
					}.start();
					// Dismissed without waiting for the worker thread; its result is shown only
					// through the toast message.
					changeADlg.dismiss();
				}
				
			}
		});
		view.findViewById(R.id.btnaquit).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						changeADlg.dismiss();
					}
				});
		// btncode is a field that is reassigned each time this dialog opens. Countdown messages
		// carry the button that started them, so each countdown updates only its own button.
		btncode = (Button)view.findViewById(R.id.btnaccode);
		btncode.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String etnews = etnew.getText().toString();
				if (TextUtils.isEmpty(etnews)) {
					WirelessApp.getInstance().showToast("请先输入新的用户名");
				}else {
					// Disabled before the request so repeated taps cannot send more SMS requests;
					// only the countdown reaching 0 enables it again.
					btncode.setEnabled(false);
					final Button b = (Button)v;
					new Thread(){
						
						@Override
						public void run() {
							super.run();
							RetCode retCode = PersonCenterMgr.getInstance().getSMSRegCode(etnews);
							mHandler.sendMessage(Message.obtain(mHandler,HANDLE_MSG_REGCODE,retCode));
							// countdown before the code button is enabled again
							int count = 120;
							while (count>-1) {
								mHandler.sendMessage(Message.obtain(mHandler,HANDLE_MSG_BTNCODE_ENABLE,count,0,b));
								try {
									Thread.sleep(1000);
								} catch (Exception e) {
									
								}
								
								count--;
							}
						}
						
						
					}.start();
				}
			}
		});
		
		tmpDialog.setView(view);
		changeADlg = tmpDialog.create();
		changeADlg.show();
	}
	/**
	 * 更改登录密码
	 */
	private void changePw(final String old,final String newpw){
		new Thread(){
			
			@Override
			public void run() {
				super.run();
				// The account name and subscriber ID are sent with both passwords. The local
				// password is updated before the message is posted, so the handler stores the new
				// password.
				RetCode ret = PersonCenterMgr.getInstance().changePw(mAccount.getAccountName(),WirelessApp.getInstance().getSubscriberID(),old,newpw);
				if(ret.getCode()==0 && mAccount!=null){
					mAccount.setPassword(newpw);
				}
				mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_CHANGEPW,ret));
			}
			
			
		}.start();
	}
	/**
	 * Created with no Looper argument, so it runs on the Looper of the thread that constructs
	 * AccountView. That thread must have a Looper, and every toast and button change below happens
	 * on it.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_MSG_CHANGEPW:
				RetCode ret = (RetCode)msg.obj;
				WirelessApp.getInstance().showToast(ret.getMsg());
				// On success the updated CityAccount is stored first. Then the first system
				// account of type "com.alnerio.aclient.sync" is edited, or a new one is saved if
				// none exists.
				if(ret.getCode()==0 && mAccount!=null){
					AuthenticationUtil.setAccountData(mAccount);
					AccountManager am = AccountManager.get(mContext);
					Account[]accounts = am.getAccountsByType("com.alnerio.aclient.sync");
					if (accounts.length>0) {
						Account account = accounts[0];
						AuthenticationUtil.saveEditAccount(mContext, account); 
					}else {
						AuthenticationUtil.saveNewAccount(mContext);
					}
				}
				break;
			case HANDLE_MSG_BTNCODE_ENABLE:
				Button b = (Button)msg.obj;
				int c = msg.arg1;
				// The counter is converted to seconds-remaining text; the button stays disabled
				// until the final 0 message.
				if (c>0) {
					b.setText("稍等"+c+"秒再试");
				}else {
					b.setText("获取验证码");
					b.setEnabled(true);
				}
				
				break;
			case HANDLE_MSG_REGCODE:
				RetCode ret1 = (RetCode)msg.obj;
				// On code 0 a fixed hint says the SMS goes to the new number; otherwise the
				// server's message is shown.
				if(ret1.getCode()==0){
					WirelessApp.getInstance().showToast("您的验证短信将发送到您的新手机号上，如10分钟内未收到验证短信，请重新尝试！");
				}else {
					WirelessApp.getInstance().showToast(ret1.getMsg());
				}
				break;
			case HANDLE_MSG_TIPS_TOAST:
				WirelessApp.getInstance().showToast((String)msg.obj);
				break;
			default:
				break;
			}
		}

	};
}
