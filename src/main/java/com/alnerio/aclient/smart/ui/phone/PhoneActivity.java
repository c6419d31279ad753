/*
 * Looks up where a mobile number belongs and shows its province, city and card type. A click on
 * the search button hides the keyboard, checks that the trimmed input is 11 characters starting
 * with "1", shows the wait bar and calls getData. getData runs on a new thread and asks Phone_Json
 * up to three times to fill a Phone_Bin. On success it stores the result in phone_Bin, then sends
 * message 0 or -1 to handler, which runs on the main thread and updates the views. Every request
 * carries the module URL from the "module_url" extra.
 */
package com.alnerio.aclient.smart.ui.phone;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class PhoneActivity extends MActivity
{

    private Phone_Bin phone_Bin;

    private String modeUrl;

    private InputMethodManager imm = null;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_layout);
        //获取模块地址
        modeUrl = getIntent().getStringExtra("module_url");
        // A missing or blank URL only shows a toast; the screen stays open and searches are still
        // allowed.
        if (modeUrl == null || "".equals(modeUrl.trim()))
        {
            Toast.makeText(this, "服务器配置错误！", Toast.LENGTH_LONG).show();
        }
        //获取头部视图
        View top_Heand_View = findViewById(R.id.top_head);
        Button back_Button = (Button) top_Heand_View
                .findViewById(R.id.left_button);
        back_Button.setVisibility(View.VISIBLE);
        back_Button.setText("返回");
        back_Button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        ((TextView) top_Heand_View.findViewById(R.id.head_text))
                .setText("号码归属");
        top_Heand_View.findViewById(R.id.head_image).setVisibility(View.GONE);
        //获取搜索部分的视图
        View top_Search_Heand_View = findViewById(R.id.top_search_head);
        Button search_button = (Button) top_Search_Heand_View
                .findViewById(R.id.search_button);
        search_button.setText("查询");
        final EditText search_input = (EditText) top_Search_Heand_View
                .findViewById(R.id.search_input);
        search_input.setHint("请输入手机号码");
        search_input.setSingleLine();
        search_input.setInputType(InputType.TYPE_CLASS_PHONE);
        //内容部分的视图
        final View wait_bar = findViewById(R.id.wait_bar);
        final View content_bar = findViewById(R.id.content);
        //获取输入管理类
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //定义处理服务器响应的handler
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Every message first hides the wait bar. Case 0 reads phone_Bin, which getData
                // assigns before sending the message.
                wait_bar.setVisibility(View.GONE);
                switch (msg.what)
                {
                // 查询成功
                    case 0:
                    {
                        // On success the input is cleared, and the corp row is filled from
                        // getCard, which Phone_Json sets from the "vendor" key rather than from
                        // "Corp".
                        search_input.setText("");
                        content_bar.setVisibility(View.VISIBLE);
                        ((TextView) content_bar.findViewById(R.id.province))
                                .setText(phone_Bin.getProvince());
                        ((TextView) content_bar.findViewById(R.id.city))
                                .setText(phone_Bin.getCity());
                        ((TextView) content_bar.findViewById(R.id.corp))
                                .setText(phone_Bin.getCard());
                        break;
                    }
                    // 获取数据失败
                    case -1:
                    {
                        content_bar.setVisibility(View.GONE);
                        wait_bar.setVisibility(View.GONE);
                        Toast.makeText(PhoneActivity.this, "获取数据异常！",
                                Toast.LENGTH_LONG).show();
                        break;
                    }
                }
            }
        };
        //设置搜索按钮的监听器，以便在点击的时候及时的开启线程获取数据
        search_button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String search_input_str = search_input.getEditableText()
                        .toString();
                hideInputMenu();
                // "".endsWith(s) is true only when s is empty, so with the negation this branch
                // needs non-blank input. For example, "  " trims to "" and falls through to the
                // "请输入电话号码" toast, while "138" passes here but fails the length test.
                if (search_input_str != null
                        && !"".endsWith(search_input_str.trim()))
                {
                    // The length test uses the trimmed text. Only an 11-character number starting
                    // with "1" is sent.
                    if (search_input_str.trim().length() == 11
                            && search_input_str.trim().startsWith("1"))
                    {
                        wait_bar.setVisibility(View.VISIBLE);
                        content_bar.setVisibility(View.GONE);
                        getData(search_input_str.trim());
                    }
                    else
                    {
                        wait_bar.setVisibility(View.GONE);
                        content_bar.setVisibility(View.GONE);
                        Toast.makeText(PhoneActivity.this, "号码有误，请重新输入！",
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    wait_bar.setVisibility(View.GONE);
                    content_bar.setVisibility(View.GONE);
                    Toast.makeText(PhoneActivity.this, "请输入电话号码！",
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void hideInputMenu()
    {
        // The keyboard is hidden only when the input method is active, using the decor view's
        // window token so the window's soft input is closed.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Hides the keyboard again as the activity is destroyed, whichever way it was closed.
        hideInputMenu();
    }

    /**
     * 获取数据.
     * 
     * @param phone_number
     */
    private void getData(final String phone_number)
    {
        // The request runs off the main thread; its result reaches the views only through handler.
        new Thread()
        {
            public void run()
            {
                Phone_Bin temphone_Bin = new Phone_Bin();
                Phone_Json tempPhone_Json = new Phone_Json();
                int count;
                // Every attempt fills the same bean, so values from a failed attempt stay in it. A
                // non-blank city counts as success and sets count to the marker 10. Exceptions are
                // printed and the next attempt runs; after three failures count is 3 and the loop
                // ends.
                for (count = 0; count < 3; count++)
                { // 如果返回的数据不为空，那么跳出这个循环
                    try
                    {
                        tempPhone_Json.getDate(modeUrl, phone_number,
                                temphone_Bin);
                        if (temphone_Bin.getCity() != null
                                && !"".equals(temphone_Bin.getCity().trim()))
                        {
                            count = 10;
                            break;
                        }

                    }
                    catch (ClientProtocolException e)
                    {
                        e.printStackTrace();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                // count equals 10 only after the success branch. Three failed attempts leave count
                // at 3, send -1 and leave phone_Bin unchanged. On success, phone_Bin is assigned
                // before message 0 is sent.
                if (temphone_Bin != null && count == 10)
                {
                    phone_Bin = temphone_Bin;
                    handler.sendEmptyMessage(0);
                }
                else
                {
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }
}
