/*
 * Plays a video from the "url" extra in landscape, with a loading dialog until the player reports
 * it is prepared. onCreate wires the player's callbacks to two handlers. mLoadingHandler shows the
 * dialog on MESSAGE_LOADURL; on MESSAGE_LOADCOMPLETE, sent from onPrepared, it dismisses the
 * dialog and starts playback. myHandler turns byte-count and speed reports into text. Completion
 * shows a toast and closes the screen, and an error while the dialog is up replaces it with an
 * alert whose button closes the screen.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.alnerio.aclient.smart.R;
import com.alnerio.aclient.smart.main.MActivity;

/**
 * 视频体验播放
 */
public class Film_VideoPlayerActivity extends MActivity
{

    /** 定义视频播控制器 . */
    private Film_VideoView vv;

    /** 定义进度对话框 . */
    private ProgressDialog mProgressDialog;

    /** 定义码流速度文件 . */
    private TextView mViewSpeed;

    /** 定义流畅度文件 . */
    private TextView mViewfluency;

    /** 正在加载 . */
    private static final int MESSAGE_LOADURL = 1;

    /** 加载完成. */
    private static final int MESSAGE_LOADCOMPLETE = 2;

    /**
     * Shares the value 1 with MESSAGE_LOADURL without clashing, because only myHandler sends and
     * reads it, while MESSAGE_LOADURL goes to mLoadingHandler.
     */
    private static final int MESSAGE_SETBYTECOUNTANDSPEED = 1;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        //由于在此界面要求为横屏，所以强行转换该界面为横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The extras are read before super.onCreate; a missing bundle or key leaves url null, so
        // no path is set but the loading dialog is still queued.
        Bundle extras = getIntent().getExtras();
        String url = extras != null ? extras.getString("url") : null;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.vedioexpr);

        //获取播放器控件.
        vv = (Film_VideoView) findViewById(R.id.VideoView);
        //获取码流速度控件.
        mViewSpeed = (TextView) findViewById(R.id.TextViewSpeed);
        //获取流畅度控件.
        mViewfluency = (TextView) findViewById(R.id.TextViewFluency);

        vv.setMediaController(new MediaController(this));
        vv.setVisibility(View.VISIBLE);
        vv.setOnCompletionListener(new OnCompletionListener()
        {

            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Toast.makeText(Film_VideoPlayerActivity.this, "预告片已放完。",
                        Toast.LENGTH_LONG).show();
                finish();

            }
        });
        vv.setOnPreparedListener(new OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                // Dismissing the dialog and starting playback are left to mLoadingHandler, the
                // same place that created the dialog.
                mLoadingHandler.sendMessage(Message.obtain(mLoadingHandler,
                        MESSAGE_LOADCOMPLETE));

            }
        });

        vv.setOnErrorListener(new OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {// 媒体播放错误对话框。
                // The alert appears only when the error arrives while the loading dialog is still
                // showing; errors after loading has finished get no dialog here.
                if (mProgressDialog != null && mProgressDialog.isShowing())
                {
                    mProgressDialog.dismiss();
                    new AlertDialog.Builder(Film_VideoPlayerActivity.this)
                            .setTitle("Error")
                            .setMessage("视频错误")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton)
                                        {
                                            finish();
                                        }
                                    }).setCancelable(false).show();
                }
                return false;
            }
        });
        // Each report is packed as {elapsedMillis, count, speed} and sent through myHandler, so
        // the TextViews are changed on the thread that created the activity, which is the thread
        // the no-argument Handler constructor binds to.
        vv.SetByteCountAndSpeedChangeListener(new Film_VideoView.IByteCountAndSpeedChangeListener()
        {
            @Override
            public void onSetByteCountAndSpeed(long elapsedMillis, long count, long speed)
            {
                Long[] value = { elapsedMillis, count, speed };
                myHandler.sendMessage(Message.obtain(myHandler,
                        MESSAGE_SETBYTECOUNTANDSPEED, value));
            }
        });
        if (url != null)
        {
            vv.setVideoPath(url);
        }
        // Because the message is queued, it is handled after onCreate returns. The handlers are
        // fields set when the activity is constructed, so they already exist here even though they
        // are declared below.
        mLoadingHandler.sendMessage(Message.obtain(mLoadingHandler,
                MESSAGE_LOADURL));
    }

    private Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MESSAGE_SETBYTECOUNTANDSPEED:
                    Long[] results = (Long[]) msg.obj;
                    mViewSpeed.setText(BpsToAuto(results[2]));
                    // Only the speed element is read. Fluency is speed divided by 1000, scaled
                    // against 705 and shown as a percentage: 705000 gives 705000/1000*100/705 =
                    // "100.00%", and 352500 gives "50.00%".
                    float fluency = results[2] / 1000f * 100f / 705f;
                    mViewfluency.setText(String.format("%.2f%s", fluency, "%"));
                    break;
                default:
                    break;
            }
        }
    };

    /** 进度对话框handler，包括loding ，视频加载完成. */
    private Handler mLoadingHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MESSAGE_LOADURL:
                    mProgressDialog = new ProgressDialog(
                            Film_VideoPlayerActivity.this);
                    mProgressDialog.setTitle("视频体验");
                    mProgressDialog.setMessage("载入中...");
                    mProgressDialog.show();
                    break;
                case MESSAGE_LOADCOMPLETE:
                    if (mProgressDialog.isShowing())
                    {
                        mProgressDialog.dismiss();
                    }
                    vv.requestFocus();
                    vv.start();
                    break;
                default:
                    break;
            }
        }
    };

    private static final String[] UT = { "", "K", "M", "G", "T" };

    /**
     * Divides by 1000 until the value drops below 1000, counting the steps to pick the prefix from
     * UT. For example, 1500000 becomes 1500 and then 1.5 after two steps, giving "1.50Mbps", while
     * 999 stays at step 0 and gives "999.00bps".
     */
    public static String BpsToAuto(long byteps)
    {
        double l = byteps;
        int i = 0;
        while (l >= 1000)
        {
            l = l / 1000.0f;
            i++;
        }
        return String.format("%.2f%sbps", l, UT[i]);
    }
}
