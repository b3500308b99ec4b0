/*
 * A button that counts down after a click. Clicking disables it and shows the remaining whole
 * seconds, ticking once a second on a Handler bound to the thread that built the view. When time
 * runs out it re-enables and shows the "before" text again. setOnClickListener is overridden so
 * the button stays its own real listener: every click starts the countdown first and then calls
 * the caller's listener.
 */
package com.vallario.framework.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 倒计时按钮：点击后开始倒计时，期间不可点击
 */
public class TimeButton extends Button implements View.OnClickListener {
    /**
     * Default of 60000 ms, which is 60 seconds.
     */
    private long length = 60 * 1000;
    private long timeLeft;
    private String textBefore = "";
    private String textAfter = "";
    private OnClickListener mOnClickListener;
    private Handler mHandler = new Handler();

    private Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Each tick subtracts one second. With 60000 the text goes 60, 59, … 1, and the next
            // tick calls clear. A length of 2500 shows 2, 1 and 0, then ends at -500.
            timeLeft -= 1000;
            if (timeLeft <= 0) {
                clear();
            } else {
                setText(timeLeft / 1000 + textAfter);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public TimeButton(Context context) {
        super(context);
        super.setOnClickListener(this);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        start();
        if (mOnClickListener != null) {
            mOnClickListener.onClick(v);
        }
    }

    private void start() {
        // Removing pending ticks first stops a second start from running two countdowns at double
        // speed.
        mHandler.removeCallbacks(mTick);
        timeLeft = length;
        setEnabled(false);
        setText(timeLeft / 1000 + textAfter);
        mHandler.postDelayed(mTick, 1000);
    }

    /**
     * Stops any countdown and re-enables the button but keeps the current text; clear also resets
     * the text.
     */
    public void onCreate() {
        mHandler.removeCallbacks(mTick);
        setEnabled(true);
    }

    /**
     * Stops the ticks so the Handler no longer calls into a destroyed view.
     */
    public void onDestroy() {
        mHandler.removeCallbacks(mTick);
    }

    /**
     * 停止倒计时，恢复可点击
     */
    public void clear() {
        mHandler.removeCallbacks(mTick);
        setEnabled(true);
        setText(textBefore);
    }

    /**
     * 倒计时中显示的文字（跟在秒数后）
     */
    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    /**
     * 点击前显示的文字
     */
    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        setText(textBefore);
        return this;
    }

    /**
     * 倒计时时长（毫秒）
     */
    public TimeButton setLength(long length) {
        this.length = length;
        return this;
    }
}
