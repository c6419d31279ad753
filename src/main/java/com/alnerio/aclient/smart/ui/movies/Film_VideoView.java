/*
 * Adds a once-a-second download meter to a VideoView. Setting a listener records the start time
 * and this app's received byte count from TrafficStats, then posts a sampler on the view's
 * handler. Each sample reports the time and bytes since that start and the rate since the previous
 * sample, then reposts itself. Sampling continues until the view is detached from its window, and
 * setting a new listener restarts it.
 */
package com.alnerio.aclient.smart.ui.movies;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The trailer's VideoView. Once a listener is set it reports every second the milliseconds since
 * then, the bytes this app has received since then and the current rate in bits per second.
 */
public class Film_VideoView extends VideoView
{
    public interface IByteCountAndSpeedChangeListener
    {
        void onSetByteCountAndSpeed(long elapsedMillis, long count, long speed);
    }

    private IByteCountAndSpeedChangeListener mListener;
    private long mStartTime, mStartBytes, mLastTime, mLastBytes;

    private final Runnable mSampler = new Runnable()
    {
        @Override
        public void run()
        {
            long now = SystemClock.elapsedRealtime();
            long bytes = TrafficStats.getUidRxBytes(Process.myUid());
            // The report is skipped when no time has passed, which keeps the rate from dividing by
            // zero.
            if (now > mLastTime)
            {
                // Multiplying bytes by 8 gives bits, and multiplying by 1000 over milliseconds
                // gives a rate per second: 25,000 bytes in 1,000 ms is 25000*8000/1000 = 200,000
                // bits per second.
                mListener.onSetByteCountAndSpeed(now - mStartTime, bytes - mStartBytes,
                        (bytes - mLastBytes) * 8000 / (now - mLastTime));
            }
            mLastTime = now;
            mLastBytes = bytes;
            postDelayed(this, 1000);
        }
    };

    public Film_VideoView(Context context)
    {
        super(context);
    }

    public Film_VideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public Film_VideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void SetByteCountAndSpeedChangeListener(IByteCountAndSpeedChangeListener listener)
    {
        mListener = listener;
        // Removing the pending sampler first keeps a second call from running two samplers at
        // once.
        removeCallbacks(mSampler);
        mStartTime = mLastTime = SystemClock.elapsedRealtime();
        mStartBytes = mLastBytes = TrafficStats.getUidRxBytes(Process.myUid());
        postDelayed(mSampler, 1000);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Stops the sampler from reposting itself once the view leaves the window.
        removeCallbacks(mSampler);
        super.onDetachedFromWindow();
    }
}
