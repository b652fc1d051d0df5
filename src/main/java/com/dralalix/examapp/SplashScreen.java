/*
 * Splash activity that shows activity_splash, then finishes itself after SPLASH_TIME, so whatever
 * activity lies beneath it in the task is shown again.
 */
package com.dralalix.examapp;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * 启动页：每个进程显示一次，停留片刻后回到下面的 MainActivity。
 */
public class SplashScreen extends AppCompatActivity {
    private static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Handler is created on the main thread, so the Runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_TIME);
    }
}
