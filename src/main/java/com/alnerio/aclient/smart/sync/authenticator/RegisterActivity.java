/*
 * Shows a registration and profile form keyed by a mobile number, fills it from stored account
 * data when there is any, and registers the user through PersonCenterMgr. onCreate wires the views
 * and calls initdata, then onStart lays the draft saved by saveInfo in the last onStop over those
 * values, so the draft wins. The SMS code request and the registration each run on a worker thread
 * and report back through mHandler on the main thread; the code request also drives a countdown on
 * the code button. After a successful registration handleSave stores the profile in memory and in
 * the system account.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.ui.util.RetCode;
import com.alnerio.aclient.smart.util.FunctionUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * 类功能描述：注册模块，有帐户数据时读取并显示，仅供修改，若为新的，则需要获取验证码注册
 */
public class RegisterActivity extends MActivity {

    private EditText etAccount,etNickname,etPw,etCode;
    private TextView etBirth;
    private EditText etCity,etEmail,etKeywords;
    private RadioGroup rGroup;
    private Button btncode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_register);
        
        etAccount = (EditText) findViewById(R.id.username_edit);
        etNickname = (EditText) findViewById(R.id.et_nickname);
        etPw = (EditText) findViewById(R.id.password_edit);
        etCode = (EditText) findViewById(R.id.et_code);
        // setting must be assigned here, because onStart and onStop read and write the draft
        // through it.
        setting = WirelessApp.getInstance().getSettings();
        
        rGroup = (RadioGroup)findViewById(R.id.rgroup);
        etBirth = (TextView) findViewById(R.id.et_birth);
        etCity = (EditText) findViewById(R.id.et_city);
        etEmail = (EditText) findViewById(R.id.et_email);
        etKeywords = (EditText) findViewById(R.id.et_mykey);
        btncode = (Button) findViewById(R.id.btncode);
        
        btncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendGetCodeRequest();
            }
        });
        
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegisterTask();
            }
        });
        etBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens at the same fixed day, whatever etBirth already shows.
                DatePickerDialog dateDlg = new DatePickerDialog(RegisterActivity.this,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based like GregorianCalendar's, so
                        // monthOfYear passes straight through; the time fields are zeroed so only
                        // the day reaches getDateString.
                        Calendar   calendar   =   new   GregorianCalendar(year,monthOfYear,dayOfMonth,0,0,0);  
                        Date date = calendar.getTime();
                        String datea = FunctionUtil.getDateString(date);
                        etBirth.setText(datea);
                    }
                }, 1970, 0, 1);
                dateDlg.show();
            }
        });
        
        // This runs before onStart, so reSetdata can later replace what initdata fills in.
        initdata();
    }
 
    /**
     * Stays null when no account data is stored; handleSave creates one in that case.
     */
    private CityAccount cityAccount;
    //根据账户信息更新UI，或者根据默认值初始化页面
    private void initdata(){
        cityAccount = AuthenticationUtil.getAccountData(this);
        if(cityAccount != null){
            String newNum = cityAccount.getNewNum();
            if(!TextUtils.isEmpty(newNum)){//新账户数据，需要注册
                etAccount.setText(newNum);
                etAccount.setEnabled(false);
                // With the code row hidden the user cannot type a code, so etCode is filled with
                // the number, which lets the empty-code check in doRegisterTask pass without an
                // SMS request.
                findViewById(R.id.viewcode).setVisibility(View.GONE);
                findViewById(R.id.llayoutcode).setVisibility(View.GONE);
                etCode.setText(newNum);//使用号码当验证码
            }else{
                String num = cityAccount.getAccountName();
                if(!TextUtils.isEmpty(num)){//有效账户数据，仅供修改
                    etAccount.setText(num);
                    etPw.setText(cityAccount.getPassword());
                    etNickname.setText(cityAccount.getNickname());
                    etBirth.setText(cityAccount.getBirthDate());
                    etCity.setText(cityAccount.getCityName());
                    etEmail.setText(cityAccount.getEmail());
                    int index = cityAccount.getSex();
                    // -1 clears the choice, 0 and 1 select the two buttons, and any other value
                    // leaves the group as the layout set it.
                    if(index == -1)
                        rGroup.clearCheck();
                    else if(index == 0)
                        rGroup.check(R.id.rbtn1);
                    else if(index == 1)
                        rGroup.check(R.id.rbtn2);
                    etAccount.setEnabled(false);//账号不可修改
                    findViewById(R.id.viewcode).setVisibility(View.GONE);
                    findViewById(R.id.llayoutcode).setVisibility(View.GONE);
                    etCode.setText(num);//使用号码当验证码
                    etKeywords.setText(cityAccount.getMkeywords());
                }else{//无账号信息，默认填入当前城市
                    etCity.setText(WirelessApp.getInstance().getCurrentCity());
                }
            }
        }
    }
    
    /**
     * Runs on the registration worker thread, and only after the server returned code 0; it copies
     * the submitted values into cityAccount, then writes them to the system account.
     */
    public void handleSave(String userName,String pw,String nickName,int sex,String birth,String city,
            String mykeys,String email){
        if(cityAccount == null)
            cityAccount = new CityAccount();
        cityAccount.setAccountName(userName);
        cityAccount.setBirthDate(birth);
        cityAccount.setCityName(city);
        cityAccount.setPassword(pw);
        cityAccount.setEmail(email);
        cityAccount.setNickname(nickName);
        cityAccount.setMkeywords(mykeys);
        cityAccount.setSex(sex);
        // Clearing newNum makes the next initdata take the existing-account branch, which locks
        // the number and fills the whole profile.
        cityAccount.setNewNum("");
        // 保存内存
        AuthenticationUtil.setAccountData(cityAccount);
        AccountManager mAccountManager;
        mAccountManager = AccountManager.get(this);
        // When accounts of this type exist, only the first one is edited; with none, a new account
        // is created.
        Account[] mAccounts = mAccountManager.getAccountsByType("com.alnerio.aclient.sync");
        if (mAccounts.length > 0) {
            Account account = mAccounts[0];
            AuthenticationUtil.saveEditAccount(this, account);
        } else {
            AuthenticationUtil.saveNewAccount(this);
        }
    }
    
    /**
     * Called from onStop, so a draft is written each time the page leaves the screen, whether or
     * not registration happened.
     */
    private void saveInfo(){
        String nickName = etNickname.getText().toString();
        String birth = etBirth.getText().toString();
        String city = etCity.getText().toString();
        String email = etEmail.getText().toString();
        String mykeys = etKeywords.getText().toString();
        // An unchecked group is saved as 0, so this method never writes -1 and a restored draft
        // selects rbtn1 instead of clearing the choice.
        int sex = 0;
        if(rGroup.getCheckedRadioButtonId() == R.id.rbtn1)
            sex = 0;
        else if(rGroup.getCheckedRadioButtonId() == R.id.rbtn2)
            sex = 1;
        // 密码不存入草稿，并清除以前存下的
        setting.edit()
        .remove("loginpw")
        .putString("nickname", nickName)
        .putString("birthday", birth)
        .putString("city", city)
        .putString("desc", mykeys)
        .putInt("sex", sex)
        .putString("email", email)
        .commit();
    }
    
    //离开页面时保存的草稿覆盖initdata填入的值，草稿中没有的项保留原值
    private void reSetdata(){
        // Each read falls back to the field's current text, so a key missing from the draft keeps
        // the initdata value; the password is never restored, since saveInfo does not store it.
        etNickname.setText(setting.getString("nickname", etNickname.getText().toString()));
        etBirth.setText(setting.getString("birthday", etBirth.getText().toString()));
        etCity.setText(setting.getString("city", etCity.getText().toString()));
        etEmail.setText(setting.getString("email", etEmail.getText().toString()));
        etKeywords.setText(setting.getString("desc", etKeywords.getText().toString()));
        // Without a saved sex the radio group keeps whatever initdata selected.
        if(!setting.contains("sex"))
            return;
        int index = setting.getInt("sex", -1);
        if(index == -1)
            rGroup.clearCheck();
        else if(index == 0)
            rGroup.check(R.id.rbtn1);
        else if(index == 1)
            rGroup.check(R.id.rbtn2);
    }
    
    private SharedPreferences setting;
    /**
     * Seconds left on the code-button countdown; the worker thread counts it down while the button
     * shows it through mHandler.
     */
    private int count = 120;
    // 获取验证码方式    
    private void sendGetCodeRequest() {
        // Validates only the number, then shows the nickname, number and password in a
        // confirmation dialog; the request is sent only when the user presses OK.
        String nickName = etNickname.getText().toString();
        final  String userName = etAccount.getText().toString();
        String pw = etPw.getText().toString();
        if (!FunctionUtil.isMobileNumber(userName)) {
            WirelessApp.getInstance().showToast("请先输入要您的注册手机号！");
            return;
        }else{
            // The placeholders go into the dialog text only, not into any request.
            if(TextUtils.isEmpty(nickName))
                nickName = "(未输入)";
            if(TextUtils.isEmpty(pw))
                pw = "(未输入)";
            String msg = "验证码将通过短信发送到您的手机(免通讯费)，届时请注意查收填写！\n您输入的信息有:\n用户名："+
            userName+"  (用于登录)\n昵称："+nickName+"\n密码："+pw;
            new AlertDialog.Builder(this).setTitle("获取验证码")
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            // The button stays disabled until the countdown message with value 0
                            // re-enables it, which blocks a second request in the meantime.
                            btncode.setEnabled(false);
                            new Thread(){
                                public void run(){
                                    super.run();
                                    RetCode retCode = PersonCenterMgr.getInstance().getSMSRegCode(userName);
                                    // The server result is posted before the countdown starts, so
                                    // its toast appears while the button shows 120.
                                    mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_REGCODE, retCode));
                                    count = 120;
                                    // Counts from 120 down to 0, sending 121 messages about one
                                    // second apart; only the last one, with value 0, restores the
                                    // button.
                                    while(count > -1){
                                        mHandler.sendMessage(Message.obtain(mHandler, HANDLE_MSG_BTN_ENABLE, count));
                                        try {
                                            Thread.sleep(1000);
                                        } catch (Exception e) {
                                        }
                                        count--;
                                    }
                                }
                            }.start();
                            dialog.dismiss();
                        }
                    }).setNegativeButton(android.R.string.cancel,null).create().show();
        }
    }

    // 注册请求
    private void doRegisterTask() {
        // Reads every field on the main thread, then checks them in a fixed order; the first
        // failing check shows a toast and nothing is sent.
        final String nickName = etNickname.getText().toString();
        final String userName = etAccount.getText().toString();
        final String pw = etPw.getText().toString();
        final String regcode = etCode.getText().toString();
        final String birth = etBirth.getText().toString();
        final String city = etCity.getText().toString();
        final String email = etEmail.getText().toString();
        final String mykeys = etKeywords.getText().toString();
        if (!FunctionUtil.isMobileNumber(userName)) {
            WirelessApp.getInstance().showToast("请先输入要您的注册手机号！");
            return;
        }
        if (TextUtils.isEmpty(nickName)) {
            WirelessApp.getInstance().showToast("请先输入您的昵称");
            return;
        }
        if (TextUtils.isEmpty(pw)) {
            WirelessApp.getInstance().showToast("请先输入密码");
            return;
        }
        // A password such as "12345" has 5 characters and is rejected here, while "123456" passes.
        if(pw.length() < 6){
            WirelessApp.getInstance().showToast("密码至少6位");
            return;
        }
        if (TextUtils.isEmpty(regcode)) {
            WirelessApp.getInstance().showToast("请先获取短信验证码！");
            return;
        }
        new Thread(){
            public void run(){
                // If no button is checked, sex stays 0, the same as when rbtn1 is chosen.
                int sex = 0;
                if(rGroup.getCheckedRadioButtonId() == R.id.rbtn1)
                    sex = 0;
                else if(rGroup.getCheckedRadioButtonId() == R.id.rbtn2)
                    sex = 1;
                RetCode retCode = PersonCenterMgr.getInstance().doRegTask(userName, regcode, pw
                        ,WirelessApp.getInstance().getSubscriberID(),nickName,String.valueOf(sex),"",birth,city,mykeys,email);
                // The result message is posted before handleSave runs, so the main thread may show
                // the toast and call finish while the account is still being saved.
                mHandler.sendMessage(Message.obtain(mHandler,HANDLE_MSG_REGISTER,retCode));
                if (retCode.getCode() == 0) { // 注册成功，保存新信息
                    handleSave(userName, pw, nickName, sex, birth, city, mykeys, email);
                }
            }
        }.start();
    }
    
    /**
     * 以下为Handler消息处理
     */
    private static final int HANDLE_MSG_REGISTER = 1;
    private static final int HANDLE_MSG_REGCODE = 2;
    private static final int HANDLE_MSG_BTN_ENABLE = 3;
    /**
     * Built with the no-argument constructor on the main thread, so handleMessage runs on the main
     * looper and may touch views posted to it from the worker threads.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLE_MSG_REGISTER:
                RetCode ret = (RetCode)msg.obj;
                // Code 0 means success and closes the page; any other code shows the server's
                // message and keeps the form open for another try.
                if (ret.getCode() == 0) {
                    WirelessApp.getInstance().showToast("注册成功，赶紧登录吧");
                    finish();
                } else {
                    WirelessApp.getInstance().showToast(ret.getMsg());
                }
                break;
            case HANDLE_MSG_REGCODE:  
                RetCode ret1 = (RetCode)msg.obj;
                if (ret1.getCode() == 0) {
                    WirelessApp.getInstance().showToast("系统已接受您的请求，如10分钟内未收到验证短信，请重新尝试！");
                }else{
                    WirelessApp.getInstance().showToast(ret1.getMsg());
                }
                break;
            case HANDLE_MSG_BTN_ENABLE:
                Integer ic = (Integer)msg.obj;
                // For example 120 shows "稍等120秒再试"; 0 restores the label and enables the button.
                if(ic > 0){
                    btncode.setText("稍等" + ic.toString() + "秒再试");
                }else{
                    btncode.setText("获取验证码");
                    btncode.setEnabled(true);
                }
                break;
            default:
                break;
            }
        };
    };
    
    @Override
	protected void onStart() {
		super.onStart();
		// Restores the draft after initdata has filled the form, so draft values replace stored
		// account values.
		reSetdata();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the draft whenever the page stops, including after finish following a successful
		// registration.
		saveInfo();
	}
}
