/*
 * Counts down against an end time on the elapsed-realtime clock, rescheduling its tick on a
 * Handler so each update lands when the shown second changes. onCreate must be called before
 * startTimer, since it creates the Handler the tick posts to, and onDestroy removes a pending
 * tick.
 */
package com.dralalix.examapp.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 倒计时按钮：startTimer() 后不可点击并显示 "N秒后重新获取"，结束后恢复原文字。
 */
public class TimeButton extends Button {

    private long length = 60 * 1000;
    private String textBefore = "点击获取验证码";
    private String textAfter = "秒后重新获取";
    private long endTime;
    private Handler handler;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                setText(textBefore);
                setEnabled(true);
                return;
            }
            // Rounds up and waits for the next second boundary: with 2300 ms left it shows 3 and
            // reposts after (2299 % 1000) + 1 = 300 ms.
            setText((left + 999) / 1000 + textAfter);
            handler.postDelayed(this, (left - 1) % 1000 + 1);
        }
    };

    public TimeButton(Context context) {
        super(context);
    }

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate() {
        handler = new Handler();
    }

    public void onDestroy() {
        handler.removeCallbacks(tick);
    }

    public TimeButton setTextAfter(String textAfter) {
        this.textAfter = textAfter;
        return this;
    }

    public TimeButton setTextBefore(String textBefore) {
        this.textBefore = textBefore;
        if (isEnabled()) {
            setText(textBefore);
        }
        return this;
    }

    public TimeButton setLenght(long length) {
        this.length = length;
        return this;
    }

    public void startTimer() {
        endTime = SystemClock.elapsedRealtime() + length;
        setEnabled(false);
        // Restarting clears any pending tick first, so only one countdown runs.
        handler.removeCallbacks(tick);
        tick.run();
    }
}
