/*
 * Login screen that checks a user's name and password with the server and then sends the user on
 * to wherever the launch extras ask. The login button passes both fields to a worker thread that
 * calls PersonCenterMgr.login and posts the RetCode to mHandler as HANDLE_MSG_LOGIN. On success
 * the handler stores the account, records the "saveaccount" preference through handleSave, sets a
 * result or starts the next screen, and finishes. The forgot-password button runs resetPw on its
 * own thread, then counts down 120 seconds by posting HANDLE_MSG_ENABLE_BTN each second. onResume
 * refills the fields from the stored account, and the lifecycle methods register this activity
 * with ActivityMgr.
 */
package com.alnerio.aclient.smart.sync.authenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.ActivityMgr;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.sync.syncadapter.PersonCenterMgr;
import com.alnerio.aclient.smart.ui.exercise.Android_activityActivity;
import com.alnerio.aclient.smart.ui.util.RetCode;

/**
 * Activity which displays login UI.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private static final String TAG = "AuthenticatorActivity";
    public static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";
    public static final String PARAM_AUTHTOKEN_TYPE = "authtokenType";
    /**
     * Built when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views, while the login and reset threads only send it messages.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MSG_LOGIN: {
                    RetCode ret = (RetCode) msg.obj;
                    // Any failure code writes false for "saveaccount", so a wrong password is
                    // never kept for the next visit.
                    handleSave(ret.getCode() == 0);
                    if (ret.getCode() == 0) {
                        if (mAccount != null) {
                            AuthenticationUtil.setAccountData(mAccount);
                            // Only the first account of this type is edited; when the device has
                            // none, a new one is created instead.
                            Account[] mAccounts = AccountManager
                                    .get(AuthenticatorActivity.this)
                                    .getAccountsByType("com.alnerio.aclient.sync");
                            if (mAccounts.length > 0) {
                                Account account = mAccounts[0];
                                AuthenticationUtil.saveEditAccount(
                                        AuthenticatorActivity.this, account);
                            } else {
                                AuthenticationUtil
                                        .saveNewAccount(AuthenticatorActivity.this);
                            }
                        }
                        // intFrom comes from the "activity_from" extra: 1 opens the exercise
                        // screen and forwards the message, 2 and 3 return 101 and 102, 10 and 11
                        // return their own value, and any other value sets no result. A missing
                        // message is forwarded as "null", because string concatenation turns null
                        // into that text.
                        if (intFrom == 1) {
                            Intent intent = new Intent(
                                    AuthenticatorActivity.this,
                                    Android_activityActivity.class);
                            intent.putExtra("message", "" + message);
                            startActivity(intent);
                        } else if (intFrom == 2) {
                            // The result carries back the intent that launched this screen.
                            setResult(101, intent);
                        } else if (intFrom == 3) {
                            setResult(102, intent);
                        } else if (intFrom == 10) {
                            setResult(10, intent);
                        } else if (intFrom == 11) {
                            setResult(11, intent);
                        }
                        // A CHANGENAME extra of 1 also opens the settings screen before this one
                        // finishes.
                        if (changeName == 1) {
                            Intent intent = new Intent(
                                    AuthenticatorActivity.this,
                                    SettingActivity.class);
                            intent.putExtra("ChangeName", 0);
                            intent.putExtra("SETTING_INDEX", 0);
                            startActivity(intent);
                        }
                        WirelessApp.getInstance().showToast("登录成功");
                        finish();
                    } else {
                        // On failure the screen stays open so the user can correct the input, and
                        // the server's text is shown.
                        WirelessApp.getInstance().showToast(ret.getMsg());
                    }
                    break;
                }
                // The reset result is only shown; the button stays disabled until the countdown
                // ends.
                case HANDLE_MSG_RESET: {
                    RetCode ret = (RetCode) msg.obj;
                    WirelessApp.getInstance().showToast(ret.getMsg());
                }
                break;
                case HANDLE_MSG_ENABLE_BTN: {
                    Integer remainingSeconds = (Integer) msg.obj;
                    // The reset thread sends 120, 119 … 0, so the label reads "稍等120秒再试" first,
                    // and the value 0 restores the label and enables the button.
                    if (remainingSeconds > 0) {
                        mBtnpwlose.setText("稍等" + remainingSeconds + "秒再试");
                    } else {
                        mBtnpwlose.setText("忘了密码");
                        mBtnpwlose.setEnabled(true);
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 处理登录的消息．
     */
    public static final int HANDLE_MSG_LOGIN = 0X01;
    /**
     * 重置密码的消息．
     */
    public static final int HANDLE_MSG_RESET = 0X02;

    /**
     * 使重置密码的按钮可以重新点击
     */
    public static final int HANDLE_MSG_ENABLE_BTN = 0X03;

    private CheckBox cBox;
    private Button mBtnLogin;
    private Button mBtnRegister;
    private Button mBtnpwlose;
    private EditText mUsernameEdit;
    private EditText mPasswordEdit;
    private SharedPreferences settings;
    private boolean isEditAccount;
    /**
     * Package-private and written by the login thread as well as the main thread; onResume may
     * replace it with the stored account.
     */
    CityAccount mAccount;
    /**
     * Kept so that setResult can hand the launch intent back.
     */
    private Intent intent;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        settings = WirelessApp.getInstance().getSettings();
        intent = getIntent();
        // A default of 0 for both extras means plain login with no routing afterwards.
        this.intFrom = intent.getIntExtra("activity_from", 0);
        this.changeName = intent.getIntExtra("CHANGENAME", 0);

        message = intent.getStringExtra("message");

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.login_activity);

        // The view lookups only work once the content view is set.
        initViewElements();


        ActivityMgr.getInstance().pushActivity(this);
    }

    /**
     * 初始化控件．
     * 
     */
    private void initViewElements() {
        mPasswordEdit = (EditText) findViewById(R.id.password_edit);
        mUsernameEdit = (EditText) findViewById(R.id.username_edit);
        cBox = (CheckBox) findViewById(R.id.cbreb);
        mBtnLogin = (Button) findViewById(R.id.save_button);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mBtnpwlose = (Button) findViewById(R.id.btnpwlose);
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Concatenating with "" gives a String even from the Editable, and trim drops
                // surrounding spaces, so " bob " is sent as "bob".
                final String username = (""
                        + AuthenticatorActivity.this.mUsernameEdit.getText()).trim();
                final String pw = (""
                        + AuthenticatorActivity.this.mPasswordEdit.getText()).trim();
                // A new account is created only when onResume found none stored; a stored account
                // keeps its old values until a successful login overwrites them.
                if (mAccount == null) {
                    mAccount = new CityAccount();
                    mAccount.setAccountName(username);
                    mAccount.setPassword(pw);
                }
                // Send credentials to server to authenticate.

                new Thread() {
                    @Override
                    public void run() {
                        // The network call stays off the main thread, and its result reaches the
                        // handler whether it succeeds or fails.
                        RetCode ret = PersonCenterMgr
                                .getInstance()
                                .login(username,
                                        pw);
                        // The new name and password are copied into the account only when the
                        // server accepts them (code 0).
                        if (mAccount != null && ret.getCode() == 0) {
                            mAccount.setAccountName(username);
                            mAccount.setPassword(pw);
                        }
                        mHandler.sendMessage(Message.obtain(mHandler,
                                HANDLE_MSG_LOGIN, ret));
                    }
                }.start();

            }
        });
        mBtnRegister.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleRegister();
            }
        });
        mBtnpwlose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
				String username = ("" + mUsernameEdit
						.getText()).trim();
                // A reset needs the account name, so nothing is sent while the field is empty.
                if (TextUtils.isEmpty(username)) {
                    WirelessApp.getInstance().showToast("请先输入账号");
                } else {
                    // The confirmation dialog appears at once, before the server has answered.
                    new AlertDialog.Builder(AuthenticatorActivity.this)
                            .setTitle("密码重置")
                            .setMessage(
                                    "系统已接受您的请求，您的新密码将在10分钟内以短信形式发送到您的手机，"
                                            + "请注意查收！")
                            .setPositiveButton(android.R.string.ok, null)
                            .create().show();
                    // Disabling the button prevents repeated reset requests until the countdown
                    // re-enables it.
                    mBtnpwlose.setEnabled(false);

                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            RetCode ret = PersonCenterMgr
                                    .getInstance()
                                    .resetPw(username,
                                            WirelessApp.getInstance().getSubscriberID());
                            mHandler.sendMessage(Message.obtain(mHandler,
                                    HANDLE_MSG_RESET, ret));
                            // Resetting count gives each request a full 120-to-0 run: 121 messages
                            // about one second apart, roughly two minutes.
                            count = 120;
                            while (count > -1) {
                                mHandler.sendMessage(Message.obtain(mHandler,
                                        HANDLE_MSG_ENABLE_BTN, count));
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fields are filled again each time the screen returns to the foreground.
        initdata();
    }

    private void initdata() {
        // When no stored account is found, the fields and checkbox are left as they are.
        mAccount = AuthenticationUtil.getAccountData(this);
        if (mAccount != null) {
            // The checkbox changes only when the preference was written before; otherwise the
            // layout's default state stays.
            if (settings.contains("saveaccount")) {
                cBox.setChecked(settings.getBoolean("saveaccount", false));
            }
            // The stored name is shown only when a password was stored, and the password only when
            // "remember" is ticked.
            if (!TextUtils.isEmpty(mAccount.getPassword()))
                mUsernameEdit.setText(mAccount.getAccountName());
            if (cBox.isChecked())
                mPasswordEdit.setText(mAccount.getPassword());
        }
    }

    /**
     * "saveaccount" becomes true only when isSave is true, both fields are non-empty and the
     * checkbox is ticked; for example, name "bob" with an empty password stores false.
     */
    public void handleSave(boolean isSave) {
        String name = mUsernameEdit.getText().toString();
        String pw = mPasswordEdit.getText().toString();
        boolean ret = false;
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pw) || !isSave) {
            ret = false;
        } else {
            ret = cBox.isChecked();
        }
        settings.edit().putBoolean("saveaccount", ret).commit();
    }

    /**
     * 进入注册页面．
     * 
     */
    private void handleRegister() {
        startActivity(new Intent(this, RegisterActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityMgr.getInstance().popActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityMgr.getInstance().addActivity(this);
    }

    @Override
    protected void onStop() {
        // Passing true means leaving the screen records the checkbox state whenever both fields
        // are filled.
        handleSave(true);
        ActivityMgr.getInstance().delActivity(this);
        super.onStop();
    }
    /**
     * Taken from the "message" extra and passed on only when intFrom is 1.
     */
    private String message;
    private int intFrom = 0;
    private int changeName = 0;
    /**
     * Countdown value shared by the reset thread; each new request resets it to 120.
     */
    int count = 120;

}
