/*
 * Shows the personal center screen: a login state label, the nickname, keywords and a module list
 * that PersonCenterMgr builds. onResume reads the stored CityAccount, then a worker thread asks
 * for the login state and account info and posts the results to mHandler, which updates the views
 * on the main thread through resetState. Login and logout also run on worker threads and report
 * their RetCode through the same message codes. resetState recomputes hasnum and reloads the list,
 * so list item behaviour follows the last state refresh.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.MaintainMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.syncadapter.CenterItem;
import com.alnerio.aclient.smart.sync.syncadapter.PersonAdapter;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.ui.exercise.ExerciseMain;
import com.alnerio.aclient.smart.ui.exercise.Exercise_Util;
import com.alnerio.aclient.smart.ui.util.RetCode;
import com.alnerio.aclient.smart.util.DataReadyCallback;

import java.util.List;

public class PersoncenterActivity extends MActivity implements View.OnClickListener{
    private TextView tvStates;
    String password="";
    private TextView tvKeys;
    private TextView tvnickname;
    Dialog dialog ;
    private ListView lvModules;
    private PersonAdapter mAdapter;    
    private Button btnlogin;
    private SharedPreferences settings;

    /**
     * Message codes that worker threads post to mHandler; each code fixes the type of msg.obj:
     * RetCode for LOGIN and LOGOUT, String for SHOW, Boolean for ISLOGIN and LOGIN_INFO.
     */
    private static final int HANDLE_MSG_LOGOUT = 0;
    private static final int HANDLE_MSG_LOGIN = 1;
    private static final int HANDLE_MSG_SHOW = 11;
    private static final int HANDLE_MSG_ISLOGIN = 12;
    private static final int HANDLE_MSG_LOGIN_INFO = 13;
    /**
     * Re-read in every onResume; null when no account data is stored, in which case the nickname
     * stays unchanged and handleAccountset reports that the user has not registered.
     */
    CityAccount mAccount ;
/**
 * Starts true, so the personal-send item is open until the first resetState, which sets it from
 * whether the account has a non-empty name; it is also passed to the adapter with each data load.
 */
boolean hasnum=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_center);
        // Only handleLogin reads these, for the saveaccount flag.
        settings = WirelessApp.getInstance().getSettings();
        findViewById(R.id.btnback).setOnClickListener(this);

        tvStates = (TextView) findViewById(R.id.btnStates);

        tvKeys = (TextView) findViewById(R.id.tvmykeys);
        tvKeys.requestFocus();
        tvnickname = (TextView) findViewById(R.id.tvnickname);
        btnlogin=(Button) findViewById(R.id.btn_login);
tvStates.setOnClickListener(this);
        lvModules = (ListView) findViewById(R.id.lvperson);
        mAdapter = new PersonAdapter(this);
        lvModules.setAdapter(mAdapter);

        // Items are dispatched by module key; a key that matches no branch does nothing.
        lvModules.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                CenterItem cItem = (CenterItem) mAdapter.getItem(position);
                if (cItem.getMdKey().equals("accountset")) {
                    handleAccountset();
                }
                else if(cItem.getMdKey().equals("loveprint")) {
                    // This screen is finished after opening ExerciseMain, so Back from there does
                    // not return here.
                    startActivity(new Intent(PersoncenterActivity.this, ExerciseMain.class));
                    finish();
                }
                else if(cItem.getMdKey().equals("sendset")) {
                    Intent it = new Intent(PersoncenterActivity.this, SettingActivity.class);
                    // SETTING_INDEX picks the SettingActivity page: 0 from handleAccountset, 1
                    // here, 2 for personal-send.
                    it.putExtra("SETTING_INDEX", 1);
                    startActivity(it);
                }
                else if(cItem.getMdKey().equals("personsend")) {
                	// Without an account name, only a toast prompting registration is shown.
                	if(hasnum){
                	        Intent it = new Intent(PersoncenterActivity.this, SettingActivity.class);
                	         it.putExtra("SETTING_INDEX", 2);
                	         startActivity(it);
                	}else{
                		WirelessApp.getInstance().showToast("您还未注册,注册后可以享受更多服务");
                	}
                    
                }

            }
            
        });
        btnlogin.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The button toggles: when logged out it opens AuthenticatorActivity to enter
                // credentials, otherwise it starts handleLogout.
                if (!PersonCenterMgr.getInstance().isLogin()) {
                    startActivity(new Intent(PersoncenterActivity.this, AuthenticatorActivity.class));
                }
                else {
                  handleLogout();
                }
            }
        });
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume, so changes made in AuthenticatorActivity or SettingActivity show
        // when the user returns.
        mAccount = AuthenticationUtil.getAccountData(
                this);
        String mykeys="";
        // 如果已经设置了账号信息，则设置这些信息
        if (mAccount != null) 
       {
            mykeys=mAccount.getMkeywords();
            if (TextUtils.isEmpty(mykeys)) {
                mykeys="";
            }
            tvnickname.setText(mAccount.getNickname());
        }
        tvKeys.setText(mykeys);
        // 后台查询登录状态和账号信息，再交给界面刷新
        new Thread() {
            public void run() {
                super.run();
                boolean  islogin = PersonCenterMgr.getInstance().isLogin();
                if (mAccount != null) {
                    PersonCenterMgr.getInstance().getLoginedInfo(mAccount.getAccountName(), islogin);
                    mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_LOGIN_INFO, islogin));
                }
                mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_ISLOGIN, islogin));
            }
        }.start();
        
    }
    
    /**
     * Applies a login state to the label and button, then rebuilds the module list. It is called
     * only on the main thread, from mHandler or handleAccountset.
     */
    private void resetState(boolean islogin){
        if (islogin) {
            // 已登录
            tvStates.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.p_night), null, null, null);
            // Opaque ARGB colours set the two states apart, together with the day and night
            // drawables.
            tvStates.setTextColor(0xFF006030);
            tvStates.setText("已登录");
            btnlogin.setText("退出");
        }
        else {
            // 未登录
            tvStates.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.p_day), null, null, null);
            tvStates.setTextColor(0xFFEA7500);
            tvStates.setText("未登录");     
            btnlogin.setText("登录");
        }
        String	phnum="";
        String phase="";
        if (mAccount!=null) {
            phnum= mAccount.getAccountName();
            // reSetFtp runs before getPhase is read. With no account, both the phone number and
            // the phase are passed as empty strings.
            Exercise_Util.reSetFtp();
            phase = String.valueOf(Exercise_Util.getPhase());
        }
        if (mAccount!=null&&(!TextUtils.isEmpty(mAccount.getAccountName()))) {
        	hasnum=true;
        }else{
        	hasnum=false;
        }
        // The first flag is true only when logged in and the hotactivity module exists; for
        // example, logged in without that module gives false.
        boolean hasPrint=MaintainMgr.getInstance().hasModule("hotactivity");
        PersonCenterMgr.getInstance().setModulesData(islogin && hasPrint, phnum, phase, new DataReadyCallback() {
        	
            
            @Override
            public void dataReady(List<?> datas) {
                // A null result leaves the current list unchanged.
                if (datas != null) {
                    mAdapter.setData((List<CenterItem>)datas,hasnum);
                }
            }
           
        });
         
    }

    /**
     * Three outcomes: no account gives a not-registered toast, an account while logged out gives a
     * login prompt, an account while logged in opens settings page 0.
     */
    private void handleAccountset(){
       
            CityAccount cityAccount = mAccount;
            if (cityAccount != null) {
                
                //用户是否已经登录
                if (!PersonCenterMgr.getInstance().isLogin()) {
                    WirelessApp.getInstance().showToast("您还没有登录，请先登录");
                    // Sets the display to logged out, in case the session ended while the screen
                    // still showed logged in.
                    resetState(false);
                }
                else{
                    Intent it = new Intent(PersoncenterActivity.this, SettingActivity.class);
                    it.putExtra("SETTING_INDEX", 0);
                    startActivity(it);
                }    
            }
            else{
                WirelessApp.getInstance().showToast("您还没有注册呢！");
            }
    }

    /**
     * Offers the person_states choices with nothing preselected (-1). Index 0 logs in, 1 logs out,
     * and the dialog closes after any choice.
     */
    private void handleStateChange(){
        AlertDialog.Builder tmpDialog = new AlertDialog.Builder(PersoncenterActivity.this);
        tmpDialog.setTitle("用户状态");
        tmpDialog.setSingleChoiceItems(R.array.person_states, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0: // 登录
                    handleLogin();
                    break;
                case 1: // 退出
                    handleLogout();
                    break;

                default:
                    break;
                }
                dialog.dismiss();
            }
        });
        
        tmpDialog.create().show();
    }

    /**
     * Falls back to the login screen unless the saved credentials are complete: an account exists,
     * saveaccount is stored and true, and both the name and the password are non-empty.
     */
    private void handleLogin(){  
        if (mAccount == null
                || !settings.contains("saveaccount")
                        || !settings.getBoolean("saveaccount", false)
                        || TextUtils.isEmpty(mAccount.getAccountName())
                        || TextUtils.isEmpty(mAccount.getPassword())) {
            startActivity(new Intent(PersoncenterActivity.this, AuthenticatorActivity.class));

        }
        else {
            new Thread() {
                public void run() {
                    super.run();
                    // 如果已经登录
                    if(PersonCenterMgr.getInstance().isLogin()){
                        // 提示已经登录
                        mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_SHOW, "您已经登录"));
                    }
                    else{
                     // A code of 0 means success. The same flag goes to getLoginedInfo and to
                     // LOGIN_INFO, then LOGIN carries the RetCode, so the handler sets the
                     // nickname before it resets the state.
                     RetCode ret = PersonCenterMgr.getInstance().login(mAccount.getAccountName(), mAccount.getPassword());
                     PersonCenterMgr.getInstance().getLoginedInfo(mAccount.getAccountName(), ret.getCode() == 0?true:false);
                     mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_LOGIN_INFO, ret.getCode() == 0?true:false));
                    mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_LOGIN, ret));
                    }

                }

            }.start();
        }
    }

    /**
     * When already logged out, this shows a toast and re-applies the logged-out state. Otherwise
     * it posts the logout RetCode for the handler.
     */
    private void handleLogout(){
        new Thread() {

            public void run() {
                super.run();
                boolean  islogin = PersonCenterMgr.getInstance().isLogin();
                if (!islogin) {
                    mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_SHOW, "您还没有登录"));
                    mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_ISLOGIN, islogin));
                }
                else {
                RetCode ret = PersonCenterMgr.getInstance().logout();
                mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_LOGOUT, ret));
                }
            }
        }.start();
    }


    /**
     * Created during activity construction on the main thread, so handleMessage runs on that
     * looper and may touch views.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case HANDLE_MSG_LOGIN:
                RetCode ret = (RetCode) msg.obj;
                // Login succeeds only with code 0, for example code 0 gives resetState(true). Any
                // other code shows its message and gives the logged-out display.
                if (ret.getCode() != 0) {
                    WirelessApp.getInstance().showToast(ret.getMsg());
                }
                resetState(ret.getCode() == 0);
                break;
            case HANDLE_MSG_LOGOUT:
                RetCode ret1 = (RetCode) msg.obj;
                if (ret1.getCode() != 0) {
                    WirelessApp.getInstance().showToast(ret1.getMsg());
                }
                // The condition is inverted for logout: code 0 gives resetState(false), and a
                // failing code shows its message and keeps the logged-in display through
                // resetState(true).
                resetState(ret1.getCode() != 0);
                break;
            case HANDLE_MSG_SHOW:
                String strShow = (String) msg.obj;
                WirelessApp.getInstance().showToast(strShow);
                break;
            case HANDLE_MSG_ISLOGIN:
                resetState((Boolean)msg.obj);
                break;
            case HANDLE_MSG_LOGIN_INFO:
                // Asks getLoginedInfo again with the posted flag to get the account to display; a
                // null result leaves the nickname and keywords as they are.
                CityAccount cAccount = PersonCenterMgr.getInstance().getLoginedInfo(mAccount.getAccountName(), (Boolean) msg.obj);
                if (cAccount != null) {
                    tvnickname.setText(cAccount.getNickname());
                    tvKeys.setText(cAccount.getMkeywords());
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Handles only the back button and the state label; the login button has its own listener.
        switch (v.getId()) {
        case R.id.btnback:
            finish();
            break;
        case R.id.btnStates:
            handleStateChange();
            break;
        default:
            break;
        }
    }
}
